/*
 * Loads and updates CLIENT rows and answers lookups of a client's department, delivery point,
 * distribution point and sorting text. CLIENTTYPE picks the subclass: 1 builds a ClientResident,
 * any other value a ClientPrivatePerson. Only residents read or write the room and the deceased
 * date. Rows are read by position in FIELDS order, which LOAD, getClientByID and
 * getCollectionForCombo share. The customer and the billing info come from the IPDCustomer and
 * IPDClientBillingInfo delegates. getCollection throws, so lists go through getCollectionForCombo.
 */
package obvatia.dal.pwb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the clients of residential customers (CLIENT): residents (CLIENTTYPE 1), who live in a department and
 * room of the customer, and private persons (CLIENTTYPE 2).
 */
@Repository
public class PDClient extends PersistenceDelegate<Client> implements IPDClient {

	/**
	 * Compared with CLIENTTYPE, which is column 3 of FIELDS.
	 */
	public static final int RESIDENT = 1;

	/**
	 * Positions 1 to 12 of this list are the indexes used by read and newClient.
	 */
	private static final String FIELDS = "CLIENT_ID, CUSTOMER_ID, CLIENTTYPE, CLIENTNUMBER, NAME, PRESORTNUMBER, DEPARTMENTROOM, "
			+ "DECEASEDDATE, FLAG_ID, FLAGSTARTDATE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * getClientByID needs this delegate, and loadClientExtraInfoForInvoicing needs the next one;
	 * each must be non-null before its method runs.
	 */
	private IPDCustomer pdCustomer;
	private IPDClientBillingInfo pdClientBillingInfo;

