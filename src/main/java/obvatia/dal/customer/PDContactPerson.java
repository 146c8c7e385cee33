/*
 * Maps contact persons between the CONTACTPERSON table and ContactPerson objects. The constructor
 * fills the inherited SQL strings. create, store and loadInfo bind or read parameters in exactly
 * those strings' column order: bindFields is shared by insert and update, and read by every query.
 * Two extra lookups list a customer's contact persons by number and fetch the one with the highest
 * number. Flags are stored as "Y"/"N", and every write stamps the given system user and the
 * current time.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDContactPerson extends PersistenceDelegate<ContactPerson> implements IPDContactPerson {

	/**
	 * This column order fixes the positions used by bindFields and read, and the twelve
	 * placeholders of CREATE, so any change here has to be made in all three.
	 */
	private static final String FIELDS = "CONTACTPERSON_ID,CUSTOMER_ID,CONTACTPERSONNUMBER,NAME,PHONE,MOBILEPHONE,EMAIL,CONTACTPERSONFUNCTION_ID,INVOICECONTACTPERSON,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";
	private static final String BY_CUSTOMER = "select " + FIELDS + " from CONTACTPERSON where CUSTOMER_ID = ? order by CONTACTPERSONNUMBER";
	/**
	 * The customer ID appears twice, once in the outer filter and once in the max subquery, so it
	 * is bound to both parameters.
	 */
	private static final String LAST_OF_CUSTOMER = "select " + FIELDS + " from CONTACTPERSON where CUSTOMER_ID = ? and CONTACTPERSONNUMBER = (select max(CONTACTPERSONNUMBER) from CONTACTPERSON where CUSTOMER_ID = ?)";

	public PDContactPerson() {
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTACTPERSON where CONTACTPERSON_ID = ?";
		CREATE = "insert into CONTACTPERSON (" + FIELDS + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
		STORE = "update CONTACTPERSON set CUSTOMER_ID = ?, CONTACTPERSONNUMBER = ?, NAME = ?, PHONE = ?, MOBILEPHONE = ?, EMAIL = ?, CONTACTPERSONFUNCTION_ID = ?, INVOICECONTACTPERSON = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?";
		REMOVE = "delete from CONTACTPERSON where CONTACTPERSON_ID = ?";
	}

	/**
	 * Binds the eleven columns after the key, starting at idx, and returns the next free index.
	 * From 2 for the insert it returns 13; from 1 for the update it returns 12, where the key
	 * goes. A missing customer, or a function that is null or has ID 0, is written as NULL. The
	 * timestamp is the current time, not the object's own.
	 */
	private int bindFields(PreparedStatement stmt, ContactPerson obj, long sysUserID, int idx) throws SQLException {
		if (obj.getCustomer() != null) {
			stmt.setLong(idx++, obj.getCustomer().getID());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setInt(idx++, obj.getContactPersonNumber());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getPhone());
		stmt.setString(idx++, obj.getMobilePhone());
		stmt.setString(idx++, obj.getEMail());
		if (obj.getContactPersonFunction() != null && obj.getContactPersonFunction().getID() != 0) {
			stmt.setLong(idx++, obj.getContactPersonFunction().getID());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setString(idx++, obj.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Reads in FIELDS order. getLong returns 0 for SQL NULL, so a row written without customer or
	 * function yields a Customer and a ContactPersonFunction with ID 0 rather than null.
	 */
	private void read(ResultSet rs, ContactPerson cp) throws SQLException {
		cp.setID(rs.getLong(1));
		cp.setCustomer(new Customer(rs.getLong(2)));
		cp.setContactPersonNumber(rs.getInt(3));
		cp.setName(rs.getString(4));
		cp.setPhone(rs.getString(5));
		cp.setMobilePhone(rs.getString(6));
		cp.setEMail(rs.getString(7));
		cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(8)));
		cp.setInvoiceContactPerson("Y".equals(rs.getString(9)));
		cp.setActive("Y".equals(rs.getString(10)));
		cp.setSystemUserID(rs.getLong(11));
		cp.setTimestamp(rs.getTimestamp(12));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ContactPerson obj, long sysUserID) throws Exception {
		// The new key goes only into the insert and the return value; obj keeps the ID it had.
		long id = getTableNextID(conn, "CONTACTPERSON");
		stmt.setLong(1, id);
		bindFields(stmt, obj, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, ContactPerson obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, obj, sysUserID, 1);
		stmt.setLong(idx, obj.getID());
		// An unknown key updates no row and is reported as an SQLException carrying NO_DATA_FOUND
		// as its vendor code.
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ContactPerson obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	public ArrayList<ContactPerson> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Rows come ordered by contact person number, and an unknown customer gives an empty list.
	 * Errors go to ExceptionHandlerServer.handle; if it returns, the list built so far is
	 * returned.
	 */
	public ArrayList getContactPersons(Transaction trans, long customerID) throws ServerArchipelException {
		ArrayList<ContactPerson> list = new ArrayList<ContactPerson>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(BY_CUSTOMER)) {
			stmt.setLong(1, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ContactPerson cp = new ContactPerson();
					read(rs, cp);
					list.add(cp);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Returns null when the customer has no contact persons. If several rows share the highest
	 * number, only the first row of the query is used.
	 */
	public ContactPerson getLastContactPersonForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(LAST_OF_CUSTOMER)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, customerID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					ContactPerson cp = new ContactPerson();
					read(rs, cp);
					return cp;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
}
