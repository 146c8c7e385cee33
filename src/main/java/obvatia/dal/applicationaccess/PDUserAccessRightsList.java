/*
 * Persists USERACCESSRIGHTSLIST rows as GeneralAccessRightsList objects via the
 * PersistenceDelegate base; each row links a user (SYSUSER_ID) to an access rights list. Single
 * rows go through create, store and loadInfo with statements prepared for the constructor's SQL,
 * and these share readRow and bindValues. loadAll, removeAll and storeAll handle one user's whole
 * set of links. getAccessRights joins these links with ACCESSRIGHTSLIST and DIALOGS to give the
 * access levels a user holds on one dialog.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.applicationaccess.GeneralAccessRightsList;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDUserAccessRightsList extends PersistenceDelegate<GeneralAccessRightsList> implements IPDUserAccessRightsList {

	/**
	 * SYSTEMUSER_ID and TIMESTAMP are set from the sysUserID argument of create or store and from
	 * the time of the write. The order of these columns sets the JDBC indexes used by readRow and
	 * bindValues.
	 */
	private static final String FIELDS = "USERACCESSRIGHTSLIST_ID, SYSUSER_ID, ACCESSRIGHTSLIST_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserAccessRightsList() {
		TABLENAME = "USERACCESSRIGHTSLIST";
		TABLENAME_ID = "USERACCESSRIGHTSLIST_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into USERACCESSRIGHTSLIST (" + FIELDS + ") values (" + getParams(5) + ")";
		// Five columns; the id is parameter 1 and also STORE's sixth placeholder, in its where
		// clause.
		STORE = "update USERACCESSRIGHTSLIST set USERACCESSRIGHTSLIST_ID = ?, SYSUSER_ID = ?, ACCESSRIGHTSLIST_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERACCESSRIGHTSLIST_ID = ?";
		LOAD = "select " + FIELDS + " from USERACCESSRIGHTSLIST where USERACCESSRIGHTSLIST_ID = ?";
		REMOVE = "delete from USERACCESSRIGHTSLIST where USERACCESSRIGHTSLIST_ID = ?";
	}

	protected void readRow(ResultSet rs, GeneralAccessRightsList obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setSysUserID(rs.getLong(2));
		obj.setAccessRightsListID(rs.getLong(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Column 2 takes the user held by obj and column 4 the sysUserID argument; the two can differ.
	 * The caller binds the id at 1, and at 6 for STORE.
	 */
	private void bindValues(PreparedStatement stmt, GeneralAccessRightsList obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getSysUserID());
		stmt.setLong(3, obj.getAccessRightsListID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralAccessRightsList obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "USERACCESSRIGHTSLIST");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		// obj gets the id, writer and time only after the insert has succeeded.
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, GeneralAccessRightsList obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// No row had this id; this is reported with ExceptionHandlerServer.NO_DATA_FOUND as the
		// error code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, GeneralAccessRightsList obj) throws Exception {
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

	protected ArrayList<GeneralAccessRightsList> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<GeneralAccessRightsList> result = new ArrayList<GeneralAccessRightsList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// where is pasted into the SQL, and its markers are filled from params by position;
			// rows are sorted by id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from USERACCESSRIGHTSLIST" + (where == null ? "" : " where " + where) + " order by USERACCESSRIGHTSLIST_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralAccessRightsList obj = new GeneralAccessRightsList();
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
			// Close failures are only logged.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// The name is lowercased first, so "sysUserID" maps to SYSUSER_ID; unknown names give
		// null.
		switch (property.toLowerCase()) {
			case "sysuserid":
				return "SYSUSER_ID";
			case "accessrightslistid":
				return "ACCESSRIGHTSLIST_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<GeneralAccessRightsList> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralAccessRightsList> result = new ArrayList<GeneralAccessRightsList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from USERACCESSRIGHTSLIST";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by USERACCESSRIGHTSLIST_ID");
			// Placeholders exist only when there is a where clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralAccessRightsList obj = new GeneralAccessRightsList();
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
	public ArrayList loadAll(Transaction trans, long sysUserID) throws ServerArchipelException {
		// Returns all links of the user, lowest id first, as a raw list; the list is empty when
		// the user has none.
		return select(trans, "SYSUSER_ID = ?", Long.valueOf(sysUserID));
	}

	@Override
	public void removeAll(Transaction trans, long sysUserID) throws ServerArchipelException {
		// Hands the table, the SYSUSER_ID column and the user's id to removeRecords, so it targets
		// that user's links rather than a single row.
		removeRecords(trans, TABLENAME, "SYSUSER_ID", Long.valueOf(sysUserID));
	}

	/**
	 * Writes the lists flagged 'I' (insert) for the user.
	 */
	@Override
	public void storeAll(Transaction trans, long sysUserID, ArrayList generalAccessRightsLists) throws ServerArchipelException {
		if (generalAccessRightsLists == null) {
			return;
		}
		// Each element must be a GeneralAccessRightsList, or the cast throws. Items with any other
		// flag are skipped, so changed or removed entries are not written here.
		for (Object o : generalAccessRightsLists) {
			GeneralAccessRightsList item = (GeneralAccessRightsList) o;
			if (item.getDbFlag() == 'I') {
				// The item is assigned to the user given here, whatever user it held before.
				item.setSysUserID(sysUserID);
				createInfo(trans, item);
				// Clearing the flag after createInfo means a repeated call with the same list does
				// not insert the item twice. If createInfo throws, the flag stays 'I'.
				item.setDbFlag(' ');
			}
		}
	}

	/**
	 * Access level per control name of the dialog for the user, from the access rights lists
	 * given to the user; with several lists the highest level counts.
	 */
	@Override
	public HashMap<String, Integer> getAccessRights(Transaction trans, long sysUserID, String dialogCode) throws ServerArchipelException {
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// For each control, max picks the highest level over all of the user's lists for the
			// dialog. Example: one list gives a control level 1 and another gives it level 3, so
			// the result is 3. Controls with no row are absent, and an unknown user or dialog code
			// gives an empty map.
			stmt = trans.getConnection().prepareStatement("select a.CONTROLNAME, max(a.ACCESSLEVEL) from ACCESSRIGHTSLIST a, USERACCESSRIGHTSLIST u, DIALOGS d "
					+ "where u.ACCESSRIGHTSLIST_ID = a.ACCESSRIGHTSLIST_ID and a.DIALOG_ID = d.DIALOG_ID and u.SYSUSER_ID = ? and d.CODE = ? "
					+ "group by a.CONTROLNAME");
			stmt.setLong(1, sysUserID);
			stmt.setString(2, dialogCode);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A null maximum level reads as 0.
				result.put(rs.getString(1), Integer.valueOf(rs.getInt(2)));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}
}
