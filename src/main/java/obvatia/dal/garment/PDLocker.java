/*
 * Maintains customer lockers and their links to wearer employments. create and store share bind,
 * and loadInfo reads a row back with null for missing references. The remaining queries give a
 * bank's delivery point, the active locker of a wearer and how many employments use a locker, and
 * they clear lockers from a wearer's employments. getAllLockersForRA gathers the distinct lockers
 * of several customers and loads each.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the lockers of a customer (LOCKER): a locker number in a bank, its delivery point, its status (1 inactive,
 * 2 active) and the wearer employment it serves. Bank and locker number are unique per customer.
 */
@Repository
public class PDLocker extends PersistenceDelegate<Locker> implements IPDLocker {
	private static final String LOCKERS_OF_CUSTOMER = "select LOCKER_ID from LOCKER where CUSTOMER_ID = ? order by BANK, LOCKER";


	/**
	 * Gives the lowest delivery point ID among the customer's lockers in that bank, so lockers of
	 * one bank with differing points resolve to one.
	 */
	private static final String BANK_DELIVERY_POINT = "select min(DELIVERYPOINT_ID) from LOCKER where BANK = ? and CUSTOMER_ID = ?";
	/**
	 * Only active lockers (status 2) linked to one of the wearer's employments count; if there are
	 * several, the lowest ID wins.
	 */
	private static final String TO_RELEASE = "select min(L.LOCKER_ID) from LOCKER L, WEAREREMPLOYMENT WE"
			+ " where WE.WEARER_ID = ? and L.LOCKER_ID = WE.LOCKER_ID and L.LOCKERSTATUS = 2";
	/**
	 * A locker counts as used both as the main and as the external locker of an employment. Each
	 * employment row is counted once, even when both columns hold the locker.
	 */
	private static final String CONNECTED = "select count(*) from WEAREREMPLOYMENT where LOCKER_ID = ? or EXTERNALLOCKER_ID = ?";
	/**
	 * Clears the locker on every employment of the wearer that has one and sets their delivery
	 * point in the same statement.
	 */
	private static final String RELEASE = "update WEAREREMPLOYMENT set DELIVERYPOINT_ID = ?, LOCKER_ID = null where WEARER_ID = ? and LOCKER_ID is not null";

	public PDLocker() {
		TABLE_FIELDS = "LOCKER_ID,CUSTOMER_ID,BANK,LOCKER,LOCKERSTATUS,DELIVERYPOINT_ID,WEAREREMPLOYMENT_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into LOCKER (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		LOAD = "select " + TABLE_FIELDS + " from LOCKER where LOCKER_ID = ?";
		STORE = "update LOCKER set CUSTOMER_ID = ?, BANK = ?, LOCKER = ?, LOCKERSTATUS = ?, DELIVERYPOINT_ID = ?, WEAREREMPLOYMENT_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCKER_ID = ?";
		REMOVE = "delete from LOCKER where LOCKER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Locker obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "LOCKER");
		stmt.setLong(1, id);
		// bind fills placeholders 2 to 9 after LOCKER_ID, in TABLE_FIELDS order. The ID reaches
		// obj only after the insert ran.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Locker obj, long sysUserID) throws Exception {
		// bind fills 1 to 8 and returns 9, the LOCKER_ID placeholder of STORE. No updated row is
		// reported as NO_DATA_FOUND.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * References go through GarmentSQL.setID with the related object, and the timestamp is always
	 * the current time.
	 */
	private static int bind(PreparedStatement stmt, int idx, Locker obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getCustomer());
		stmt.setString(idx++, obj.getBank());
		stmt.setString(idx++, obj.getLocker());
		stmt.setShort(idx++, obj.getLockerStatus());
		GarmentSQL.setID(stmt, idx++, obj.getDeliveryPoint());
		GarmentSQL.setID(stmt, idx++, obj.getConnectedWearerEmp());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Locker obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// If GarmentSQL.getID gives zero or less, the reference becomes null instead of a bare
			// object; the delivery point and employment below work the same way.
			obj.setCustomer((id = GarmentSQL.getID(rs, 2)) > 0 ? new Customer(id) : null);
			obj.setBank(rs.getString(3));
			obj.setLocker(rs.getString(4));
			obj.setLockerStatus(rs.getShort(5));
			obj.setDeliveryPoint((id = GarmentSQL.getID(rs, 6)) > 0 ? new DeliveryPoint(id) : null);
			obj.setConnectedWearerEmp((id = GarmentSQL.getID(rs, 7)) > 0 ? new WearerEmployment(id) : null);
			obj.setSystemUserID(rs.getLong(8));
			obj.setTimestamp(rs.getTimestamp(9));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<Locker> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getBankDeliveryPoint(Transaction trans, String bank, long customerID) throws ServerArchipelException {
		return GarmentSQL.number(trans, 0, BANK_DELIVERY_POINT, bank, customerID);
	}

	@Override
	public long getLockerToReleaseForWearer(Transaction trans, long wearerID) throws ServerArchipelException {
		return GarmentSQL.number(trans, 0, TO_RELEASE, wearerID);
	}

	@Override
	public int getNoOfConnectedEmployments(Transaction trans, long lockerID) throws ServerArchipelException {
		// The locker ID is bound twice, once for each column in CONNECTED.
		return (int) GarmentSQL.number(trans, 0, CONNECTED, lockerID, lockerID);
	}

	@Override
	public void releaseLockerOnWearerEmployment(Transaction trans, long wearerID, long deliveryPointID) throws ServerArchipelException {
		// A delivery point ID of zero or less is written as SQL null.
		GarmentSQL.update(trans, RELEASE, deliveryPointID > 0 ? Long.valueOf(deliveryPointID) : null, wearerID);
	}

	public ArrayList<Locker> getAllLockersForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<Locker> list = new ArrayList<Locker>();
		// A null list gives an empty result.
		if (customers == null) {
			return list;
		}
		// Locker IDs found for more than one customer are kept once, at their first place. Results
		// follow customer order, then bank and locker number.
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(LOCKERS_OF_CUSTOMER)) {
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						if (ids.add(rs.getLong(1))) {
							Locker o = new Locker(rs.getLong(1));
							list.add(o);
						}
					}
				}
			}
			// Full loads run only after all ID queries are done.
			for (Locker o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
