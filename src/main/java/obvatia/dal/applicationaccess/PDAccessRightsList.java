/*
 * Maps AccessRightsList objects to rows of ACCESSRIGHTSLIST and back. The constructor fills the
 * inherited SQL texts, and create, store and loadInfo bind their parameter positions on the
 * statement they are handed. readRow turns a row in FIELDS order into an object and is shared by
 * loadInfo, select and getCollection. Writes stamp the caller's user id and the current time on
 * the row, and on the object only after the statement has run. The query helpers pass any
 * SQLException to ExceptionHandlerServer.handle and close their result set and statement in a
 * finally block.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralAccessRightsList;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAccessRightsList extends PersistenceDelegate<AccessRightsList> implements IPDAccessRightsList {

	/**
	 * The column order here fixes readRow's indexes 1 to 8 and the CREATE parameter positions, so
	 * adding or moving a column means changing both.
	 */
	private static final String FIELDS = "ACCESSRIGHTSLIST_ID, CODE, DESCRIPTION, DIALOG_ID, CONTROLNAME, ACCESSLEVEL, SYSTEMUSER_ID, TIMESTAMP";

	public PDAccessRightsList() {
		TABLENAME = "ACCESSRIGHTSLIST";
		TABLENAME_ID = "ACCESSRIGHTSLIST_ID";
		TABLE_FIELDS = FIELDS;
		// getParams is given 8, one placeholder for each FIELDS column, and that count must stay
		// equal to the number of columns.
		CREATE = "insert into ACCESSRIGHTSLIST (" + FIELDS + ") values (" + getParams(8) + ")";
		// The key appears twice, set at position 1 and matched at position 9, and store binds the
		// same id to both, so an update never changes the key.
		STORE = "update ACCESSRIGHTSLIST set ACCESSRIGHTSLIST_ID = ?, CODE = ?, DESCRIPTION = ?, DIALOG_ID = ?, CONTROLNAME = ?, ACCESSLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACCESSRIGHTSLIST_ID = ?";
		LOAD = "select " + FIELDS + " from ACCESSRIGHTSLIST where ACCESSRIGHTSLIST_ID = ?";
		REMOVE = "delete from ACCESSRIGHTSLIST where ACCESSRIGHTSLIST_ID = ?";
	}

	protected void readRow(ResultSet rs, AccessRightsList obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		// getLong returns 0 for SQL NULL, so wasNull right after it is what tells a missing dialog
		// from id 0; only a non-null id yields a Dialogs holding that id.
		long dialogID = rs.getLong(4);
		obj.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		obj.setControlName(rs.getString(5));
		obj.setAccessLevel(rs.getInt(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Binds positions 2 to 8, which CREATE and STORE share because both list the columns in the
	 * same order; position 1 and the STORE key at 9 are left to the caller. The audit user and
	 * time come from the arguments, not from the object.
	 */
	private void bindValues(PreparedStatement stmt, AccessRightsList obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		// A missing dialog is written as SQL NULL typed NUMERIC rather than as 0.
		if (obj.getDialog() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getDialog().getID());
		}
		stmt.setString(5, obj.getControlName());
		stmt.setInt(6, obj.getAccessLevel());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AccessRightsList obj, long sysUserID) throws Exception {
		// The id comes from getTableNextID, so any id already set on obj is ignored and then
		// replaced.
		long id = getTableNextID(conn, "ACCESSRIGHTSLIST");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// The object takes the id, user and time only after execute returned, so a failed insert
		// leaves it unchanged.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AccessRightsList obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(9, obj.getID());
		// An update count of 0 means no row has this id; it is raised as an SQLException with
		// NO_DATA_FOUND as the vendor code, before the object's user and timestamp are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AccessRightsList obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result raises the same NO_DATA_FOUND error as store; the finally closes the
			// result set either way, while the statement stays with the caller.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * Selects all FIELDS with an optional where fragment and binds each param with setObject to
	 * the next placeholder, counting from 1. For example, where "CODE = ?" with one param gives
	 * "... from ACCESSRIGHTSLIST where CODE = ? order by ACCESSRIGHTSLIST_ID" with that param at
	 * position 1. A null where returns every row.
	 */
	protected ArrayList<AccessRightsList> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AccessRightsList> result = new ArrayList<AccessRightsList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from ACCESSRIGHTSLIST" + (where == null ? "" : " where " + where) + " order by ACCESSRIGHTSLIST_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AccessRightsList obj = new AccessRightsList();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// If handle returns instead of throwing, the method returns the rows read so far.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs an update text given by the caller with positional params and returns the affected row
	 * count, or 0 if the handler returns after an SQLException.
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
	 * Closes the result set before the statement and skips null arguments; a close failure is only
	 * logged, never thrown.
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
		// Lower-casing makes the match case-insensitive, so "ControlName" maps to CONTROLNAME; any
		// name not listed, including the id and audit fields, gives null.
		switch (property.toLowerCase()) {
			case "code":
				return "CODE";
			case "description":
				return "DESCRIPTION";
			case "dialog":
				return "DIALOG_ID";
			case "controlname":
				return "CONTROLNAME";
			case "accesslevel":
				return "ACCESSLEVEL";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AccessRightsList> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AccessRightsList> result = new ArrayList<AccessRightsList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ACCESSRIGHTSLIST";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by ACCESSRIGHTSLIST_ID");
			// Variables are bound only when a where clause was added, because the bare select has
			// no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AccessRightsList obj = new AccessRightsList();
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
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
		// Removes the USERACCESSRIGHTSLIST rows whose ACCESSRIGHTSLIST_ID is this id, so no user
		// assignment is left pointing at the removed entry.
		removeRecords(trans, "USERACCESSRIGHTSLIST", "ACCESSRIGHTSLIST_ID", Long.valueOf(id));
	}

	@Override
	public ArrayList<GeneralAccessRightsList> getAllForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException {
		ArrayList<GeneralAccessRightsList> result = new ArrayList<GeneralAccessRightsList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins user assignments to SYSTEMUSER to keep only users of the given USERGROUP_ID.
			// Rows come back ordered by user and then by list id, each as a
			// GeneralAccessRightsList holding its own row id, the user id and the list id.
			stmt = trans.getConnection().prepareStatement("select u.USERACCESSRIGHTSLIST_ID, u.SYSUSER_ID, u.ACCESSRIGHTSLIST_ID from USERACCESSRIGHTSLIST u, SYSTEMUSER s"
					+ " where u.SYSUSER_ID = s.SYSTEMUSER_ID and s.USERGROUP_ID = ? order by u.SYSUSER_ID, u.ACCESSRIGHTSLIST_ID");
			stmt.setLong(1, userGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralAccessRightsList row = new GeneralAccessRightsList(rs.getLong(1));
				row.setSysUserID(rs.getLong(2));
				row.setAccessRightsListID(rs.getLong(3));
				result.add(row);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}
}
