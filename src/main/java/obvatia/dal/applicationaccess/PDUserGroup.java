/*
 * Maps rows of the USERGROUP table to and from UserGroup objects for the shared persistence base
 * class. The constructor sets the base-class SQL strings. create and store bind the same columns
 * through bindValues and differ only in how the key is bound. loadInfo, select and getCollection
 * all turn rows into objects through readRow. Flags are stored as "Y"/"N" text and the plant link
 * as a nullable number. After each write the object is given the system user and time that were
 * written, so it matches its row.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDUserGroup extends PersistenceDelegate<UserGroup> implements IPDUserGroup {

	/**
	 * The column order here fixes positions everywhere else: readRow reads columns 1–12 and
	 * CREATE, STORE and bindValues bind 1–12 in this same order. Adding or moving a column means
	 * changing all of them together.
	 */
	private static final String FIELDS = "USERGROUP_ID, PLANT_ID, CODE, DESCRIPTION, PASSWORDCOMPLEXITY, MINPASSWORDLENGTH, PASSWORDCHANGEALLOWED, MULTIPLELOGINALLOWED, SINGLETASK, ALLOWINVOICEDTILL, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserGroup() {
		TABLENAME = "USERGROUP";
		TABLENAME_ID = "USERGROUP_ID";
		TABLE_FIELDS = FIELDS;
		// The 12 passed to getParams must equal the number of columns in FIELDS, or the insert
		// fails.
		CREATE = "insert into USERGROUP (" + FIELDS + ") values (" + getParams(12) + ")";
		// STORE takes 13 parameters: 1–12 match CREATE, and 13 is the key in the where clause,
		// which store binds separately.
		STORE = "update USERGROUP set USERGROUP_ID = ?, PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, PASSWORDCOMPLEXITY = ?, MINPASSWORDLENGTH = ?, PASSWORDCHANGEALLOWED = ?, MULTIPLELOGINALLOWED = ?, SINGLETASK = ?, ALLOWINVOICEDTILL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUP_ID = ?";
		LOAD = "select " + FIELDS + " from USERGROUP where USERGROUP_ID = ?";
		REMOVE = "delete from USERGROUP where USERGROUP_ID = ?";
	}

	protected void readRow(ResultSet rs, UserGroup obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong returns 0 for SQL NULL, so wasNull must be checked right after this read to tell
		// a missing plant from plant ID 0; any read in between would change what wasNull reports.
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setCode(rs.getString(3));
		obj.setDescription(rs.getString(4));
		obj.setPasswordComplexity(rs.getInt(5));
		obj.setMinPasswordLength(rs.getInt(6));
		// Only an exact "Y" reads as true; NULL, "N" or a lowercase "y" all give false.
		obj.setPasswordChangeAllowed("Y".equals(rs.getString(7)));
		obj.setMultipleLoginAllowed("Y".equals(rs.getString(8)));
		obj.setSingleTask("Y".equals(rs.getString(9)));
		obj.setAllowInvoicedTill("Y".equals(rs.getString(10)));
		obj.setSystemUserID(rs.getLong(11));
		obj.setTimestamp(rs.getTimestamp(12));
	}

	/**
	 * Binds parameters 2–12, which CREATE and STORE share. Parameter 1 (the key) and STORE's
	 * parameter 13 are left to the caller. Columns 11 and 12 take the given user and time, not the
	 * values held on the object.
	 */
	private void bindValues(PreparedStatement stmt, UserGroup obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		stmt.setString(3, obj.getCode());
		stmt.setString(4, obj.getDescription());
		stmt.setInt(5, obj.getPasswordComplexity());
		stmt.setInt(6, obj.getMinPasswordLength());
		stmt.setString(7, obj.isPasswordChangeAllowed() ? "Y" : "N");
		stmt.setString(8, obj.isMultipleLoginAllowed() ? "Y" : "N");
		stmt.setString(9, obj.isSingleTask() ? "Y" : "N");
		stmt.setString(10, obj.isAllowInvoicedTill() ? "Y" : "N");
		stmt.setLong(11, sysUserID);
		stmt.setTimestamp(12, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
		// The key is fetched before the insert so it can be bound as parameter 1 and returned to
		// the caller.
		long id = getTableNextID(conn, "USERGROUP");
		// One timestamp is used for both the row and the object, so the object's timestamp equals
		// the stored one.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// The object is changed only after execute returns; if the insert throws, obj keeps its
		// old ID, user and timestamp.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(13, obj.getID());
		// A count of 0 means no row has this ID, for example because it was deleted. That case
		// becomes a NO_DATA_FOUND SQLException instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UserGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result raises NO_DATA_FOUND. Only the result set is closed here; the
			// statement belongs to the caller.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * where is a raw SQL fragment appended as is, and params are bound to placeholders 1, 2, … in
	 * the order given. An SQLException goes to ExceptionHandlerServer.handle; if handle returns,
	 * the rows read so far are returned.
	 */
	protected ArrayList<UserGroup> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<UserGroup> result = new ArrayList<UserGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from USERGROUP" + (where == null ? "" : " where " + where) + " order by USERGROUP_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroup obj = new UserGroup();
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
		// A null property gives null. Only "plant" maps to a column here; any other name also
		// gives null, unlike getDBColumnByPropertyName, which throws.
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "plant":
				return "PLANT_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<UserGroup> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UserGroup> result = new ArrayList<UserGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from USERGROUP";
			// A null where clause means there are no conditions, and then no bind variables are
			// set either.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by USERGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroup obj = new UserGroup();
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
	public ArrayList getUserGroupsForPlant(Transaction trans, long plantID) throws ServerArchipelException {
		// For example, plantID 7 runs "where PLANT_ID = ?" with 7 and returns that plant's groups
		// ordered by ID.
		return select(trans, "PLANT_ID = ?", Long.valueOf(plantID));
	}

	/**
	 * Whether the user group of the system user may change the invoiced-till date.
	 */
	@Override
	public boolean isUserGroupAllowInvoicedTill(Transaction trans, long systemUserID) throws ServerArchipelException {
		// The subquery looks up the user's group. An unknown user, or a user with no group, gives
		// an empty list and so false.
		ArrayList<UserGroup> groups = select(trans, "USERGROUP_ID = (select USERGROUP_ID from SYSTEMUSER where SYSTEMUSER_ID = ?)", Long.valueOf(systemUserID));
		return !groups.isEmpty() && groups.get(0).isAllowInvoicedTill();
	}

	/**
	 * Column of USERGROUP for a property of UserGroup (case-insensitive), e.g. "code" gives
	 * USERGROUP.CODE.
	 */
	public static String getDBColumnByPropertyName(String property) {
		// A null property throws NullPointerException from toLowerCase, and an unknown name throws
		// IllegalArgumentException. The column names returned are qualified with the table name.
		switch (property.toLowerCase()) {
			case "id":
				return "USERGROUP.USERGROUP_ID";
			case "plant":
				return "USERGROUP.PLANT_ID";
			case "code":
				return "USERGROUP.CODE";
			case "description":
				return "USERGROUP.DESCRIPTION";
			case "passwordcomplexity":
				return "USERGROUP.PASSWORDCOMPLEXITY";
			case "minpasswordlength":
				return "USERGROUP.MINPASSWORDLENGTH";
			case "passwordchangeallowed":
				return "USERGROUP.PASSWORDCHANGEALLOWED";
			case "multipleloginallowed":
				return "USERGROUP.MULTIPLELOGINALLOWED";
			case "singletask":
				return "USERGROUP.SINGLETASK";
			case "allowinvoicedtill":
				return "USERGROUP.ALLOWINVOICEDTILL";
			default:
				throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
