/*
 * Maps USERGROUPPERUSERDEFINEDRPT rows, each linking a user-defined report to a user group, for
 * the shared persistence base class. Single rows go through create, store and loadInfo, which use
 * bindValues and readRow in the same way as the other delegates. storeAll replaces all links of
 * one report: it deletes them with execute, then inserts each given row through the base-class
 * create. remove deletes one report/group pair and reports NO_DATA_FOUND when nothing matched.
 * Both links are nullable numbers, read back as null references.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDUserGroupPerUserDefinedRpt extends PersistenceDelegate<UserGroupPerUserDefinedRpt> implements IPDUserGroupPerUserDefinedRpt {

	/**
	 * Positions 1–5 in this list are the parameter and column indexes used by readRow, bindValues
	 * and CREATE.
	 */
	private static final String FIELDS = "USERGROUPPERUSERDEFINEDRPT_ID, USERDEFINEDREPORT_ID, USERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserGroupPerUserDefinedRpt() {
		TABLENAME = "USERGROUPPERUSERDEFINEDRPT";
		TABLENAME_ID = "USERGROUPPERUSERDEFINEDRPT_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into USERGROUPPERUSERDEFINEDRPT (" + FIELDS + ") values (" + getParams(5) + ")";
		// Parameter 6 is the key in the where clause; store binds it after bindValues.
		STORE = "update USERGROUPPERUSERDEFINEDRPT set USERGROUPPERUSERDEFINEDRPT_ID = ?, USERDEFINEDREPORT_ID = ?, USERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUPPERUSERDEFINEDRPT_ID = ?";
		LOAD = "select " + FIELDS + " from USERGROUPPERUSERDEFINEDRPT where USERGROUPPERUSERDEFINEDRPT_ID = ?";
		REMOVE = "delete from USERGROUPPERUSERDEFINEDRPT where USERGROUPPERUSERDEFINEDRPT_ID = ?";
	}

	protected void readRow(ResultSet rs, UserGroupPerUserDefinedRpt obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// Each getLong is followed at once by wasNull, because a NULL link reads as 0 and wasNull
		// refers only to the last column read.
		long userDefinedReportID = rs.getLong(2);
		obj.setUserDefinedReport(rs.wasNull() ? null : new UserDefinedReport(userDefinedReportID));
		long userGroupID = rs.getLong(3);
		obj.setUserGroup(rs.wasNull() ? null : new UserGroup(userGroupID));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Binds parameters 2–5. The two links are written as NUMERIC NULL when absent; the key is left
	 * to the caller.
	 */
	private void bindValues(PreparedStatement stmt, UserGroupPerUserDefinedRpt obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getUserDefinedReport() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getUserDefinedReport().getID());
		}
		if (obj.getUserGroup() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getUserGroup().getID());
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UserGroupPerUserDefinedRpt obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID before the insert and is also the return value.
		long id = getTableNextID(conn, "USERGROUPPERUSERDEFINEDRPT");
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
	public void store(Connection conn, PreparedStatement stmt, UserGroupPerUserDefinedRpt obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// The key bound as parameter 1 is bound again here for the where clause; with no matching
		// row, NO_DATA_FOUND is thrown below.
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UserGroupPerUserDefinedRpt obj) throws Exception {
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

	protected ArrayList<UserGroupPerUserDefinedRpt> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<UserGroupPerUserDefinedRpt> result = new ArrayList<UserGroupPerUserDefinedRpt>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from USERGROUPPERUSERDEFINEDRPT" + (where == null ? "" : " where " + where) + " order by USERGROUPPERUSERDEFINEDRPT_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroupPerUserDefinedRpt obj = new UserGroupPerUserDefinedRpt();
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
	 * Returns the number of rows affected. An SQLException goes to ExceptionHandlerServer.handle,
	 * and 0 is returned if handle returns. The statement is closed in every case.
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
			// Only the two link properties map to columns; any other name, or null, gives null.
			case "userdefinedreport":
				return "USERDEFINEDREPORT_ID";
			case "usergroup":
				return "USERGROUP_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<UserGroupPerUserDefinedRpt> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UserGroupPerUserDefinedRpt> result = new ArrayList<UserGroupPerUserDefinedRpt>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from USERGROUPPERUSERDEFINEDRPT";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by USERGROUPPERUSERDEFINEDRPT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroupPerUserDefinedRpt obj = new UserGroupPerUserDefinedRpt();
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
	public ArrayList loadAll(Transaction trans, long userDefinedReportID) throws ServerArchipelException {
		// Returns every group link of the report, ordered by link ID.
		return select(trans, "USERDEFINEDREPORT_ID = ?", Long.valueOf(userDefinedReportID));
	}

	@Override
	public void storeAll(Transaction trans, long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport) throws ServerArchipelException {
		// The delete runs first and unconditionally. A null or empty list therefore leaves the
		// report with no group links at all.
		execute(trans, "delete from USERGROUPPERUSERDEFINEDRPT where USERDEFINEDREPORT_ID = ?", Long.valueOf(userDefinedReportID));
		if (allUserGroupPerUserDefinedReport == null) {
			return;
		}
		for (Object o : allUserGroupPerUserDefinedReport) {
			// The list is raw, so an element of another type throws ClassCastException after the
			// delete has already run.
			UserGroupPerUserDefinedRpt row = (UserGroupPerUserDefinedRpt) o;
			// Each row is pointed at this report whatever it held before, so every inserted link
			// belongs to userDefinedReportID.
			row.setUserDefinedReport(new UserDefinedReport(userDefinedReportID));
			// Each row gets a new key from create, even if it already had an ID, because the old
			// rows were just deleted.
			row.setID(create(trans, row));
		}
	}

	@Override
	public void remove(Transaction trans, long userDefinedReportID, long userGroupID) throws ServerArchipelException {
		// Zero rows deleted means the pair did not exist; that is reported as NO_DATA_FOUND
		// through handle.
		if (execute(trans, "delete from USERGROUPPERUSERDEFINEDRPT where USERDEFINEDREPORT_ID = ? and USERGROUP_ID = ?",
				Long.valueOf(userDefinedReportID), Long.valueOf(userGroupID)) == 0) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}
}
