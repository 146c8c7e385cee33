/*
 * Maps invoice job schedules to and from INVOICEJOBSCHEDULE: the job, processing date, run type,
 * priority, status, period dates, run options, start and end times, and result counts and totals.
 * create and store bind the same 27 values through setValues, and loadInfo and getCollection
 * decode rows with readSchedule. Two narrower updates write only some columns. updateStatus
 * changes the status and stamps the start time for status 2, and updateAfterGeneratingProcess
 * records counts, totals and the end time. Every write stamps SYSTEMUSER_ID and TIMESTAMP, with
 * the narrow updates taking the user from the transaction instead of a parameter.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceJobSchedule extends PersistenceDelegate<InvoiceJobSchedule> implements IPDInvoiceJobSchedule {

	public PDInvoiceJobSchedule() {
		// Twenty-eight columns, key first; setValues binds the next 27 in this order and
		// readSchedule reads them at the same positions.
		TABLE_FIELDS = "INVOICEJOBSCHEDULE_ID,INVOICEJOB_ID,PROCESSINGDATE,TYPERUN,PRIORITY,STATUS,AUTOSCHEDULENEXTRUN,"
				+ "CUTOFFDATE,FROMDATE,TODATE,FROMDATENEXTPERIOD,TODATENEXTPERIOD,WEEKSINADVANCE,INVOICEDATE,CORRECTIONS,"
				+ "GENERATECREDITINVOICE,RESIDENTIALSERVICES,CLIENTINVOICES,EXPORTREVENUE,WEEKSTATISTICS,STARTTIMESTAMP,"
				+ "ENDTIMESTAMP,INVOICECREATED,INVOICEFAILED,TOTALVALUEINCLVAT,TOTALVALUEEXCLVAT,SYSTEMUSER_ID,TIMESTAMP";
		// Twenty-eight placeholders must match the column count; a new column needs this, STORE,
		// setValues and readSchedule changed together.
		CREATE = "insert into INVOICEJOBSCHEDULE (" + TABLE_FIELDS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = ?";
		STORE = "update INVOICEJOBSCHEDULE set INVOICEJOB_ID = ?, PROCESSINGDATE = ?, TYPERUN = ?, PRIORITY = ?, STATUS = ?, "
				+ "AUTOSCHEDULENEXTRUN = ?, CUTOFFDATE = ?, FROMDATE = ?, TODATE = ?, FROMDATENEXTPERIOD = ?, "
				+ "TODATENEXTPERIOD = ?, WEEKSINADVANCE = ?, INVOICEDATE = ?, CORRECTIONS = ?, GENERATECREDITINVOICE = ?, "
				+ "RESIDENTIALSERVICES = ?, CLIENTINVOICES = ?, EXPORTREVENUE = ?, WEEKSTATISTICS = ?, STARTTIMESTAMP = ?, "
				+ "ENDTIMESTAMP = ?, INVOICECREATED = ?, INVOICEFAILED = ?, TOTALVALUEINCLVAT = ?, TOTALVALUEEXCLVAT = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEJOBSCHEDULE_ID = ?";
		REMOVE = "delete from INVOICEJOBSCHEDULE where INVOICEJOBSCHEDULE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceJobSchedule obj, long sysUserID) throws Exception {
		// The key is drawn by getTableNextID and set on obj first, as parameter 1, so setValues
		// starts at 2.
		long id = getTableNextID(conn, "INVOICEJOBSCHEDULE");
		obj.setID(id);
		stmt.setLong(1, id);
		setValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceJobSchedule obj, long sysUserID) throws Exception {
		// setValues fills 1 to 27 and returns 28, the WHERE key's position; no updated row raises
		// NO_DATA_FOUND.
		int idx = setValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds from idx in TABLE_FIELDS order and returns the next free index. The job must be set,
	 * since its ID is read without a check; the last two values are the acting user and the
	 * current time.
	 */
	private static int setValues(PreparedStatement stmt, int idx, InvoiceJobSchedule obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getInvoiceJob().getID());
		stmt.setDate(idx++, obj.getProcessingDate());
		stmt.setInt(idx++, obj.getTypeRun());
		stmt.setInt(idx++, obj.getPriority());
		// Status is bound as an int but read back with getByte, so stored values must fit in a
		// byte.
		stmt.setInt(idx++, obj.getStatus());
		stmt.setString(idx++, obj.isAutoScheduleNextRun() ? "Y" : "N");
		stmt.setDate(idx++, obj.getCutOffDate());
		stmt.setDate(idx++, obj.getFromDate());
		stmt.setDate(idx++, obj.getToDate());
		stmt.setDate(idx++, obj.getFromDateNextPeriod());
		stmt.setDate(idx++, obj.getToDateNextPeriod());
		// Bound as an int but read back with getShort, so values must fit in a short.
		stmt.setInt(idx++, obj.getWeeksInAdvance());
		stmt.setDate(idx++, obj.getInvoiceDate());
		stmt.setString(idx++, obj.isCorrections() ? "Y" : "N");
		stmt.setString(idx++, obj.isGenerateCreditInvoice() ? "Y" : "N");
		stmt.setInt(idx++, obj.getResidentialServices());
		stmt.setString(idx++, obj.isClientInvoices() ? "Y" : "N");
		stmt.setString(idx++, obj.isExportRevenue() ? "Y" : "N");
		stmt.setString(idx++, obj.isWeekStatistics() ? "Y" : "N");
		stmt.setTimestamp(idx++, obj.getStartTimestamp());
		stmt.setTimestamp(idx++, obj.getEndTimestamp());
		stmt.setInt(idx++, obj.getInvoiceCreated());
		stmt.setInt(idx++, obj.getInvoiceFailed());
		stmt.setDouble(idx++, obj.getTotalValueInclVAT());
		stmt.setDouble(idx++, obj.getTotalValueExclVAT());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceJobSchedule obj) throws Exception {
		// Only the result set is closed here because the statement is the caller's; an unknown ID
		// raises NO_DATA_FOUND.
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readSchedule(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads the row; the job is kept when it is the one already set, so a loaded job is not
	 * replaced by an empty one.
	 */
	private static void readSchedule(ResultSet rs, InvoiceJobSchedule obj) throws SQLException {
		// idx advances once per column, so the reads must stay in TABLE_FIELDS order.
		int idx = 1;
		obj.setID(rs.getLong(idx++));
		long invoiceJobID = rs.getLong(idx++);
		// For example, obj already holding a loaded job 42 and a row with INVOICEJOB_ID 42 keeps
		// that job; a row with 43, or obj with no job, gets a new ID-only job 43.
		if (obj.getInvoiceJob() == null || obj.getInvoiceJob().getID() != invoiceJobID) {
			obj.setInvoiceJob(new InvoiceJob(invoiceJobID));
		}
		obj.setProcessingDate(rs.getDate(idx++));
		obj.setTypeRun(rs.getInt(idx++));
		obj.setPriority(rs.getInt(idx++));
		obj.setStatus(rs.getByte(idx++));
		obj.setAutoScheduleNextRun("Y".equals(rs.getString(idx++)));
		obj.setCutOffDate(rs.getDate(idx++));
		obj.setFromDate(rs.getDate(idx++));
		obj.setToDate(rs.getDate(idx++));
		obj.setFromDateNextPeriod(rs.getDate(idx++));
		obj.setToDateNextPeriod(rs.getDate(idx++));
		obj.setWeeksInAdvance(rs.getShort(idx++));
		obj.setInvoiceDate(rs.getDate(idx++));
		obj.setCorrections("Y".equals(rs.getString(idx++)));
		obj.setGenerateCreditInvoice("Y".equals(rs.getString(idx++)));
		obj.setResidentialServices(rs.getInt(idx++));
		obj.setClientInvoices("Y".equals(rs.getString(idx++)));
		obj.setExportRevenue("Y".equals(rs.getString(idx++)));
		obj.setWeekStatistics("Y".equals(rs.getString(idx++)));
		obj.setStartTimestamp(rs.getTimestamp(idx++));
		obj.setEndTimestamp(rs.getTimestamp(idx++));
		obj.setInvoiceCreated(rs.getInt(idx++));
		obj.setInvoiceFailed(rs.getInt(idx++));
		obj.setTotalValueInclVAT(rs.getDouble(idx++));
		obj.setTotalValueExclVAT(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
	}

	/**
	 * Only invoiceJob and status are recognised as selection properties; any other name returns
	 * null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("invoiceJob".equals(property)) {
			return "INVOICEJOB_ID";
		}
		if ("status".equals(property)) {
			return "STATUS";
		}
		return null;
	}

	@Override
	public ArrayList<InvoiceJobSchedule> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceJobSchedule> result = new ArrayList<InvoiceJobSchedule>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from INVOICEJOBSCHEDULE";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Ordered by processing date, with the key breaking ties so equal dates keep a fixed
			// order.
			stmt = trans.getConnection().prepareStatement(sql + " order by PROCESSINGDATE, INVOICEJOBSCHEDULE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A new schedule has no job yet, so readSchedule attaches an ID-only job to each
				// row.
				InvoiceJobSchedule ijs = new InvoiceJobSchedule();
				readSchedule(rs, ijs);
				result.add(ijs);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Status 2 (running) also stamps the start time.
	 */
	@Override
	public void updateStatus(Transaction trans, long status, long invoiceJobScheduleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One instant is used for both the start time and the row timestamp, so for status 2
			// the two match exactly.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The start-time column is added only for status 2, which shifts every later parameter
			// by one.
			stmt = trans.getConnection().prepareStatement("update INVOICEJOBSCHEDULE set STATUS = ?, "
					+ (status == 2 ? "STARTTIMESTAMP = ?, " : "")
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEJOBSCHEDULE_ID = ?");
			// For example, status 2 binds STATUS at 1, STARTTIMESTAMP at 2, SYSTEMUSER_ID at 3,
			// TIMESTAMP at 4 and the key at 5; any other status binds STATUS at 1, SYSTEMUSER_ID
			// at 2, TIMESTAMP at 3 and the key at 4.
			int idx = 1;
			stmt.setLong(idx++, status);
			if (status == 2) {
				stmt.setTimestamp(idx++, now);
			}
			stmt.setLong(idx++, trans.getSysUserID());
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, invoiceJobScheduleID);
			// An unknown schedule ID raises NO_DATA_FOUND, which goes to the handler like any
			// other failure.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	/**
	 * Writes only the run results and the end time and leaves the status to updateStatus;
	 * ENDTIMESTAMP and TIMESTAMP get the same instant.
	 */
	@Override
	public void updateAfterGeneratingProcess(Transaction trans, InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmt = trans.getConnection().prepareStatement("update INVOICEJOBSCHEDULE set INVOICECREATED = ?, INVOICEFAILED = ?, "
					+ "TOTALVALUEINCLVAT = ?, TOTALVALUEEXCLVAT = ?, ENDTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where INVOICEJOBSCHEDULE_ID = ?");
			stmt.setInt(1, invoiceJobSchedule.getInvoiceCreated());
			stmt.setInt(2, invoiceJobSchedule.getInvoiceFailed());
			stmt.setDouble(3, invoiceJobSchedule.getTotalValueInclVAT());
			stmt.setDouble(4, invoiceJobSchedule.getTotalValueExclVAT());
			stmt.setTimestamp(5, now);
			stmt.setLong(6, trans.getSysUserID());
			stmt.setTimestamp(7, now);
			stmt.setLong(8, invoiceJobSchedule.getID());
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(null, stmt);
		}
	}

	/**
	 * Closes the result set before the statement; either may be null, and the update methods pass
	 * no result set.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
