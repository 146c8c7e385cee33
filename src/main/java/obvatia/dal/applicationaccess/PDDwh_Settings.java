/*
 * Persists DWH_SETTINGS rows holding an NLS language, territory and date format. readRow and
 * bindValues share the FIELDS positions 1 to 6, and create, store and loadInfo fill statements
 * passed in on that layout. select and getCollection build ordered lists, execute runs any
 * parameterised update, and close releases statements. Two lookups query the database session
 * itself: NLS_SESSION_PARAMETERS, and to_char of sysdate from dual, which are Oracle
 * data-dictionary and syntax features.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_Settings;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDwh_Settings extends PersistenceDelegate<Dwh_Settings> implements IPDDwh_Settings {

	/**
	 * Six columns; this order fixes the positions used by readRow, bindValues, CREATE and STORE.
	 */
	private static final String FIELDS = "DWH_SETTINGS_ID, NLSLANGUAGE, NLSTERRITORY, DATEFORMAT, SYSTEMUSER_ID, TIMESTAMP";

	public PDDwh_Settings() {
		TABLENAME = "DWH_SETTINGS";
		TABLENAME_ID = "DWH_SETTINGS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DWH_SETTINGS (" + FIELDS + ") values (" + getParams(6) + ")";
		// The id is rebound to itself as parameter 1, and the where-clause id is parameter 7.
		STORE = "update DWH_SETTINGS set DWH_SETTINGS_ID = ?, NLSLANGUAGE = ?, NLSTERRITORY = ?, DATEFORMAT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_SETTINGS_ID = ?";
		LOAD = "select " + FIELDS + " from DWH_SETTINGS where DWH_SETTINGS_ID = ?";
		REMOVE = "delete from DWH_SETTINGS where DWH_SETTINGS_ID = ?";
	}

	protected void readRow(ResultSet rs, Dwh_Settings obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setNlsLanguage(rs.getString(2));
		obj.setNlsTerritory(rs.getString(3));
		obj.setDateFormat(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Fills positions 2 to 6; the caller binds the id at 1 and, for updates, 7.
	 */
	private void bindValues(PreparedStatement stmt, Dwh_Settings obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getNlsLanguage());
		stmt.setString(3, obj.getNlsTerritory());
		stmt.setString(4, obj.getDateFormat());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Dwh_Settings obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DWH_SETTINGS");
		// One timestamp is written and copied onto the object, and the object's id, user and
		// timestamp are set only after the insert.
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
	public void store(Connection conn, PreparedStatement stmt, Dwh_Settings obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Position 7 is the where-clause id.
		stmt.setLong(7, obj.getID());
		// No updated row means the id does not exist, raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Dwh_Settings obj) throws Exception {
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
	 * The raw where fragment is appended and params bound by setObject from position 1; a null
	 * where lists every row, ordered by DWH_SETTINGS_ID.
	 */
	protected ArrayList<Dwh_Settings> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Dwh_Settings> result = new ArrayList<Dwh_Settings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from DWH_SETTINGS" + (where == null ? "" : " where " + where) + " order by DWH_SETTINGS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_Settings obj = new Dwh_Settings();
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
	 * Returns the update count of an arbitrary statement with positional params; the statement is
	 * closed in finally.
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
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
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
		switch (property.toLowerCase()) {
			case "nlslanguage":
				return "NLSLANGUAGE";
			case "nlsterritory":
				return "NLSTERRITORY";
			case "dateformat":
				return "DATEFORMAT";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Dwh_Settings> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Dwh_Settings> result = new ArrayList<Dwh_Settings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from DWH_SETTINGS";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by DWH_SETTINGS_ID");
			// Variables are bound only when a where clause exists, keeping the placeholder count
			// in step.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_Settings obj = new Dwh_Settings();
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
	public ArrayList getNlsValue(Transaction trans, String nlsParameter) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = ?");
			stmt.setString(1, nlsParameter);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDateCurrentFormat(Transaction trans, String dateFormat) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Formats the database's current date with the given format mask bound as a parameter;
			// an invalid mask makes the database raise an SQLException, which goes to handle.
			stmt = trans.getConnection().prepareStatement("select to_char(sysdate, ?) from dual");
			stmt.setString(1, dateFormat);
			rs = stmt.executeQuery();
			// dual returns one row, so the formatted date is normally returned; null is returned
			// only when no row comes back.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// Reached only when handle returns after an SQLException.
		return null;
	}
}
