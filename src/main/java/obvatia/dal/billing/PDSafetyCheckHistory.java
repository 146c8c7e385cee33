/*
 * Maps SafetyCheckHistory rows, each tying a safety check to a truck on a check date with a Y or N
 * maintenance flag. create and store share bind, which writes six values and returns the next
 * index, so the key is parameter 1 on insert and 7 on update. loadInfo reads the same columns back
 * by position.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.delivery.Truck;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the history of the trucks' safety checks (SAFETYCHECKHISTORY): one row per check done, with
 * whether the truck needs maintenance.
 */
@Repository
public class PDSafetyCheckHistory extends PersistenceDelegate<SafetyCheckHistory> implements IPDSafetyCheckHistory {

	public PDSafetyCheckHistory() {
		TABLE_FIELDS = "SAFETYCHECKHISTORY_ID,SAFETYCHECK_ID,TRUCK_ID,CHECKDATE,NEEDSMAINTENANCE,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SAFETYCHECKHISTORY (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SAFETYCHECKHISTORY where SAFETYCHECKHISTORY_ID = ?";
		STORE = "update SAFETYCHECKHISTORY set SAFETYCHECK_ID = ?, TRUCK_ID = ?, CHECKDATE = ?, NEEDSMAINTENANCE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where SAFETYCHECKHISTORY_ID = ?";
		REMOVE = "delete from SAFETYCHECKHISTORY where SAFETYCHECKHISTORY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SafetyCheckHistory obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID and is set on obj before the insert runs.
		long id = getTableNextID(conn, "SAFETYCHECKHISTORY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, SafetyCheckHistory obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The safety check and truck must be set, since their IDs are read without a null check. The
	 * stamp uses the caller's user and the current time, not values from obj.
	 */
	private static int bind(PreparedStatement stmt, int idx, SafetyCheckHistory obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getSafetyCheck().getID());
		stmt.setLong(idx++, obj.getTruck().getID());
		stmt.setDate(idx++, obj.getCheckDate());
		// True becomes Y, false becomes N.
		stmt.setString(idx++, obj.isNeedsMaintenance() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SafetyCheckHistory obj) throws Exception {
		// loadInfo leaves obj's ID as it was and fills the other six fields from columns 2 to 7.
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setSafetyCheck(new SafetyCheck(rs.getLong(2)));
			obj.setTruck(new Truck(rs.getLong(3)));
			obj.setCheckDate(rs.getDate(4));
			// Only an exact Y reads as true; NULL or any other text gives false.
			obj.setNeedsMaintenance("Y".equals(rs.getString(5)));
			obj.setSystemUserID(rs.getLong(6));
			obj.setTimestamp(rs.getTimestamp(7));
		}
	}

	@Override
	public ArrayList<SafetyCheckHistory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
