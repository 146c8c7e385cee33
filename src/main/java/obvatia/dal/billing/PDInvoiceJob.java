/*
 * Maps invoice jobs to and from the INVOICEJOB table and answers the scheduling lookups around
 * them. The column list set in the constructor drives the insert, select and update statements.
 * create and store bind the same fourteen values through setValues and differ only in where the
 * row ID goes, while loadInfo and getCollection both decode rows with readInvoiceJob. Foreign keys
 * travel as ID-only objects: optional ones are written as SQL NULL when missing and read back as
 * null. loadDetails then fills those objects through the frequency and job business unit
 * delegates, the single-value lookups share selectID, and each method that prepares its own
 * statement releases it through close.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.Cluster;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceJob extends PersistenceDelegate<InvoiceJob> implements IPDInvoiceJob {
	/**
	 * Loads the frequency rows behind the ID-only frequency objects in loadDetails, including the
	 * one found for the job's cluster.
	 */
	private IPDInvoiceFrequency pdInvoiceFrequency;
	/**
	 * Supplies the job's business units in loadDetails, selected by job ID.
	 */
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;

	public PDInvoiceJob() {
		// Column order fixes parameter and result positions: the key comes first, then the
		// fourteen values setValues binds in the same order, so readInvoiceJob's indexes 1 to 15
		// follow this list.
		TABLE_FIELDS = "INVOICEJOB_ID,CODE,DESCRIPTION,INVOICETYPE,CLUSTER_ID,INVOICEFREQUENCY_ID,EXCLUDECUSTINCLUSTER,"
				+ "SIMULATIONRUNFREQUENCY_ID,SIMULATIONRUNJOBDAY,GENERATIONRUNFREQUENCY_ID,GENERATIONRUNJOBDAY,"
				+ "EMAILADDRESSSUMMARY,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";
		// Fifteen placeholders, one per column above; a new column means raising this count and
		// extending STORE, setValues and readInvoiceJob together.
		CREATE = "insert into INVOICEJOB (" + TABLE_FIELDS + ") values (" + getParams(15) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICEJOB where INVOICEJOB_ID = ?";
		// SET columns follow setValues order, which leaves the key as the fifteenth parameter for
		// store.
		STORE = "update INVOICEJOB set CODE = ?, DESCRIPTION = ?, INVOICETYPE = ?, CLUSTER_ID = ?, INVOICEFREQUENCY_ID = ?, "
				+ "EXCLUDECUSTINCLUSTER = ?, SIMULATIONRUNFREQUENCY_ID = ?, SIMULATIONRUNJOBDAY = ?, "
				+ "GENERATIONRUNFREQUENCY_ID = ?, GENERATIONRUNJOBDAY = ?, EMAILADDRESSSUMMARY = ?, ACTIVE = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEJOB_ID = ?";
		REMOVE = "delete from INVOICEJOB where INVOICEJOB_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceJob obj, long sysUserID) throws Exception {
		// The key is drawn by getTableNextID and set on obj before binding, so it takes parameter
		// 1 and setValues starts at 2.
		long id = getTableNextID(conn, "INVOICEJOB");
		obj.setID(id);
		stmt.setLong(1, id);
		setValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceJob obj, long sysUserID) throws Exception {
		// setValues fills parameters 1 to 14 and returns 15, the position of the WHERE key.
		int idx = setValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist, and that is raised with the NO_DATA_FOUND
		// code rather than ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the fourteen non-key values from idx onward and returns the next free index; the last
	 * two are the acting user passed in and the current time, not values held on obj.
	 */
	private static int setValues(PreparedStatement stmt, int idx, InvoiceJob obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getInvoiceType());
		// A missing cluster or frequency becomes 0 here, which setID writes as SQL NULL.
		setID(stmt, idx++, obj.getCluster() != null ? obj.getCluster().getID() : 0);
		setID(stmt, idx++, obj.getInvoiceFrequency() != null ? obj.getInvoiceFrequency().getID() : 0);
		// Booleans are stored as Y or N; readInvoiceJob treats anything other than Y as false.
		stmt.setString(idx++, obj.isExcludeCustomersIncluster() ? "Y" : "N");
		setID(stmt, idx++, obj.getSimulationRunFrequency() != null ? obj.getSimulationRunFrequency().getID() : 0);
		stmt.setInt(idx++, obj.getSimulationRunJobDay());
		setID(stmt, idx++, obj.getGenerationRunFrequency() != null ? obj.getGenerationRunFrequency().getID() : 0);
		stmt.setInt(idx++, obj.getGenerationRunJobDay());
		stmt.setString(idx++, obj.getEmailAddressSummary());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Writes positive IDs as numbers and any ID of 0 or below as NUMERIC NULL; for example a
	 * missing cluster passed as 0 leaves CLUSTER_ID null.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		}
		else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceJob obj) throws Exception {
		// The statement comes from the caller, so only the result set opened here is closed in the
		// finally block.
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An unknown ID raises NO_DATA_FOUND instead of returning with obj unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readInvoiceJob(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads by position in TABLE_FIELDS order. Each nullable foreign key is checked with wasNull
	 * right after getLong, because getLong returns 0 for NULL; a NULL key gives a null reference,
	 * any other gives an ID-only object for loadDetails to fill.
	 */
	private static void readInvoiceJob(ResultSet rs, InvoiceJob obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setInvoiceType(rs.getInt(4));
		long id = rs.getLong(5);
		obj.setCluster(rs.wasNull() ? null : new Cluster(id));
		id = rs.getLong(6);
		obj.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		obj.setExcludeCustomersIncluster("Y".equals(rs.getString(7)));
		id = rs.getLong(8);
		obj.setSimulationRunFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		obj.setSimulationRunJobDay(rs.getInt(9));
		id = rs.getLong(10);
		obj.setGenerationRunFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
		obj.setGenerationRunJobDay(rs.getInt(11));
		obj.setEmailAddressSummary(rs.getString(12));
		obj.setActive("Y".equals(rs.getString(13)));
		obj.setSystemUserID(rs.getLong(14));
		obj.setTimestamp(rs.getTimestamp(15));
	}

	/**
	 * Loads the job's frequencies, the invoice frequency of its cluster and its job business units.
	 */
	@Override
	public void loadDetails(Transaction trans, InvoiceJob obj) throws ServerArchipelException {
		// The cluster's frequency comes from CUSTOMERCLUSTER; a result of 0, meaning no row or a
		// NULL value, leaves the cluster's frequency unset.
		if (obj.getCluster() != null) {
			long clusterFrequencyID = getInvoiceFrequencyFromCluster(trans, obj.getCluster().getID());
			if (clusterFrequencyID > 0) {
				InvoiceFrequency clusterFrequency = new InvoiceFrequency(clusterFrequencyID);
				pdInvoiceFrequency.loadInfo(trans, clusterFrequency);
				obj.getCluster().setInvoiceFrequency(clusterFrequency);
			}
		}
		// The three frequency references share one delegate and each is loaded in place only when
		// present.
		if (obj.getInvoiceFrequency() != null) {
			pdInvoiceFrequency.loadInfo(trans, obj.getInvoiceFrequency());
		}
		if (obj.getSimulationRunFrequency() != null) {
			pdInvoiceFrequency.loadInfo(trans, obj.getSimulationRunFrequency());
		}
		if (obj.getGenerationRunFrequency() != null) {
			pdInvoiceFrequency.loadInfo(trans, obj.getGenerationRunFrequency());
		}
		// The units are selected through the invoiceJob property, which PDInvoiceJobBusinessUnit
		// maps to INVOICEJOB_ID.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceJob", 1, Long.valueOf(obj.getID()), 9);
		obj.setAllInvoiceJobBusinessUnits(pdInvoiceJobBusinessUnit.getCollection(trans, sc));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only code and active are recognised as selection properties; any other name returns
		// null.
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("active".equals(property)) {
			return "ACTIVE";
		}
		return null;
	}

	@Override
	public ArrayList<InvoiceJob> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceJob> result = new ArrayList<InvoiceJob>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When getSQLWhere returns null, no WHERE is appended and nothing is bound, so all
			// jobs are read.
			String sql = "select " + TABLE_FIELDS + " from INVOICEJOB";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Rows come back with ID-only references; loadDetails must be called to fill
				// frequencies and business units.
				InvoiceJob ij = new InvoiceJob();
				readInvoiceJob(rs, ij);
				result.add(ij);
			}
		}
		catch (Exception e) {
			// Failures go to the central handler; if it returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Schedules waiting to run (status 1, or 6 when an earlier run found them blocked) of active
	 * jobs, due on or before the date; by priority, then processing date.
	 */
	@Override
	public ArrayList getInvoiceJobScheduleForProcess(Transaction trans, Date processingDate) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select S.INVOICEJOBSCHEDULE_ID, S.INVOICEJOB_ID"
					+ " from INVOICEJOBSCHEDULE S, INVOICEJOB J"
					+ " where J.INVOICEJOB_ID = S.INVOICEJOB_ID and J.ACTIVE = 'Y' and S.STATUS in (1, 6)"
					+ " and S.PROCESSINGDATE <= ?"
					+ " order by S.PRIORITY, S.PROCESSINGDATE, S.INVOICEJOBSCHEDULE_ID");
			// The date is bound as a timestamp of the same instant, so schedules due at any time
			// up to it match.
			stmt.setTimestamp(1, new Timestamp(processingDate.getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each entry is a schedule carrying only its ID and an ID-only job.
				InvoiceJobSchedule ijs = new InvoiceJobSchedule(rs.getLong(1));
				ijs.setInvoiceJob(new InvoiceJob(rs.getLong(2)));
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
	 * The lowest invoice frequency among the customers whose default business unit this is, or
	 * -999 when none of them has one.
	 */
	@Override
	public long getInvoiceFrequencyID(Transaction trans, long businessUnitID) throws ServerArchipelException {
		// An aggregate always yields one row, so when no customer matches, the NULL minimum
		// reaches selectID's wasNull check and becomes the fallback.
		return selectID(trans, "select min(INVOICEFREQUENCY_ID) from CUSTOMER where DEFAULTBUSINESSUNIT_ID = ?",
				businessUnitID, -999L);
	}

	@Override
	public long getInvoiceFrequencyFromCluster(Transaction trans, long clusterID) throws ServerArchipelException {
		// No row or a NULL frequency returns 0, which loadDetails reads as no cluster frequency;
		// with several rows only the first is used.
		return selectID(trans, "select INVOICEFREQUENCY_ID from CUSTOMERCLUSTER where CLUSTER_ID = ?", clusterID, 0L);
	}

	/**
	 * Returns the first column of the first row, or none when there is no row, the value is NULL,
	 * or the handler returns after a failure. wasNull is needed because getLong gives 0 for NULL,
	 * so a real 0 and a NULL stay distinct.
	 */
	private long selectID(Transaction trans, String sql, long key, long none) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, key);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull()) {
					return id;
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return none;
	}

	/**
	 * Closes the result set before its statement; either may be null, and a failure is passed to
	 * the handler.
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
