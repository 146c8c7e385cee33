/*
 * Maps DWH_STRING rows, a code with an optional language and a description, to Dwh_String objects
 * and back through JDBC. The constructor fills the inherited SQL templates; create, store and
 * loadInfo work on statements prepared from them and share bindValues and readRow, so FIELDS fixes
 * the column positions in both directions. select, execute and getCollection prepare their own
 * statements from the transaction's connection and release them in close.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_String;
import obvatia.bl.customer.Language;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDwh_String extends PersistenceDelegate<Dwh_String> implements IPDDwh_String {

	private static final String FIELDS = "DWH_STRING_ID, CODE, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDDwh_String() {
		TABLENAME = "DWH_STRING";
		TABLENAME_ID = "DWH_STRING_ID";
		TABLE_FIELDS = FIELDS;
		// STORE writes the ID back onto itself and takes the key as a seventh parameter, so
		// parameters 2 to 6 match CREATE and one bindValues serves both.
		CREATE = "insert into DWH_STRING (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update DWH_STRING set DWH_STRING_ID = ?, CODE = ?, LANGUAGE_ID = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_STRING_ID = ?";
		LOAD = "select " + FIELDS + " from DWH_STRING where DWH_STRING_ID = ?";
		REMOVE = "delete from DWH_STRING where DWH_STRING_ID = ?";
	}

	protected void readRow(ResultSet rs, Dwh_String obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		// getLong yields 0 for a SQL NULL, so only wasNull tells a missing language apart from an
		// ID of 0.
		long languageID = rs.getLong(3);
		obj.setLanguage(rs.wasNull() ? null : new Language(languageID));
		obj.setDescription(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds positions 2 to 6 only; callers bind the ID at 1 and, for updates, the key at 7. The
	 * audit columns take sysUserID and now rather than values held by obj.
	 */
	private void bindValues(PreparedStatement stmt, Dwh_String obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		if (obj.getLanguage() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getLanguage().getID());
		}
		stmt.setString(4, obj.getDescription());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Dwh_String obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DWH_STRING");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// obj is changed only after execute succeeds, so a failed insert leaves its ID and audit
		// fields as they were.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Dwh_String obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no row has this ID, and that is raised as NO_DATA_FOUND before
		// obj changes.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Dwh_String obj) throws Exception {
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
	 * where is a raw SQL fragment; params fill its placeholders in order, with params[0] at
	 * position 1. A null where returns every row, ordered by ID.
	 */
	protected ArrayList<Dwh_String> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Dwh_String> result = new ArrayList<Dwh_String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from DWH_STRING" + (where == null ? "" : " where " + where) + " order by DWH_STRING_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_String obj = new Dwh_String();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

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
		// Matching is case-insensitive, so "Language" maps to LANGUAGE_ID; unknown names give
		// null.
		switch (property.toLowerCase()) {
			case "code":
				return "CODE";
			case "language":
				return "LANGUAGE_ID";
			case "description":
				return "DESCRIPTION";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Dwh_String> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Dwh_String> result = new ArrayList<Dwh_String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from DWH_STRING";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by DWH_STRING_ID");
			// Variables are bound only when a where clause exists, since otherwise the statement
			// has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_String obj = new Dwh_String();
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
	public void storeAllStringDesc(Transaction trans, ArrayList changedDataTranslations) throws ServerArchipelException {
		for (Object o : changedDataTranslations) {
			Dwh_String row = (Dwh_String) o;
			// An ID above 0 means an existing row to update; otherwise the row is inserted and its
			// new ID is written back, so a repeated call updates it rather than inserting it
			// twice.
			if (row.getID() > 0) {
				store(trans, row);
			} else {
				row.setID(create(trans, row));
			}
		}
	}
}
