/*
 * Stores search settings per web user in WEBUSERSEARCHSETTINGS, one row per PAGE and PROPERTY with
 * a VALUE string. The constructor's templates drive create, store and loadInfo, which share
 * bindValues and readRow for a single seven-column layout. select and getCollection run ad hoc
 * queries on the transaction's connection and free them through close. The two lookups narrow
 * select by user and page: one adds the property to fetch a single setting, and the other returns
 * every property saved for that page.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDWebUserSearchSettings extends PersistenceDelegate<WebUserSearchSettings> implements IPDWebUserSearchSettings {

	/**
	 * Seven columns: readRow reads them by positions 1 to 7 and the statements bind the same
	 * positions, so this list, CREATE and STORE must stay aligned.
	 */
	private static final String FIELDS = "WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, VALUE, SYSTEMUSER_ID, TIMESTAMP";

	public PDWebUserSearchSettings() {
		TABLENAME = "WEBUSERSEARCHSETTINGS";
		TABLENAME_ID = "WEBUSERSEARCHSETTINGS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into WEBUSERSEARCHSETTINGS (" + FIELDS + ") values (" + getParams(7) + ")";
		// Eight placeholders: seven set values plus the ID again in the where clause, bound as
		// position 8 by store.
		STORE = "update WEBUSERSEARCHSETTINGS set WEBUSERSEARCHSETTINGS_ID = ?, WEBUSER_ID = ?, PAGE = ?, PROPERTY = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSERSEARCHSETTINGS_ID = ?";
		LOAD = "select " + FIELDS + " from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ?";
		REMOVE = "delete from WEBUSERSEARCHSETTINGS where WEBUSERSEARCHSETTINGS_ID = ?";
	}

	protected void readRow(ResultSet rs, WebUserSearchSettings obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long webUserID = rs.getLong(2);
		// wasNull is needed because getLong gives 0 for NULL, so a NULL WEBUSER_ID becomes a null
		// web user; an unchecked NULL SYSTEMUSER_ID reads as 0.
		obj.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		obj.setPage(rs.getString(3));
		obj.setProperty(rs.getString(4));
		obj.setValue(rs.getString(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Binds positions 2 to 7; the caller sets the ID at 1, and store adds it again at 8.
	 */
	private void bindValues(PreparedStatement stmt, WebUserSearchSettings obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getWebUser() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getWebUser().getID());
		}
		stmt.setString(3, obj.getPage());
		stmt.setString(4, obj.getProperty());
		stmt.setString(5, obj.getValue());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WebUserSearchSettings obj, long sysUserID) throws Exception {
		// The ID is obtained first because it is bound at position 1; it is copied onto obj with
		// the audit values only after the insert succeeds.
		long id = getTableNextID(conn, "WEBUSERSEARCHSETTINGS");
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
	public void store(Connection conn, PreparedStatement stmt, WebUserSearchSettings obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(8, obj.getID());
		// If no row matched the ID, obj is left unchanged and the NO_DATA_FOUND vendor code is
		// raised.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WebUserSearchSettings obj) throws Exception {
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

	protected ArrayList<WebUserSearchSettings> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<WebUserSearchSettings> result = new ArrayList<WebUserSearchSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Callers supply the where text with ? placeholders; for example, 'WEBUSER_ID = ? and
			// PAGE = ?' with params 12 and a page name binds 12 to position 1 and the name to
			// position 2.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from WEBUSERSEARCHSETTINGS" + (where == null ? "" : " where " + where) + " order by WEBUSERSEARCHSETTINGS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserSearchSettings obj = new WebUserSearchSettings();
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
		// Only the web user property maps to a column; the lookup ignores case and returns null
		// for page, property or value.
		switch (property.toLowerCase()) {
			case "webuser":
				return "WEBUSER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<WebUserSearchSettings> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WebUserSearchSettings> result = new ArrayList<WebUserSearchSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from WEBUSERSEARCHSETTINGS";
			// When getSQLWhere yields null, all rows are read and nothing is bound, since the base
			// query has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by WEBUSERSEARCHSETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserSearchSettings obj = new WebUserSearchSettings();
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
	public WebUserSearchSettings getByWebUserIDPageAndProperty(Transaction trans, long webUserID, String page, String property)
			throws ServerArchipelException {
		// If duplicates exist for one user, page and property, the one with the lowest ID is
		// returned; none gives null.
		ArrayList<WebUserSearchSettings> found = select(trans, "WEBUSER_ID = ? and PAGE = ? and PROPERTY = ?", Long.valueOf(webUserID), page, property);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(Transaction trans, long webUserID, String page) throws ServerArchipelException {
		// Returns an empty list, not null, when the user has nothing saved for the page.
		return select(trans, "WEBUSER_ID = ? and PAGE = ?", Long.valueOf(webUserID), page);
	}
}
