/*
 * Persists TemporaryDeliveryStop objects, each a year and week number belonging to one standard
 * delivery line. As a PDPOChild delegate, create and store receive the owning line's id as
 * parentID and write it into STANDARDDELIVERYLINE_ID, getParentID reads that id from the object,
 * and loadAll fetches all stops of one line. Both loadInfo and loadAll map rows through readRow by
 * column position.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDTemporaryDeliveryStop extends PDPOChild<TemporaryDeliveryStop> implements IPDTemporaryDeliveryStop {

	public PDTemporaryDeliveryStop() {
		TABLE_FIELDS = "TEMPORARYDELIVERYSTOP_ID,STANDARDDELIVERYLINE_ID,YEARNUMBER,WEEKNUMBER,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into TEMPORARYDELIVERYSTOP (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
		STORE = "update TEMPORARYDELIVERYSTOP set STANDARDDELIVERYLINE_ID = ?, YEARNUMBER = ?, WEEKNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TEMPORARYDELIVERYSTOP_ID = ?";
		REMOVE = "delete from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, TemporaryDeliveryStop obj, long sysUserID) throws Exception {
		// This signature passes no connection, so the next id is fetched through the connection
		// the statement belongs to.
		Connection conn = stmt.getConnection();
		long id = getTableNextID(conn, "TEMPORARYDELIVERYSTOP");
		stmt.setLong(1, id);
		// The parent link comes from parentID, not from obj's StandardDeliveryLine, so the caller
		// decides which line owns the stop.
		stmt.setLong(2, parentID);
		stmt.setInt(3, obj.getYear());
		stmt.setInt(4, obj.getWeek());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, TemporaryDeliveryStop obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setInt(2, obj.getYear());
		stmt.setInt(3, obj.getWeek());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		// A zero count means no stop with this id exists and is raised as NO_DATA_FOUND, with
		// empty reason and state.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		// parentID is autoboxed to Long for setObject; stops come back in id order, and the list
		// is empty when the line has none.
		return loadList(trans, "select " + TABLE_FIELDS + " from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? order by TEMPORARYDELIVERYSTOP_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Gives the id of the line the stop points to, as held in the object rather than in the
		// database.
		return ((TemporaryDeliveryStop) po).getStandardDeliveryLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "TEMPORARYDELIVERYSTOP " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, TemporaryDeliveryStop obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private void readRow(ResultSet rs, TemporaryDeliveryStop obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// The owning line is built with only its id; none of its other fields are read here.
		obj.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(2)));
		obj.setYear(rs.getInt(3));
		obj.setWeek(rs.getInt(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds params in order with setObject, maps every row through readRow, and closes the result
	 * set and then the statement in every case, passing failures to ExceptionHandlerServer.
	 */
	private ArrayList<TemporaryDeliveryStop> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<TemporaryDeliveryStop> list = new ArrayList<TemporaryDeliveryStop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TemporaryDeliveryStop obj = new TemporaryDeliveryStop();
				readRow(rs, obj);
				list.add(obj);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}
}
