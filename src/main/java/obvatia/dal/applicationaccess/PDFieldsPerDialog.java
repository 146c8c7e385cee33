/*
 * Maps FIELDSPERDIALOG rows, a dialog code with a field name and description, to FieldsPerDialog
 * objects and back through JDBC. create, store and loadInfo run statements prepared from the
 * constructor's templates and share bindValues and readRow for column positions. select, execute
 * and getCollection prepare their own statements on the transaction's connection and release them
 * in close.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.FieldsPerDialog;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDFieldsPerDialog extends PersistenceDelegate<FieldsPerDialog> implements IPDFieldsPerDialog {

	private static final String FIELDS = "FIELDSPERDIALOG_ID, DIALOGCODE, FIELDNAME, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDFieldsPerDialog() {
		TABLENAME = "FIELDSPERDIALOG";
		TABLENAME_ID = "FIELDSPERDIALOG_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into FIELDSPERDIALOG (" + FIELDS + ") values (" + getParams(6) + ")";
		// Writing the ID onto itself puts the key at parameter 7 and keeps parameters 2 to 6 where
		// CREATE has them, so bindValues fits both.
		STORE = "update FIELDSPERDIALOG set FIELDSPERDIALOG_ID = ?, DIALOGCODE = ?, FIELDNAME = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FIELDSPERDIALOG_ID = ?";
		LOAD = "select " + FIELDS + " from FIELDSPERDIALOG where FIELDSPERDIALOG_ID = ?";
		REMOVE = "delete from FIELDSPERDIALOG where FIELDSPERDIALOG_ID = ?";
	}

	protected void readRow(ResultSet rs, FieldsPerDialog obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setDialogCode(rs.getString(2));
		obj.setFieldName(rs.getString(3));
		obj.setDescription(rs.getString(4));
		// A NULL SYSTEMUSER_ID reads as 0, because getLong is used here without wasNull.
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Fills positions 2 to 6 only; the caller binds the ID and, on update, the key. The audit
	 * columns come from the arguments, not from obj.
	 */
	private void bindValues(PreparedStatement stmt, FieldsPerDialog obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getDialogCode());
		stmt.setString(3, obj.getFieldName());
		stmt.setString(4, obj.getDescription());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, FieldsPerDialog obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "FIELDSPERDIALOG");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// Updated only after execute returns, so a failed insert leaves obj as it was.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, FieldsPerDialog obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// An update that matches no row raises NO_DATA_FOUND, and obj keeps its previous audit
		// values.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, FieldsPerDialog obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// The result set is closed here; the statement stays with the caller.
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

	protected ArrayList<FieldsPerDialog> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<FieldsPerDialog> result = new ArrayList<FieldsPerDialog>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where fragment is used as given, and params are bound 1-based in order; a null
			// where returns all rows sorted by ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from FIELDSPERDIALOG" + (where == null ? "" : " where " + where) + " order by FIELDSPERDIALOG_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FieldsPerDialog obj = new FieldsPerDialog();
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
	 * Runs any update statement with positional params and returns the affected row count; 0 is
	 * also returned when handle returns after an SQLException.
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
			close(null, stmt);
		}
		return 0;
	}

	/**
	 * Closes the result set first, then the statement; a close SQLException is caught and passed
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
		// Lowercasing makes "FieldName" and "fieldname" both map to FIELDNAME; unknown properties
		// give null.
		switch (property.toLowerCase()) {
			case "dialogcode":
				return "DIALOGCODE";
			case "fieldname":
				return "FIELDNAME";
			case "description":
				return "DESCRIPTION";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<FieldsPerDialog> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<FieldsPerDialog> result = new ArrayList<FieldsPerDialog>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from FIELDSPERDIALOG";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by FIELDSPERDIALOG_ID");
			// Without a where clause there is nothing to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FieldsPerDialog obj = new FieldsPerDialog();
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