	public PDClient() {
		TABLENAME = "CLIENT";
		TABLENAME_ID = "CLIENT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLIENT where CLIENT_ID = ?";
		// store changes only these columns; customer, client type and client number are never
		// updated here.
		STORE = "update CLIENT set NAME = ?, PRESORTNUMBER = ?, DEPARTMENTROOM = ?, DECEASEDDATE = ?, FLAG_ID = ?, FLAGSTARTDATE = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENT where CLIENT_ID = ? for update";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Client obj) throws Exception {
		// Fills the object the caller passes in, so its subtype stays the caller's: a
		// ClientPrivatePerson never gets room fields, even for a resident row.
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Type 1 gives a resident; 2 and any other value give a private person, both created with the
	 * row's CLIENT_ID.
	 */
	private static Client newClient(ResultSet rs) throws SQLException {
		return rs.getInt(3) == RESIDENT ? new ClientResident(rs.getLong(1)) : new ClientPrivatePerson(rs.getLong(1));
	}

	private static void read(ResultSet rs, Client c) throws SQLException {
		// The customer is a stub holding only its ID; getClientByID later replaces it with minimal
		// info.
		c.setCustomer(new Customer(rs.getLong(2)));
		c.setClientNumber(rs.getLong(4));
		c.setName(rs.getString(5));
		c.setPresortNumber(rs.getInt(6));
		if (c instanceof ClientResident) {
			((ClientResident) c).setDepartmentRoom(rs.getString(7));
			((ClientResident) c).setDeceseadDate(rs.getDate(8));
		}
		// wasNull separates a NULL flag from a real ID, because getLong returns 0 for NULL.
		long flagID = rs.getLong(9);
		c.setFlag(rs.wasNull() ? null : new Flag(flagID));
		c.setFlagStartDate(rs.getDate(10));
		c.setSystemUserID(rs.getLong(11));
		c.setTimestamp(rs.getTimestamp(12));
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Client obj, long sysUserID) throws Exception {
		// One time value is written to the row and later to the object, so both carry the same
		// timestamp.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setString(1, obj.getName());
		stmt.setInt(2, obj.getPresortNumber());
		// Private persons always write NULL for room and deceased date.
		stmt.setString(3, obj instanceof ClientResident ? ((ClientResident) obj).getDepartmentRoom() : null);
		// The deceased date is converted through getTime, so any java.util.Date value is accepted.
		stmt.setDate(4, obj instanceof ClientResident && ((ClientResident) obj).getDeceseadDate() != null
				? new java.sql.Date(((ClientResident) obj).getDeceseadDate().getTime()) : null);
		if (obj.getFlag() != null) {
			stmt.setLong(5, obj.getFlag().getID());
		} else {
			stmt.setNull(5, Types.NUMERIC);
		}
		stmt.setDate(6, obj.getFlagStartDate());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
		stmt.setLong(9, obj.getID());
		// The object's audit fields change only after at least one row was updated.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Loads the billing info and the department, delivery point and distribution point of the client.
	 */
	@Override
	public void loadDetails(Transaction trans, Client obj) throws ServerArchipelException {
		loadClientExtraInfoForInvoicing(trans, obj);
	}

	/**
	 * A resident or private person of the client's type, with its customer.
	 */
	@Override
	public Client getClientByID(Transaction trans, long newClientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Reuses LOAD. A missing client raises NoDataFoundException with the resource text and
			// "CLIENT " plus the ID.
			stmt = trans.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, newClientID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException(getResourceBundle().getString("No_data_found"), "CLIENT " + newClientID);
			}
			// The subtype is chosen from CLIENTTYPE before the shared fields are read.
			Client client = newClient(rs);
			read(rs, client);
			// Replaces the customer stub with the minimal info from pdCustomer.
			client.setCustomer(pdCustomer.getCustomerMinimalInfo(trans, client.getCustomer().getID()));
			return client;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	@Override
	public void loadClientExtraInfoForInvoicing(Transaction trans, Client c) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each of the three IDs is optional; a NULL column sets the matching reference to
			// null.
			stmt = trans.getConnection().prepareStatement("select DEPARTMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID from CLIENT where CLIENT_ID = ?");
			stmt.setLong(1, c.getID());
			rs = stmt.executeQuery();
			// When no row exists, the client's references stay as they were.
			if (rs.next()) {
				long id = rs.getLong(1);
				c.setDepartmentByTypeOfClient(rs.wasNull() ? null : new Department(id));
				id = rs.getLong(2);
				c.setDeliveryPointByTypeOfClient(rs.wasNull() ? null : new DeliveryPoint(id));
				id = rs.getLong(3);
				c.setDistributionPointByTypeOfClient(rs.wasNull() ? null : new DistributionPoint(id));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		// Billing info is loaded even when the first query found no row. A NoDataFoundException
		// leaves the client with null billing info; other exceptions pass out to the caller.
		ClientBillingInfo billingInfo = new ClientBillingInfo(c.getID());
		try {
			pdClientBillingInfo.loadInfo(trans, billingInfo, false);
			c.setBillingInfo(billingInfo);
		} catch (NoDataFoundException e) {
			c.setBillingInfo(null);
		}
	}

	/**
	 * The client's distribution point with its department and cost center; null when the client has none.
	 */
	@Override
	public DistributionPoint getDipAndCC(Transaction trans, long cID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// An inner join, so a client without a distribution point yields no row, and the
			// method returns null.
			stmt = trans.getConnection().prepareStatement("select DP.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, DP.COSTCENTER_ID "
					+ "from CLIENT C, DISTRIBUTIONPOINT DP where C.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and C.CLIENT_ID = ?");
			stmt.setLong(1, cID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				long id = rs.getLong(2);
				dip.setDepartment(rs.wasNull() ? null : new Department(id));
				id = rs.getLong(3);
				dip.setCostCenter(rs.wasNull() ? null : new CostCenter(id));
				return dip;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	@Override
	public DeliveryPoint getClientDeliveryPoint(Transaction trans, long cID) throws ServerArchipelException {
		// selectID gives -1 for NULL, for a missing row or after a handled failure, so only a
		// positive ID becomes a DeliveryPoint.
		long id = selectID(trans, "select DELIVERYPOINT_ID from CLIENT where CLIENT_ID = ?", cID);
		return id > 0 ? new DeliveryPoint(id) : null;
	}

	@Override
	public long getClientDepartmentID(Transaction trans, long clientID) throws ServerArchipelException {
		// Returns -1 when the client has no department or does not exist.
		return selectID(trans, "select DEPARTMENT_ID from CLIENT where CLIENT_ID = ?", clientID);
	}

	/**
	 * What an outscan sorts the client's items by: the department (type 4), the department and room (type 5), or the
	 * room (type 7); a private person by name.
	 */
	@Override
	public String getClientSortingInfo(Transaction trans, int outScanSortBatchInfoType, long clientID, boolean isPrivatePerson)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left outer join keeps clients without a department; their description comes back
			// NULL.
			stmt = trans.getConnection().prepareStatement("select C.NAME, D.DESCRIPTION, C.DEPARTMENTROOM from CLIENT C "
					+ "left outer join DEPARTMENT D on D.DEPARTMENT_ID = C.DEPARTMENT_ID where C.CLIENT_ID = ?");
			stmt.setLong(1, clientID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			if (isPrivatePerson) {
				return rs.getString(1);
			}
			// NULLs become empty strings, so case 5 can trim them. For example, department "North"
			// with no room gives "North", and no department with room "12" gives "12".
			String department = rs.getString(2) == null ? "" : rs.getString(2);
			String room = rs.getString(3) == null ? "" : rs.getString(3);
			switch (outScanSortBatchInfoType) {
			case 4:
				return department;
			case 5:
				return (department + " " + room).trim();
			// Type 7 and every other unlisted type return the room.
			default:
				return room;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names used by selection criteria to CLIENT columns; any other name gives
		// null.
		if (property.equals("customer")) {
			return "CUSTOMER_ID";
		} else if (property.equals("clientType")) {
			return "CLIENTTYPE";
		} else if (property.equals("dateActive")) {
			return "DATEACTIVE";
		} else if (property.equals("dateInactive")) {
			return "DATEINACTIVE";
		}
		return null;
	}

	@Override
	public ArrayList getCollectionForCombo(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Client> clients = new ArrayList<Client>();
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Clients are ordered by CLIENTNUMBER, and variables are bound only when criteria
			// produced a WHERE clause.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from CLIENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CLIENTNUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Client client = newClient(rs);
				read(rs, client);
				clients.add(client);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return clients;
	}

	@Override
	public ArrayList<Client> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the first column of the first row for a single-ID query, or -1 for NULL, no row, or
	 * a failure the handler returned from.
	 */
	private long selectID(Transaction trans, String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long value = rs.getLong(1);
				return rs.wasNull() ? -1 : value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Closes the result set before its statement; a close failure goes to the exception handler.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
