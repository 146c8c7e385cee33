/*
 * Reads and writes per-web-user grid settings, where each row holds a PAGE and a VALUE string for
 * an optional web user. The constructor fills the inherited SQL templates. create, store and
 * loadInfo bind statements shaped by those templates through the shared bindValues and readRow, so
 * they all use one column order. select and getCollection prepare their own queries on the
 * transaction's connection and release them through close. getByWebUserIDAndPage is the
 * user-and-page lookup built on select.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDWebUserGridSettings extends PersistenceDelegate<WebUserGridSettings> implements IPDWebUserGridSettings {

	/**
	 * The order here fixes the 1-based column indexes used in readRow and bindValues; changing it
	 * means renumbering both.
	 */
	private static final String FIELDS = "WEBUSERGRIDSETTINGS_ID, WEBUSER_ID, PAGE, VALUE, SYSTEMUSER_ID, TIMESTAMP";

	public PDWebUserGridSettings() {
		TABLENAME = "WEBUSERGRIDSETTINGS";
		TABLENAME_ID = "WEBUSERGRIDSETTINGS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into WEBUSERGRIDSETTINGS (" + FIELDS + ") values (" + getParams(6) + ")";
		// The ID is both the first set value and the seventh placeholder in the where clause,
		// which store binds separately.
		STORE = "update WEBUSERGRIDSETTINGS set WEBUSERGRIDSETTINGS_ID = ?, WEBUSER_ID = ?, PAGE = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSERGRIDSETTINGS_ID = ?";
		LOAD = "select " + FIELDS + " from WEBUSERGRIDSETTINGS where WEBUSERGRIDSETTINGS_ID = ?";
		REMOVE = "delete from WEBUSERGRIDSETTINGS where WEBUSERGRIDSETTINGS_ID = ?";
	}

	protected void readRow(ResultSet rs, WebUserGridSettings obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long webUserID = rs.getLong(2);
		// getLong returns 0 for SQL NULL, so wasNull keeps a missing web user as null instead of a
		// WEBUser built from ID 0.
		obj.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		obj.setPage(rs.getString(3));
		obj.setValue(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Fills positions 2 to 6, which insert and update share; the caller binds position 1 and the
	 * update's position 7. The audit columns take the passed user and time, not values held on
	 * obj.
	 */
	private void bindValues(PreparedStatement stmt, WebUserGridSettings obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getWebUser() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getWebUser().getID());
		}
		stmt.setString(3, obj.getPage());
		stmt.setString(4, obj.getValue());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WebUserGridSettings obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEBUSERGRIDSETTINGS");
		// One timestamp serves both the row and the object so they match exactly; obj is updated
		// only after execute returns.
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
	public void store(Connection conn, PreparedStatement stmt, WebUserGridSettings obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no row has this ID, reported as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WebUserGridSettings obj) throws Exception {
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
	 * where is pasted into the SQL and its placeholders are filled from params in order, so their
	 * counts must match; a null where reads all rows, ordered by ID.
	 */
	protected ArrayList<WebUserGridSettings> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<WebUserGridSettings> result = new ArrayList<WebUserGridSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from WEBUSERGRIDSETTINGS" + (where == null ? "" : " where " + where) + " order by WEBUSERGRIDSETTINGS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserGridSettings obj = new WebUserGridSettings();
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
	 * Closes the result set before its statement; a failure while closing is passed to
	 * handleWithLogOnly rather than rethrown.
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
		// Matching ignores case, so 'webUser' and 'WEBUSER' both give WEBUSER_ID; any other
		// property gives null.
		switch (property.toLowerCase()) {
			case "webuser":
				return "WEBUSER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<WebUserGridSettings> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WebUserGridSettings> result = new ArrayList<WebUserGridSettings>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from WEBUSERGRIDSETTINGS";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by WEBUSERGRIDSETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserGridSettings obj = new WebUserGridSettings();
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
	public WebUserGridSettings getByWebUserIDAndPage(Transaction trans, long webUserID, String page) throws ServerArchipelException {
		ArrayList<WebUserGridSettings> found = select(trans, "WEBUSER_ID = ? and PAGE = ?", Long.valueOf(webUserID), page);
		// When several rows share one user and page, the lowest ID wins because select orders by
		// ID; no row gives null.
		return found.isEmpty() ? null : found.get(0);
	}
}
