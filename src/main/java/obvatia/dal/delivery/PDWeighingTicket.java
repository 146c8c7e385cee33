/*
 * Reads and writes WEIGHINGTICKET rows for the PersistenceDelegate framework and offers two
 * listing queries. One binder serves both create and store: it starts at a given parameter index
 * and returns the next one. One reader turns a row into a WeighingTicket, so every path shares the
 * column order of TABLE_FIELDS. getCollection filters by selection criteria, whose properties
 * getDBColumnByProperty maps to columns. getCollectionForCleanUp builds its filter from flags and
 * a date. Both sort by weighing date, then by ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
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

/**
 * Persists the weighing tickets (WEIGHINGTICKET): the weight of a customer's laundry on a day,
 * with its printed, invoiced, exported, completed and processed state.
 */
@Repository
public class PDWeighingTicket extends PersistenceDelegate<WeighingTicket> implements IPDWeighingTicket {

	public PDWeighingTicket() {
		TABLE_FIELDS = "WEIGHINGTICKET_ID,WEIGHINGDATE,BUSINESSUNIT_ID,CUSTOMER_ID,WEIGHT,PRINTED,INVOICED,EXPORTED,COMPLETED,PROCESSED,"
				+ "SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WEIGHINGTICKET (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
		STORE = "update WEIGHINGTICKET set WEIGHINGDATE = ?, BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, WEIGHT = ?, PRINTED = ?, INVOICED = ?, "
				+ "EXPORTED = ?, COMPLETED = ?, PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKET_ID = ?";
		REMOVE = "delete from WEIGHINGTICKET where WEIGHINGTICKET_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WeighingTicket obj, long sysUserID) throws Exception {
		// The new ID is written into the object and bound as parameter 1. bind then fills
		// parameters 2 to 12, and the index it returns is not needed here.
		long id = getTableNextID(conn, "WEIGHINGTICKET");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WeighingTicket obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 11 and returns 12, which is the position of the where-clause
		// ID in STORE.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the eleven values that follow the ID in TABLE_FIELDS order, starting at idx, and
	 * returns the index after the last one; for example, starting at 1 it returns 12. A missing
	 * business unit or customer is stored as NULL, flags as Y or N, and the timestamp is always
	 * the current time.
	 */
	private static int bind(PreparedStatement stmt, int idx, WeighingTicket obj, long sysUserID) throws SQLException {
		stmt.setDate(idx++, obj.getWeighingDate());
		if (obj.getBusinessUnit() != null) {
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		if (obj.getCustomer() != null) {
			stmt.setLong(idx++, obj.getCustomer().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setDouble(idx++, obj.getWeight());
		stmt.setString(idx++, obj.isPrinted() ? "Y" : "N");
		stmt.setString(idx++, obj.isInvoiced() ? "Y" : "N");
		stmt.setString(idx++, obj.isExported() ? "Y" : "N");
		stmt.setString(idx++, obj.isCompleted() ? "Y" : "N");
		stmt.setString(idx++, obj.isProcessed() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WeighingTicket obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private static void read(ResultSet rs, WeighingTicket obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setWeighingDate(rs.getDate(2));
		// wasNull must directly follow getLong on the same column, because it reports on the last
		// value read. A NULL reference becomes null rather than an object with ID 0.
		long id = rs.getLong(3);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(4);
		obj.setCustomer(rs.wasNull() ? null : new Customer(id));
		obj.setWeight(rs.getDouble(5));
		obj.setPrinted("Y".equals(rs.getString(6)));
		obj.setInvoiced("Y".equals(rs.getString(7)));
		obj.setExported("Y".equals(rs.getString(8)));
		obj.setCompleted("Y".equals(rs.getString(9)));
		obj.setProcessed("Y".equals(rs.getString(10)));
		obj.setSystemUserID(rs.getLong(11));
		obj.setTimestamp(rs.getTimestamp(12));
	}

	/**
	 * The tickets weighed on or before untilDate (all when null), limited to those not yet
	 * printed, invoiced, exported, completed or processed for each flag that is set.
	 */
	@Override
	public ArrayList getCollectionForCleanUp(Transaction trans, boolean onlyNotPrinted, boolean onlyNotInvoiced, boolean onlyNotExported,
			boolean onlyNotCompleted, boolean onlyNotProcessed, Date untilDate) throws ServerArchipelException {
		// "1 = 1" lets each optional filter start with " and", whichever filters come before it.
		StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from WEIGHINGTICKET where 1 = 1");
		if (untilDate != null) {
			// The date is the only bound value, so when present it is always parameter 1. The flag
			// filters are written into the SQL as literals.
			sql.append(" and WEIGHINGDATE <= ?");
		}
		if (onlyNotPrinted) {
			sql.append(" and PRINTED = 'N'");
		}
		if (onlyNotInvoiced) {
			sql.append(" and INVOICED = 'N'");
		}
		if (onlyNotExported) {
			sql.append(" and EXPORTED = 'N'");
		}
		if (onlyNotCompleted) {
			sql.append(" and COMPLETED = 'N'");
		}
		if (onlyNotProcessed) {
			sql.append(" and PROCESSED = 'N'");
		}
		sql.append(" order by WEIGHINGDATE, WEIGHINGTICKET_ID");
		ArrayList<WeighingTicket> result = new ArrayList<WeighingTicket>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql.toString());
			if (untilDate != null) {
				stmt.setDate(1, untilDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket wt = new WeighingTicket();
				read(rs, wt);
				result.add(wt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// close runs even after a failure, closing the result set before the statement.
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three properties map to a column; any other property gives null.
		if ("weighingDate".equals(property)) {
			return "WEIGHINGDATE";
		}
		if ("customer".equals(property)) {
			return "CUSTOMER_ID";
		}
		if ("businessUnit".equals(property)) {
			return "BUSINESSUNIT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<WeighingTicket> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WeighingTicket> result = new ArrayList<WeighingTicket>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from WEIGHINGTICKET";
			// With no where clause every ticket is returned, and values are bound only when a
			// where clause exists.
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by WEIGHINGDATE, WEIGHINGTICKET_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicket wt = new WeighingTicket();
				read(rs, wt);
				result.add(wt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * An error while closing is passed to the handler instead of escaping the finally block
	 * directly.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
