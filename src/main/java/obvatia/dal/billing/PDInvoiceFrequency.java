/*
 * Maps InvoiceFrequency objects to the INVOICEFREQUENCY table. The constructor sets the CREATE,
 * LOAD, STORE and REMOVE SQL, and create and store bind their statement by position.
 * readInvoiceFrequency maps a row in TABLE_FIELDS order for loadInfo, getCollection and the joined
 * query of getInvoiceHeaderStatementFreq. That last method finds the statement frequency in a
 * customer's billing info and returns an unsaved InvoiceHeader that holds only the statement
 * period: start and end date, each with its year, week and month.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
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
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency> implements IPDInvoiceFrequency {

	public PDInvoiceFrequency() {
		// create and readInvoiceFrequency rely on this column order. STORE lists the same columns
		// without the id, which moves to the last position.
		TABLE_FIELDS = "INVOICEFREQUENCY_ID,INVOICEFREQUENCYNUMBER,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INVOICEFREQUENCY (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
		STORE = "update INVOICEFREQUENCY set INVOICEFREQUENCYNUMBER = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where INVOICEFREQUENCY_ID = ?";
		REMOVE = "delete from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceFrequency obj, long sysUserID) throws Exception {
		// Unlike store, this method gives the object its id before the insert runs. The user and
		// timestamp are written to the row but are not set on the object.
		long id = getTableNextID(conn, "INVOICEFREQUENCY");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setInt(2, obj.getInvoiceFrequencyNumber());
		stmt.setString(3, obj.getCode());
		stmt.setString(4, obj.getDescription());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceFrequency obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getInvoiceFrequencyNumber());
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		stmt.setLong(4, sysUserID);
		// The user and time are written to the row only; the object keeps the values it held
		// before.
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// No updated row means no frequency has this id, and this is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceFrequency obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readInvoiceFrequency(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Also reads the join in getInvoiceHeaderStatementFreq, where the columns selected through
	 * getTableFields("F") are read in the same six positions.
	 */
	private static void readInvoiceFrequency(ResultSet rs, InvoiceFrequency obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setInvoiceFrequencyNumber(rs.getInt(2));
		obj.setCode(rs.getString(3));
		obj.setDescription(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are matched exactly and are case-sensitive, so "Code" gives null, as does any
		// unknown name.
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("invoiceFrequencyNumber".equals(property)) {
			return "INVOICEFREQUENCYNUMBER";
		}
		return null;
	}

	@Override
	public ArrayList<InvoiceFrequency> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceFrequency> result = new ArrayList<InvoiceFrequency>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from INVOICEFREQUENCY";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Results come ordered by frequency number, not by id.
			stmt = trans.getConnection().prepareStatement(sql + " order by INVOICEFREQUENCYNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceFrequency f = new InvoiceFrequency();
				readInvoiceFrequency(rs, f);
				result.add(f);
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
	 * The statement period that ends on the statement date, for the statement frequency of the
	 * debtor (or of the customer when no debtor is given): its start and end year, week and month.
	 * Without a statement frequency the period is the statement date alone.
	 */
	@Override
	public InvoiceHeader getInvoiceHeaderStatementFreq(Transaction trans, long customerID, Date statementDate, Long debtorID)
			throws ServerArchipelException {
		InvoiceHeader ih = new InvoiceHeader();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + getTableFields("F")
					+ " from CUSTOMERBILLINGINFO CBI, INVOICEFREQUENCY F"
					+ " where CBI.CUSTOMER_ID = ? and F.INVOICEFREQUENCY_ID = CBI.STATEMENTFREQUENCY_ID");
			// The debtor's billing info takes precedence; the customer id is used only when
			// debtorID is null.
			stmt.setLong(1, debtorID != null ? debtorID.longValue() : customerID);
			rs = stmt.executeQuery();
			// If the customer has no billing row or no statement frequency, the start stays equal
			// to statementDate and the period is that single day.
			Date start = statementDate;
			if (rs.next()) {
				InvoiceFrequency f = new InvoiceFrequency();
				readInvoiceFrequency(rs, f);
				// getNextDateForFrequency with -1 gives the end of the previous period, and the
				// start is the day after it. If it yields the last day of a month, the start
				// becomes the 1st of the next month.
				Date previousEnd = f.getNextDateForFrequency(statementDate, -1);
				Calendar next = Calendar.getInstance();
				next.setTime(previousEnd);
				// Calendar.add on DAY_OF_MONTH rolls over into the next month and year, so month
				// ends and year ends are handled.
				next.add(Calendar.DAY_OF_MONTH, 1);
				start = new Date(next.getTimeInMillis());
				// The frequency is attached only when one was found; otherwise the header's
				// frequency stays unset.
				ih.setInvoiceFrequency(f);
			}
			ih.setStartDate(start);
			ih.setEndDate(statementDate);
			// Calendar.getInstance uses the default time zone and locale, so WEEK_OF_YEAR follows
			// the locale's week rules. MONTH is zero-based, hence the +1 that turns January into
			// 1.
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			ih.setStartYear(cal.get(Calendar.YEAR));
			ih.setStartWeek(cal.get(Calendar.WEEK_OF_YEAR));
			ih.setStartMonth(cal.get(Calendar.MONTH) + 1);
			cal.setTime(statementDate);
			ih.setEndYear(cal.get(Calendar.YEAR));
			ih.setEndWeek(cal.get(Calendar.WEEK_OF_YEAR));
			ih.setEndMonth(cal.get(Calendar.MONTH) + 1);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return ih;
	}

	/**
	 * Failures while closing go to ExceptionHandlerServer.handle, so this call in a finally block
	 * can raise ServerArchipelException.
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
