/*
 * Maps ComportConfiguration objects to rows of COMPORTCONFIGURATION: serial port settings for a
 * workstation and device, plus the audit columns SYSTEMUSER_ID and TIMESTAMP. The constructor
 * fills the inherited SQL strings. create, store and loadInfo work on statements built from those
 * strings, sharing bindValues for writing and readRow for reading. select and getCollection run
 * list queries sorted by COMPORTCONFIGURATION_ID. loadAll and storeAll apply them to one
 * workstation, and storeAll replaces that workstation's whole set by deleting and then inserting.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDComportConfiguration extends PersistenceDelegate<ComportConfiguration> implements IPDComportConfiguration {

	/**
	 * Column order fixes both the parameter positions in bindValues and the column indexes in
	 * readRow, so a change here means renumbering both.
	 */
	private static final String FIELDS = "COMPORTCONFIGURATION_ID, WORKSTATION_ID, SERIALDEVICE_ID, PORTNAME, BAUDRATE, DATABITS, STOPBITS, PARITY, SYSTEMUSER_ID, TIMESTAMP";

	public PDComportConfiguration() {
		TABLENAME = "COMPORTCONFIGURATION";
		TABLENAME_ID = "COMPORTCONFIGURATION_ID";
		TABLE_FIELDS = FIELDS;
		// getParams is given 10, one per column in FIELDS, so the count must follow FIELDS.
		CREATE = "insert into COMPORTCONFIGURATION (" + FIELDS + ") values (" + getParams(10) + ")";
		// Parameter 1 rewrites the key with its own value, and the key again as parameter 11 picks
		// the row.
		STORE = "update COMPORTCONFIGURATION set COMPORTCONFIGURATION_ID = ?, WORKSTATION_ID = ?, SERIALDEVICE_ID = ?, PORTNAME = ?, BAUDRATE = ?, DATABITS = ?, STOPBITS = ?, PARITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPORTCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
		REMOVE = "delete from COMPORTCONFIGURATION where COMPORTCONFIGURATION_ID = ?";
	}

	/**
	 * getLong and getInt give 0 for SQL NULL, so a missing workstation or device ID reads back as
	 * 0, not null.
	 */
	protected void readRow(ResultSet rs, ComportConfiguration obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setWorkstationID(rs.getLong(2));
		obj.setSerialDeviceID(rs.getLong(3));
		obj.setPortName(rs.getString(4));
		obj.setBaudRate(rs.getInt(5));
		obj.setDataBits(rs.getInt(6));
		obj.setStopBits(rs.getInt(7));
		obj.setParity(rs.getString(8));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	/**
	 * Fills parameters 2 to 10, which are the same in CREATE and STORE; callers set the key at 1
	 * and, for STORE, at 11. The audit columns take the caller's user ID and time, not obj's
	 * values.
	 */
	private void bindValues(PreparedStatement stmt, ComportConfiguration obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getWorkstationID());
		stmt.setLong(3, obj.getSerialDeviceID());
		stmt.setString(4, obj.getPortName());
		stmt.setInt(5, obj.getBaudRate());
		stmt.setInt(6, obj.getDataBits());
		stmt.setInt(7, obj.getStopBits());
		stmt.setString(8, obj.getParity());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ComportConfiguration obj, long sysUserID) throws Exception {
		// obj gets its ID and audit values only after execute succeeds, so a failed insert leaves
		// obj unchanged.
		long id = getTableNextID(conn, "COMPORTCONFIGURATION");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ComportConfiguration obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(11, obj.getID());
		// Zero updated rows means no row has this ID; this raises an SQLException with
		// NO_DATA_FOUND as vendor code and leaves obj's audit fields untouched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ComportConfiguration obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * where is a raw fragment without the keyword, or null for all rows; params bind to its
	 * placeholders in order from index 1. Example: "WORKSTATION_ID = ?" with 7L selects
	 * workstation 7's rows. If ExceptionHandlerServer.handle returns after an SQL error, the rows
	 * read so far are returned.
	 */
	protected ArrayList<ComportConfiguration> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ComportConfiguration> result = new ArrayList<ComportConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from COMPORTCONFIGURATION" + (where == null ? "" : " where " + where) + " order by COMPORTCONFIGURATION_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ComportConfiguration obj = new ComportConfiguration();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Either argument may be null when prepare or execute failed; close errors are only logged.
	 */
	protected static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Matching is case-insensitive: "WorkstationID" and "workstationid" both give
		// WORKSTATION_ID; any other name, and null, give null.
		switch (property.toLowerCase()) {
			case "workstationid":
				return "WORKSTATION_ID";
			case "serialdeviceid":
				return "SERIALDEVICE_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<ComportConfiguration> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ComportConfiguration> result = new ArrayList<ComportConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from COMPORTCONFIGURATION";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by COMPORTCONFIGURATION_ID");
			// Criteria are bound only when getSQLWhere produced a clause, so without one every row
			// comes back in ID order.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ComportConfiguration obj = new ComportConfiguration();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}


	@Override
	public ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException {
		return select(trans, "WORKSTATION_ID = ?", Long.valueOf(workstationID));
	}

	/**
	 * Replaces the rows of the workstation with the given list.
	 */
	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList list) throws ServerArchipelException {
		// Existing rows go first, so a null or empty list leaves the workstation with none. Each
		// element must be a ComportConfiguration or the cast fails, and its workstation ID is
		// overwritten with the argument before createInfo inserts it.
		removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID));
		if (list == null) {
			return;
		}
		for (Object o : list) {
			ComportConfiguration item = (ComportConfiguration) o;
			item.setWorkstationID(workstationID);
			createInfo(trans, item);
		}
	}
}
