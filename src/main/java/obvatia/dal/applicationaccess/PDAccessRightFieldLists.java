/*
 * Persists AccessRightFieldLists objects in table ACCESSRIGHTFIELDLISTS, each pairing a dialog
 * code, a list name and a field name, all plain strings. The constructor sets the inherited SQL
 * texts. create, store and loadInfo bind or read values on statements passed in, with readRow and
 * bindValues sharing the column order of FIELDS. select and getCollection return rows ordered by
 * id. execute runs any update statement with positional parameters, and getDBColumnByProperty
 * exposes the three text columns for filters.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AccessRightFieldLists;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAccessRightFieldLists extends PersistenceDelegate<AccessRightFieldLists> implements IPDAccessRightFieldLists {

	/**
	 * Positions: 1 id, 2–4 dialog code, list name and field name, 5–6 audit user and time.
	 */
	private static final String FIELDS = "ACCESSRIGHTFIELDLISTS_ID, DIALOGCODE, LISTNAME, FIELDNAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDAccessRightFieldLists() {
		TABLENAME = "ACCESSRIGHTFIELDLISTS";
		TABLENAME_ID = "ACCESSRIGHTFIELDLISTS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ACCESSRIGHTFIELDLISTS (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update ACCESSRIGHTFIELDLISTS set ACCESSRIGHTFIELDLISTS_ID = ?, DIALOGCODE = ?, LISTNAME = ?, FIELDNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACCESSRIGHTFIELDLISTS_ID = ?";
		LOAD = "select " + FIELDS + " from ACCESSRIGHTFIELDLISTS where ACCESSRIGHTFIELDLISTS_ID = ?";
		REMOVE = "delete from ACCESSRIGHTFIELDLISTS where ACCESSRIGHTFIELDLISTS_ID = ?";
	}

	/**
	 * Copies the row by position, and null strings stay null.
	 */
	protected void readRow(ResultSet rs, AccessRightFieldLists obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setDialogCode(rs.getString(2));
		obj.setListName(rs.getString(3));
		obj.setFieldName(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds positions 2–6 for both create and store, with the audit columns taking sysUserID and
	 * now.
	 */
	private void bindValues(PreparedStatement stmt, AccessRightFieldLists obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getDialogCode());
		stmt.setString(3, obj.getListName());
		stmt.setString(4, obj.getFieldName());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AccessRightFieldLists obj, long sysUserID) throws Exception {
		// The id comes from getTableNextID before the insert, and obj gets it only after execute
		// succeeds.
		long id = getTableNextID(conn, "ACCESSRIGHTFIELDLISTS");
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
	public void store(Connection conn, PreparedStatement stmt, AccessRightFieldLists obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows raises NO_DATA_FOUND and leaves obj's audit fields unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AccessRightFieldLists obj) throws Exception {
		// Only the first row is read, and the result set is closed even on failure.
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
	 * where is raw SQL with ? markers filled from params starting at 1. Null selects every row.
	 */
	protected ArrayList<AccessRightFieldLists> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AccessRightFieldLists> result = new ArrayList<AccessRightFieldLists>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from ACCESSRIGHTFIELDLISTS" + (where == null ? "" : " where " + where) + " order by ACCESSRIGHTFIELDLISTS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AccessRightFieldLists obj = new AccessRightFieldLists();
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
	 * Returns the number of rows changed. 0 comes back both when nothing matched and when the
	 * handler returns after an SQLException.
	 */
	protected int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Only the statement needs closing, since no result set exists.
			close(null, stmt);
		}
		return 0;
	}

	/**
	 * Close failures are logged only.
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
		switch (property.toLowerCase()) {
			case "dialogcode":
				return "DIALOGCODE";
			case "listname":
				return "LISTNAME";
			case "fieldname":
				return "FIELDNAME";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AccessRightFieldLists> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AccessRightFieldLists> result = new ArrayList<AccessRightFieldLists>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ACCESSRIGHTFIELDLISTS";
			// Variables are bound only when a where text exists, after the statement is prepared.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by ACCESSRIGHTFIELDLISTS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AccessRightFieldLists obj = new AccessRightFieldLists();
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
}
