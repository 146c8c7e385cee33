/*
 * Maps Contact records to the CONTACT table and offers counts and lookups over them. readRow and
 * bindValues mirror each other over the 29 columns of FIELDS. Each nullable foreign key becomes
 * either an ID-only object or SQL NULL, and the route-list flag is stored as "Y" or "N". create,
 * store and loadInfo run the inherited CREATE, STORE and LOAD statements. select, getCollection
 * and getContacts build list queries, and getCountersPendingContacts returns three status counts
 * from one statement.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDContact extends PersistenceDelegate<Contact> implements IPDContact {
	/**
	 * Takes a customer link ID and yields contact IDs in CALLNUMBER order; getContacts then loads
	 * each one.
	 */
	private static final String CONTACTS_OF_CUSTOMER = "select CONTACT_ID from CONTACT where CUSTOMER_LINK_ID = ? order by CALLNUMBER";
	/**
	 * Repoints every contact from one contact person to another, for
	 * updateContactForReplacedPerson.
	 */
	private static final String REPLACE_CONTACTPERSON = "update CONTACT set CONTACTPERSON_ID = ? where CONTACTPERSON_ID = ?";


	/**
	 * Order fixes readRow's column indexes and bindValues' parameter positions; STORE lists the
	 * same columns and adds CONTACT_ID as parameter 30.
	 */
	private static final String FIELDS = "CONTACT_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, CALLNUMBER, CONTACTCATEGORY_ID, CONTACTCAUSE_ID, CONTACTRESOLUTION_ID, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTNOTES, FOLLOWUPNOTES, NEWDATE, INPROGRESSDATE, CLOSEDATE, FOLLOWUPDATE, CREATEDBYUSER_ID, CREATEDBYUSERNAME, FOLLOWUPBYUSER_ID, FOLLOWUPBYUSERNAME, INPROGRESSBYUSER_ID, INPROGRESSBYUSERNAME, CLOSEDBYUSER_ID, CLOSEDBYUSERNAME, STATUS, PRIORITY, SHOWONROUTELIST, STOP_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDContact() {
		TABLENAME = "CONTACT";
		TABLENAME_ID = "CONTACT_ID";
		TABLE_FIELDS = FIELDS;
		// getParams is given 29, one per column in FIELDS.
		CREATE = "insert into CONTACT (" + FIELDS + ") values (" + getParams(29) + ")";
		STORE = "update CONTACT set CONTACT_ID = ?, BUSINESSUNIT_ID = ?, CUSTOMER_LINK_ID = ?, CALLNUMBER = ?, CONTACTCATEGORY_ID = ?, CONTACTCAUSE_ID = ?, CONTACTRESOLUTION_ID = ?, CONTACTPERSON_ID = ?, CONTACTPERSONNAME = ?, CONTACTNOTES = ?, FOLLOWUPNOTES = ?, NEWDATE = ?, INPROGRESSDATE = ?, CLOSEDATE = ?, FOLLOWUPDATE = ?, CREATEDBYUSER_ID = ?, CREATEDBYUSERNAME = ?, FOLLOWUPBYUSER_ID = ?, FOLLOWUPBYUSERNAME = ?, INPROGRESSBYUSER_ID = ?, INPROGRESSBYUSERNAME = ?, CLOSEDBYUSER_ID = ?, CLOSEDBYUSERNAME = ?, STATUS = ?, PRIORITY = ?, SHOWONROUTELIST = ?, STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACT_ID = ?";
		LOAD = "select " + FIELDS + " from CONTACT where CONTACT_ID = ?";
		REMOVE = "delete from CONTACT where CONTACT_ID = ?";
	}

	protected void readRow(ResultSet rs, Contact obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong returns 0 on NULL, so wasNull must be checked right after each key read and
		// before the next one. A NULL becomes a null reference; any other value becomes an object
		// holding only the ID.
		long businessUnitID = rs.getLong(2);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long customerLinkID = rs.getLong(3);
		obj.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		obj.setCallNumber(rs.getLong(4));
		long contactCategoryID = rs.getLong(5);
		obj.setContactCategory(rs.wasNull() ? null : new ContactCategory(contactCategoryID));
		long contactCauseID = rs.getLong(6);
		obj.setContactCause(rs.wasNull() ? null : new ContactCause(contactCauseID));
		long contactResolutionID = rs.getLong(7);
		obj.setContactResolution(rs.wasNull() ? null : new ContactResolution(contactResolutionID));
		long contactPersonID = rs.getLong(8);
		obj.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		obj.setContactPersonName(rs.getString(9));
		obj.setContactNotes(rs.getString(10));
		obj.setFollowUpNotes(rs.getString(11));
		obj.setNewDate(rs.getDate(12));
		obj.setInprogressDate(rs.getDate(13));
		obj.setCloseDate(rs.getDate(14));
		// Column 15 keeps the time of day via getTimestamp, while columns 12 to 14 are read as
		// dates.
		obj.setFollowUpdate(rs.getTimestamp(15));
		long createdByUserID = rs.getLong(16);
		obj.setCreatedByUser(rs.wasNull() ? null : new SysUserProfile(createdByUserID));
		obj.setCreatedByUserName(rs.getString(17));
		long followUpByUserID = rs.getLong(18);
		obj.setFollowUpByUser(rs.wasNull() ? null : new SysUserProfile(followUpByUserID));
		obj.setFollowUpByUserName(rs.getString(19));
		long inProgressByUserID = rs.getLong(20);
		obj.setInProgressByUser(rs.wasNull() ? null : new SysUserProfile(inProgressByUserID));
		obj.setInProgressByUserName(rs.getString(21));
		long closedByUserID = rs.getLong(22);
		obj.setClosedByUser(rs.wasNull() ? null : new SysUserProfile(closedByUserID));
		obj.setClosedByUserName(rs.getString(23));
		obj.setStatus(rs.getInt(24));
		obj.setPriority(rs.getInt(25));
		// Only the exact string "Y" reads as true; "N", NULL or anything else reads as false.
		obj.setShowOnRouteList("Y".equals(rs.getString(26)));
		long stopID = rs.getLong(27);
		obj.setStop(rs.wasNull() ? null : new Stop(stopID));
		obj.setSystemUserID(rs.getLong(28));
		obj.setTimestamp(rs.getTimestamp(29));
	}

	private void bindValues(PreparedStatement stmt, Contact obj, long sysUserID, Timestamp now) throws SQLException {
		// A null reference is written as SQL NULL typed NUMERIC, otherwise its ID is bound,
		// matching readRow's wasNull checks so nulls survive a round trip.
		if (obj.getBusinessUnit() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getBusinessUnit().getID());
		}
		if (obj.getCustomerLink() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getCustomerLink().getID());
		}
		stmt.setLong(4, obj.getCallNumber());
		if (obj.getContactCategory() == null) {
			stmt.setNull(5, Types.NUMERIC);
		} else {
			stmt.setLong(5, obj.getContactCategory().getID());
		}
		if (obj.getContactCause() == null) {
			stmt.setNull(6, Types.NUMERIC);
		} else {
			stmt.setLong(6, obj.getContactCause().getID());
		}
		if (obj.getContactResolution() == null) {
			stmt.setNull(7, Types.NUMERIC);
		} else {
			stmt.setLong(7, obj.getContactResolution().getID());
		}
		if (obj.getContactPerson() == null) {
			stmt.setNull(8, Types.NUMERIC);
		} else {
			stmt.setLong(8, obj.getContactPerson().getID());
		}
		stmt.setString(9, obj.getContactPersonName());
		stmt.setString(10, obj.getContactNotes());
		stmt.setString(11, obj.getFollowUpNotes());
		stmt.setDate(12, obj.getNewDate());
		stmt.setDate(13, obj.getInprogressDate());
		stmt.setDate(14, obj.getCloseDate());
		stmt.setTimestamp(15, obj.getFollowUpdate());
		if (obj.getCreatedByUser() == null) {
			stmt.setNull(16, Types.NUMERIC);
		} else {
			stmt.setLong(16, obj.getCreatedByUser().getID());
		}
		stmt.setString(17, obj.getCreatedByUserName());
		if (obj.getFollowUpByUser() == null) {
			stmt.setNull(18, Types.NUMERIC);
		} else {
			stmt.setLong(18, obj.getFollowUpByUser().getID());
		}
		stmt.setString(19, obj.getFollowUpByUserName());
		if (obj.getInProgressByUser() == null) {
			stmt.setNull(20, Types.NUMERIC);
		} else {
			stmt.setLong(20, obj.getInProgressByUser().getID());
		}
		stmt.setString(21, obj.getInProgressByUserName());
		if (obj.getClosedByUser() == null) {
			stmt.setNull(22, Types.NUMERIC);
		} else {
			stmt.setLong(22, obj.getClosedByUser().getID());
		}
		stmt.setString(23, obj.getClosedByUserName());
		stmt.setInt(24, obj.getStatus());
		stmt.setInt(25, obj.getPriority());
		// "Y" or "N" are written, the pair that readRow turns back into a boolean.
		stmt.setString(26, obj.isShowOnRouteList() ? "Y" : "N");
		if (obj.getStop() == null) {
			stmt.setNull(27, Types.NUMERIC);
		} else {
			stmt.setLong(27, obj.getStop().getID());
		}
		// The audit columns take the caller's user ID and time, not obj's current values.
		stmt.setLong(28, sysUserID);
		stmt.setTimestamp(29, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Contact obj, long sysUserID) throws Exception {
		// The key is fetched before binding; obj receives its ID, user and time only after the
		// insert runs.
		long id = getTableNextID(conn, "CONTACT");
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
	public void store(Connection conn, PreparedStatement stmt, Contact obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Parameter 30 is the CONTACT_ID in STORE's where clause; parameter 1 rewrites the key
		// with the same value.
		stmt.setLong(30, obj.getID());
		// If no row matches, NO_DATA_FOUND is raised as the vendor code and obj's audit fields
		// stay untouched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Contact obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing ID is reported as NO_DATA_FOUND; the result set closes on both paths.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * where is a raw fragment without the keyword, or null for every row; params bind to its
	 * placeholders from index 1, and results sort by CONTACT_ID. If the handler returns after an
	 * SQLException, the rows read so far are returned.
	 */
	protected ArrayList<Contact> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Contact> result = new ArrayList<Contact>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from CONTACT" + (where == null ? "" : " where " + where) + " order by CONTACT_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Contact obj = new Contact();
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
	 * Tolerates nulls left by a failed prepare or execute, and closes the result set before its
	 * statement; close errors are only logged.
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
		// Reference property names map case-insensitively to their key columns; plain columns such
		// as STATUS have no entry and give null, as does null.
		switch (property.toLowerCase()) {
			case "businessunit":
				return "BUSINESSUNIT_ID";
			case "customerlink":
				return "CUSTOMER_LINK_ID";
			case "contactcategory":
				return "CONTACTCATEGORY_ID";
			case "contactcause":
				return "CONTACTCAUSE_ID";
			case "contactresolution":
				return "CONTACTRESOLUTION_ID";
			case "contactperson":
				return "CONTACTPERSON_ID";
			case "createdbyuser":
				return "CREATEDBYUSER_ID";
			case "followupbyuser":
				return "FOLLOWUPBYUSER_ID";
			case "inprogressbyuser":
				return "INPROGRESSBYUSER_ID";
			case "closedbyuser":
				return "CLOSEDBYUSER_ID";
			case "stop":
				return "STOP_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Contact> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Contact> result = new ArrayList<Contact>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from CONTACT";
			String sqlWhere = getSQLWhere(sc);
			// With no clause from getSQLWhere, no criteria are bound and every contact is returned
			// in ID order.
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by CONTACT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Contact obj = new Contact();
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
	public ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(trans, sc);
	}

	/**
	 * Open contacts: element 0 the new ones (status 1), element 1 those in progress (status 2),
	 * element 2 the open ones whose follow-up date has passed.
	 */
	@Override
	public ArrayList getCountersPendingContacts(Transaction trans) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// DUAL yields one row of three scalar subqueries, so all counts come from a single
			// statement. A contact with status 1 or 2 and a past follow-up date is counted both
			// under its status and in the third value. Example: statuses 1, 1, 2 with one past
			// follow-up give [2, 1, 1].
			stmt = trans.getConnection().prepareStatement("select "
					+ "(select count(*) from CONTACT where STATUS = 1), "
					+ "(select count(*) from CONTACT where STATUS = 2), "
					+ "(select count(*) from CONTACT where STATUS in (1, 2) and FOLLOWUPDATE < ?) from DUAL");
			// The cutoff is the application server's clock; a NULL FOLLOWUPDATE never satisfies
			// the comparison.
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			// If no row comes back, or the handler returns after an error, the list is empty
			// rather than holding three values.
			if (rs.next()) {
				result.add(Long.valueOf(rs.getLong(1)));
				result.add(Long.valueOf(rs.getLong(2)));
				result.add(Long.valueOf(rs.getLong(3)));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean hasSystemUserConnectedContacts(Transaction trans, long systemUserID) throws ServerArchipelException {
		Long id = Long.valueOf(systemUserID);
		// One ID fills all four placeholders, so a user counts as connected through any of the
		// four user columns. Full rows are read only to test for emptiness.
		return !select(trans, "CREATEDBYUSER_ID = ? or FOLLOWUPBYUSER_ID = ? or INPROGRESSBYUSER_ID = ? or CLOSEDBYUSER_ID = ?", id, id, id, id).isEmpty();
	}

	public ArrayList<Contact> getContacts(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<Contact> list = new ArrayList<Contact>();
		// The argument is bound to CUSTOMER_LINK_ID. IDs are gathered first, and each contact is
		// loaded through the inherited load after the ID result set closes, so the list keeps
		// CALLNUMBER order.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(CONTACTS_OF_CUSTOMER)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					list.add(new Contact(rs.getLong(1)));
				}
			}
			for (Contact o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public void updateContactForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(REPLACE_CONTACTPERSON)) {
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, oldContactPersonID);
			// Matching no row is not an error; the update count is ignored.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
