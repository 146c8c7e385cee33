/*
 * Maintains BUSINESSUNITSPERUSERGROUP, which assigns business units to user groups. Single-row
 * create, store and loadInfo bind the constructor's SQL, and readRow maps FIELDS order onto the
 * object. loadAll, getAllBusinessUnitIdsForUserGroup and getNrOfBUPerUserGroup read through select
 * with a USERGROUP_ID filter, while storeAll and remove delete through removeRecords. storeAll
 * swaps a group's whole set by deleting it and then creating each given item through createInfo,
 * and both steps run in the caller's transaction.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnitPerUserGroup extends PersistenceDelegate<BusinessUnitPerUserGroup> implements IPDBusinessUnitPerUserGroup {

	/**
	 * There are five columns, and readRow's indexes and CREATE's getParams(5) depend on this
	 * order.
	 */
	private static final String FIELDS = "BUSINESSUNITSPERUSERGROUP_ID, USERGROUP_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDBusinessUnitPerUserGroup() {
		TABLENAME = "BUSINESSUNITSPERUSERGROUP";
		TABLENAME_ID = "BUSINESSUNITSPERUSERGROUP_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into BUSINESSUNITSPERUSERGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		// The key is set at position 1 and matched at position 6, and store binds the same id to
		// both.
		STORE = "update BUSINESSUNITSPERUSERGROUP set BUSINESSUNITSPERUSERGROUP_ID = ?, USERGROUP_ID = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITSPERUSERGROUP_ID = ?";
		LOAD = "select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
		REMOVE = "delete from BUSINESSUNITSPERUSERGROUP where BUSINESSUNITSPERUSERGROUP_ID = ?";
	}

	protected void readRow(ResultSet rs, BusinessUnitPerUserGroup obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setUserGroupID(rs.getLong(2));
		// wasNull after getLong tells a NULL business unit from id 0; a NULL leaves the business
		// unit null.
		long businessUnitID = rs.getLong(3);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Fills positions 2 to 5 for CREATE and STORE, writing a missing business unit as SQL NULL
	 * typed NUMERIC.
	 */
	private void bindValues(PreparedStatement stmt, BusinessUnitPerUserGroup obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getUserGroupID());
		if (obj.getBusinessUnit() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getBusinessUnit().getID());
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, BusinessUnitPerUserGroup obj, long sysUserID) throws Exception {
		// The generated id is set on the object only after the insert has run.
		long id = getTableNextID(conn, "BUSINESSUNITSPERUSERGROUP");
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
	public void store(Connection conn, PreparedStatement stmt, BusinessUnitPerUserGroup obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// An update count of 0 is raised as NO_DATA_FOUND, and the audit fields on the object stay
		// unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, BusinessUnitPerUserGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result becomes a NO_DATA_FOUND SQLException, and the result set is closed
			// in the finally.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<BusinessUnitPerUserGroup> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<BusinessUnitPerUserGroup> result = new ArrayList<BusinessUnitPerUserGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Params bind to the placeholders in order from 1, so "USERGROUP_ID = ?" takes the
			// group id at position 1; a null where returns all rows.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP" + (where == null ? "" : " where " + where) + " order by BUSINESSUNITSPERUSERGROUP_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitPerUserGroup obj = new BusinessUnitPerUserGroup();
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
	 * Closes the result set before the statement, skips nulls, and only logs a close failure.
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
		// Matching ignores case, so "UserGroupID" maps to USERGROUP_ID; unlisted names give null.
		switch (property.toLowerCase()) {
			case "usergroupid":
				return "USERGROUP_ID";
			case "businessunit":
				return "BUSINESSUNIT_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<BusinessUnitPerUserGroup> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<BusinessUnitPerUserGroup> result = new ArrayList<BusinessUnitPerUserGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from BUSINESSUNITSPERUSERGROUP";
			// A where clause is added, and its variables bound, only when getSQLWhere returns one.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by BUSINESSUNITSPERUSERGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitPerUserGroup obj = new BusinessUnitPerUserGroup();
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
	public ArrayList loadAll(Transaction trans, long userGroupID) throws ServerArchipelException {
		// Returns the group's rows, ordered by id, as a raw ArrayList of BusinessUnitPerUserGroup.
		return select(trans, "USERGROUP_ID = ?", Long.valueOf(userGroupID));
	}

	/**
	 * Replaces the business units of the user group with the given list.
	 */
	@Override
	public void storeAll(Transaction trans, long userGroupID, ArrayList businessUnitsPerUserGroup) throws ServerArchipelException {
		// The delete runs first and unconditionally, so a null or empty list leaves the group with
		// no business units.
		removeRecords(trans, TABLENAME, "USERGROUP_ID", Long.valueOf(userGroupID));
		if (businessUnitsPerUserGroup == null) {
			return;
		}
		for (Object o : businessUnitsPerUserGroup) {
			// Each element must be a BusinessUnitPerUserGroup or the cast fails. Its group id is
			// overwritten with userGroupID before createInfo inserts it.
			BusinessUnitPerUserGroup item = (BusinessUnitPerUserGroup) o;
			item.setUserGroupID(userGroupID);
			createInfo(trans, item);
		}
	}

	@Override
	public ArrayList<Long> getAllBusinessUnitIdsForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (BusinessUnitPerUserGroup item : select(trans, "USERGROUP_ID = ?", Long.valueOf(userGroupID))) {
			// Rows with a NULL business unit are skipped, so this list can be shorter than the
			// count from getNrOfBUPerUserGroup.
			if (item.getBusinessUnit() != null) {
				ids.add(Long.valueOf(item.getBusinessUnit().getID()));
			}
		}
		return ids;
	}

	@Override
	public int getNrOfBUPerUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException {
		// Counts by loading and mapping every row of the group rather than by a count query, so
		// three rows give 3.
		return select(trans, "USERGROUP_ID = ?", Long.valueOf(userGroupID)).size();
	}

	@Override
	public void remove(Transaction trans, long userGroupID, long businessUnitID) throws ServerArchipelException {
		// Passes two column and value pairs to removeRecords, limiting the delete to this business
		// unit within this group.
		removeRecords(trans, TABLENAME, "USERGROUP_ID", Long.valueOf(userGroupID), "BUSINESSUNIT_ID", Long.valueOf(businessUnitID));
	}
}
