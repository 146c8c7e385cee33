/*
 * Maps FORMPRINTCONFIGURATION rows, per-workstation print settings for a form code, to
 * FormPrintConfiguration objects and back through JDBC. create, store and loadInfo run statements
 * prepared from the constructor's templates and share bindValues and readRow; select and
 * getCollection prepare their own statements and release them in close. loadAll reads one
 * workstation's rows through select. storeAll rewrites them by first calling the removal for that
 * workstation and then inserting each given item.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDFormPrintConfiguration extends PersistenceDelegate<FormPrintConfiguration> implements IPDFormPrintConfiguration {

	private static final String FIELDS = "FORMPRINTCONFIGURATION_ID, WORKSTATION_ID, FORMCODE, PRINTERNAME, COPIES, PREVIEW, SYSTEMUSER_ID, TIMESTAMP";

	public PDFormPrintConfiguration() {
		TABLENAME = "FORMPRINTCONFIGURATION";
		TABLENAME_ID = "FORMPRINTCONFIGURATION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into FORMPRINTCONFIGURATION (" + FIELDS + ") values (" + getParams(8) + ")";
		// The ID is written onto itself, so parameters 2 to 8 match CREATE and the key lands at
		// parameter 9.
		STORE = "update FORMPRINTCONFIGURATION set FORMPRINTCONFIGURATION_ID = ?, WORKSTATION_ID = ?, FORMCODE = ?, PRINTERNAME = ?, COPIES = ?, PREVIEW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FORMPRINTCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ?";
		REMOVE = "delete from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ?";
	}

	protected void readRow(ResultSet rs, FormPrintConfiguration obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong turns a NULL workstation or user ID into 0.
		obj.setWorkstationID(rs.getLong(2));
		obj.setFormCode(rs.getString(3));
		obj.setPrinterName(rs.getString(4));
		obj.setCopies(rs.getInt(5));
		// Only the exact string "Y" reads as true; "N", "y" or NULL all give false.
		obj.setPreview("Y".equals(rs.getString(6)));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	private void bindValues(PreparedStatement stmt, FormPrintConfiguration obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getWorkstationID());
		stmt.setString(3, obj.getFormCode());
		stmt.setString(4, obj.getPrinterName());
		stmt.setInt(5, obj.getCopies());
		// Stored as "Y" or "N", the form readRow expects to read back.
		stmt.setString(6, obj.isPreview() ? "Y" : "N");
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, FormPrintConfiguration obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "FORMPRINTCONFIGURATION");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// Set only after execute succeeds, leaving obj unchanged if the insert fails.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, FormPrintConfiguration obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(9, obj.getID());
		// No matching row raises NO_DATA_FOUND before obj's audit fields change.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, FormPrintConfiguration obj) throws Exception {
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

	protected ArrayList<FormPrintConfiguration> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<FormPrintConfiguration> result = new ArrayList<FormPrintConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// where is appended as given, and params bind in order from position 1; a null where
			// returns all rows ordered by ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from FORMPRINTCONFIGURATION" + (where == null ? "" : " where " + where) + " order by FORMPRINTCONFIGURATION_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FormPrintConfiguration obj = new FormPrintConfiguration();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// If handle returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set first, then the statement; a close SQLException is caught and handed
	 * to handleWithLogOnly.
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
		// The lookup is case-insensitive, so "workstationID" maps to WORKSTATION_ID; any other
		// property gives null.
		switch (property.toLowerCase()) {
			case "workstationid":
				return "WORKSTATION_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<FormPrintConfiguration> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<FormPrintConfiguration> result = new ArrayList<FormPrintConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from FORMPRINTCONFIGURATION";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by FORMPRINTCONFIGURATION_ID");
			// Only a built where clause has placeholders to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FormPrintConfiguration obj = new FormPrintConfiguration();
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
		// Returns the rows of one workstation in ID order, or an empty list when it has none.
		return select(trans, "WORKSTATION_ID = ?", Long.valueOf(workstationID));
	}

	/**
	 * Replaces the rows of the workstation with the given list.
	 */
	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList list) throws ServerArchipelException {
		// The removal call runs before the null check, so a null list still removes and then adds
		// nothing.
		removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID));
		if (list == null) {
			return;
		}
		for (Object o : list) {
			FormPrintConfiguration item = (FormPrintConfiguration) o;
			// Each item is reassigned to workstationID before insertion, whatever workstation it
			// carried before.
			item.setWorkstationID(workstationID);
			createInfo(trans, item);
		}
	}
}
