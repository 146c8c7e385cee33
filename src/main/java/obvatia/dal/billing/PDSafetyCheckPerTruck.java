/*
 * Reads and writes the rows that link a safety check to a truck, together with the date the check
 * was last done. The constructor builds the create, load, store and remove SQL. create, store and
 * loadInfo fill a statement that is already prepared, and both writes share one binding helper, so
 * they keep the same column order. getCollection joins each row to its check and truck for
 * listing. The second store only moves the last check date of a row that belongs to the given
 * truck.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the safety checks of the trucks (SAFETYCHECKPERTRUCK) with the date each was last done;
 * the check itself (code, description, frequency) is read from SAFETYCHECK and the truck from TRUCK.
 */
@Repository
public class PDSafetyCheckPerTruck extends PersistenceDelegate<SafetyCheckPerTruck> implements IPDSafetyCheckPerTruck {

	/**
	 * Joins each link row to its check (alias SC) and truck (alias T). The where clause already
	 * holds the join conditions, so getCollection appends any filter with " and " rather than
	 * "where". getDBColumnByProperty returns columns under these same aliases.
	 */
	private final String SELECT;
	private final String STORE_FOR_TRUCK;

	public PDSafetyCheckPerTruck() {
		TABLE_FIELDS = "SAFETYCHECKPERTRUCK_ID,SAFETYCHECK_ID,TRUCK_ID,LASTCHECKDATE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SAFETYCHECKPERTRUCK (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SAFETYCHECKPERTRUCK where SAFETYCHECKPERTRUCK_ID = ?";
		STORE = "update SAFETYCHECKPERTRUCK set SAFETYCHECK_ID = ?, TRUCK_ID = ?, LASTCHECKDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where SAFETYCHECKPERTRUCK_ID = ?";
		REMOVE = "delete from SAFETYCHECKPERTRUCK where SAFETYCHECKPERTRUCK_ID = ?";
		SELECT = "select SCT.SAFETYCHECKPERTRUCK_ID, SCT.LASTCHECKDATE, SC.SAFETYCHECK_ID, SC.CODE, SC.DESCRIPTION, SC.FREQUENCY, "
				+ "T.TRUCK_ID, T.CODE from SAFETYCHECKPERTRUCK SCT, SAFETYCHECK SC, TRUCK T "
				+ "where SC.SAFETYCHECK_ID = SCT.SAFETYCHECK_ID and T.TRUCK_ID = SCT.TRUCK_ID";
		// The update needs both the row ID and the TRUCK_ID to match, so a link row of another
		// truck is left unchanged even when its ID is passed.
		STORE_FOR_TRUCK = "update SAFETYCHECKPERTRUCK set LASTCHECKDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where SAFETYCHECKPERTRUCK_ID = ? and TRUCK_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SafetyCheckPerTruck obj, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the caller's object carries
		// it even if the insert fails. Parameter 1 is the ID and bind fills 2 to 6, in the order
		// of TABLE_FIELDS.
		long id = getTableNextID(conn, "SAFETYCHECKPERTRUCK");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, SafetyCheckPerTruck obj, long sysUserID) throws Exception {
		// STORE lists the same five columns first and the ID last: bind fills 1 to 5 and returns
		// 6, which then takes SAFETYCHECKPERTRUCK_ID. An update of zero rows means the ID does not
		// exist and is raised as NO_DATA_FOUND.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds check ID, truck ID, last check date, user and a fresh timestamp from idx on, and
	 * returns the next free index. Check and truck must be non-null, because their IDs are read
	 * without a test. The timestamp written is not copied back onto obj.
	 */
	private static int bind(PreparedStatement stmt, int idx, SafetyCheckPerTruck obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getSafetyCheck().getID());
		stmt.setLong(idx++, obj.getTruck().getID());
		stmt.setDate(idx++, obj.getLastCheckDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SafetyCheckPerTruck obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Check and truck come back as shells that hold only their IDs. Codes and descriptions
			// come from getCollection.
			obj.setSafetyCheck(new SafetyCheck(rs.getLong(2)));
			obj.setTruck(new Truck(rs.getLong(3)));
			obj.setLastCheckDate(rs.getDate(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps a selection property to a column under the SELECT aliases; an unknown property
		// yields null. "plant" filters on T.PLANT_ID, a truck column that SELECT does not return.
		if ("code".equals(property)) {
			return "T.CODE";
		}
		if ("plant".equals(property)) {
			return "T.PLANT_ID";
		}
		if ("safetycheck_code".equals(property)) {
			return "SC.CODE";
		}
		return null;
	}

	@Override
	public ArrayList<SafetyCheckPerTruck> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SafetyCheckPerTruck> result = new ArrayList<SafetyCheckPerTruck>();
		// A null criteria skips getSQLWhere, so every link row is returned, ordered by check code.
		String where = sc == null ? null : getSQLWhere(sc);
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SELECT + (where != null ? " and " + where : "")
				+ " order by SC.CODE")) {
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					SafetyCheckPerTruck sct = new SafetyCheckPerTruck(rs.getLong(1));
					sct.setLastCheckDate(rs.getDate(2));
					SafetyCheck check = new SafetyCheck(rs.getLong(3));
					check.setCode(rs.getString(4));
					check.setDescription(rs.getString(5));
					check.setFrequency(rs.getInt(6));
					sct.setSafetyCheck(check);
					Truck truck = new Truck(rs.getLong(7));
					truck.setCode(rs.getString(8));
					sct.setTruck(truck);
					result.add(sct);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	@Override
	public void store(Transaction trans, long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException {
		// The user comes from the transaction, not from a parameter. The update count is not
		// checked, so an ID that does not belong to the truck changes nothing and raises no error,
		// unlike store with a connection.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(STORE_FOR_TRUCK)) {
			stmt.setDate(1, safetyCheckPerTruck.getLastCheckDate());
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, safetyCheckPerTruck.getID());
			stmt.setLong(5, truckID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
