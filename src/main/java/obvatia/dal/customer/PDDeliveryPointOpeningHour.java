/*
 * Persists a delivery point's opening hours as child rows of DELIVERYPOINTOPENINGHOUR, each giving
 * a day and a start and end time. create, store and loadAll take the parent delivery point id from
 * the caller, since getParentID refuses to derive it from an object. create and store share
 * bindFields so the insert and the update keep the same column order. Reads go through read, which
 * fills everything except the parent id.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

@Repository
public class PDDeliveryPointOpeningHour extends PDPOChild<DeliveryPointOpeningHour> implements IPDDeliveryPointOpeningHour {

	public PDDeliveryPointOpeningHour() {
		// TABLE_FIELDS order fixes the insert placeholders and the column positions read uses.
		TABLE_FIELDS = "DELIVERYPOINTOPENINGHOUR_ID,DELIVERYPOINT_ID,DAY_ID,STARTTIME,ENDTIME,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into DELIVERYPOINTOPENINGHOUR (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINTOPENINGHOUR_ID = ?";
		STORE = "update DELIVERYPOINTOPENINGHOUR set DELIVERYPOINT_ID = ?, DAY_ID = ?, STARTTIME = ?, ENDTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYPOINTOPENINGHOUR_ID = ?";
		REMOVE = "delete from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINTOPENINGHOUR_ID = ?";
	}

	/**
	 * Binds parent, day, start, end, user and current time from idx and returns the next free
	 * position: for create starting at 2 that is 8, and for store starting at 1 it is 7, where the
	 * id goes. A missing day, or one with id 0, is stored as SQL NULL.
	 */
	private int bindFields(PreparedStatement stmt, long parentID, DeliveryPointOpeningHour obj, long sysUserID, int idx) throws SQLException {
		stmt.setLong(idx++, parentID);
		if (obj.getDay() != null && obj.getDay().getID() != 0) {
			stmt.setLong(idx++, obj.getDay().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setTime(idx++, obj.getStartTime());
		stmt.setTime(idx++, obj.getEndTime());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, DeliveryPointOpeningHour obj, long sysUserID) throws Exception {
		// The next id is drawn through the statement's own connection, and the six other values
		// then fill positions 2 to 7.
		long id = getTableNextID(stmt.getConnection(), "DELIVERYPOINTOPENINGHOUR");
		stmt.setLong(1, id);
		bindFields(stmt, parentID, obj, sysUserID, 2);
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, DeliveryPointOpeningHour obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, parentID, obj, sysUserID, 1);
		// idx is 7 here, the where-clause placeholder; zero updated rows means the id is unknown
		// and is reported as NO_DATA_FOUND.
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Column 2, the delivery point id, is not read, and the day is rebuilt from its id alone; a
	 * stored NULL day reads as id 0 because getLong returns 0 for SQL NULL.
	 */
	private void read(ResultSet rs, DeliveryPointOpeningHour obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setDay(new Day(rs.getLong(3)));
		obj.setStartTime(rs.getTime(4));
		obj.setEndTime(rs.getTime(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList<DeliveryPointOpeningHour> list = new ArrayList<DeliveryPointOpeningHour>();
		// Rows come sorted by day id and then start time, and both statement and result set are
		// closed by try-with-resources; errors go to ExceptionHandlerServer.handle.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement("select " + TABLE_FIELDS + " from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? order by DAY_ID, STARTTIME")) {
			stmt.setLong(1, parentID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					DeliveryPointOpeningHour oh = new DeliveryPointOpeningHour();
					read(rs, oh);
					list.add(oh);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryPointOpeningHour obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing id is reported as NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent id cannot be taken from an object, so this throws, and callers pass the
		// parent id in explicitly.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example, an opening hour with id 42 gives DELIVERYPOINTOPENINGHOUR 42.
		return "DELIVERYPOINTOPENINGHOUR " + po.getID();
	}
}
