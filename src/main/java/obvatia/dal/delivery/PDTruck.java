/*
 * Stores TRUCK rows holding each truck's code for the PersistenceDelegate framework, and
 * separately sets a truck's mileage by code and plant. create, store and loadInfo bind or read in
 * the column order of TABLE_FIELDS. updateTruckMileage uses its own statement on the transaction's
 * connection and takes the user ID from the transaction.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.delivery.Truck;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the trucks of the plants (TRUCK) and the mileage they last came back with.
 */
@Repository
public class PDTruck extends PersistenceDelegate<Truck> implements IPDTruck {

	/**
	 * Assigned once in the constructor. MILEAGE and PLANT_ID are not in TABLE_FIELDS, so loadInfo
	 * never reads them, and in this class only this statement writes them.
	 */
	private final String UPDATE_MILEAGE;

	public PDTruck() {
		TABLE_FIELDS = "TRUCK_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into TRUCK (" + TABLE_FIELDS + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS + " from TRUCK where TRUCK_ID = ?";
		// STORE changes only the code, user and timestamp; parameter 4, the ID, is the where
		// clause.
		STORE = "update TRUCK set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRUCK_ID = ?";
		REMOVE = "delete from TRUCK where TRUCK_ID = ?";
		UPDATE_MILEAGE = "update TRUCK set MILEAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CODE = ? and PLANT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Truck obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "TRUCK");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, obj.getCode());
		stmt.setLong(3, sysUserID);
		// The timestamp is always the current time, not the object's own.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Truck obj, long sysUserID) throws Exception {
		stmt.setString(1, obj.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Truck obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the ID, is not read back, because the object already holds it.
			obj.setCode(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		}
	}

	@Override
	public ArrayList<Truck> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateTruckMileage(Transaction trans, String truckCode, long plantID, double mileage) throws ServerArchipelException {
		// Matches by code and plant instead of by ID, so every truck with that code in that plant
		// is updated. Unlike store, finding no matching row is not treated as an error.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(UPDATE_MILEAGE)) {
			stmt.setDouble(1, mileage);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setString(4, truckCode);
			stmt.setLong(5, plantID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
