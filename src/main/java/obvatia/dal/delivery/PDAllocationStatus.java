/*
 * Maps AllocationStatus objects to the ALLOCATIONSTATUS table. bind fills the ten column values
 * shared by insert and update in FIELDS order. loadInfo reads them back in that order, turning
 * NULL schedule and web user columns into null links. create must put the new ID on the object
 * before bind. getAllocationStatusForConsumptionPoint builds its query on each call and picks the
 * schedule filter from its argument.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.StockCountScheduleLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAllocationStatus extends PersistenceDelegate<AllocationStatus> implements IPDAllocationStatus {

	/**
	 * Ten columns; their order fixes the positions in bind and the indexes in loadInfo.
	 */
	private static final String FIELDS = "allocationstatus_id, allocationdate, stockcountschedule_id, distributionpoint_id, status, origin, "
			+ "webuser_id, uploadtimestamp, systemuser_id, timestamp";

	public PDAllocationStatus() {
		super();
		CREATE = "insert into ALLOCATIONSTATUS (" + FIELDS + ") values (" + getParams(10) + ")";
		LOAD = "select " + FIELDS + " from ALLOCATIONSTATUS where allocationstatus_id = ? ";
		// The eleventh parameter is the where-clause ID; position 1 writes the ID back unchanged.
		STORE = "update ALLOCATIONSTATUS set allocationstatus_id = ?, allocationdate = ?, stockcountschedule_id = ?, distributionpoint_id = ?, "
				+ "status = ?, origin = ?, webuser_id = ?, uploadtimestamp = ?, systemuser_id = ?, timestamp = ? where allocationstatus_id = ? ";
		REMOVE = "delete from ALLOCATIONSTATUS where allocationstatus_id = ? ";
	}

	/**
	 * The distribution point link must be set, since it is dereferenced without a check; the
	 * schedule link and web user may be null.
	 */
	private void bind(PreparedStatement stmt, AllocationStatus as, long sysUserID) throws SQLException {
		stmt.setLong(1, as.getID());
		stmt.setDate(2, as.getAllocationDate());
		if (as.getStockCountScheduleLink() != null)
			stmt.setLong(3, as.getStockCountScheduleLink().getID());
		else
			stmt.setNull(3, Types.NUMERIC);
		stmt.setLong(4, as.getDistributionPointLink().getID());
		stmt.setInt(5, as.getStatus());
		stmt.setInt(6, as.getOrigin());
		// A web user with ID 0 or below is stored as NULL, so it loads back as no web user.
		if (as.getWebUser() != null && as.getWebUser().getID() > 0)
			stmt.setLong(7, as.getWebUser().getID());
		else
			stmt.setNull(7, Types.NUMERIC);
		stmt.setTimestamp(8, as.getUploadTimestamp() != null ? new Timestamp(as.getUploadTimestamp().getTime()) : null);
		stmt.setLong(9, sysUserID);
		// The system user and this timestamp are written but not copied onto the object, which
		// sees them only after a later load.
		stmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AllocationStatus obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ALLOCATIONSTATUS");
		// Set before bind, which reads position 1 from the object; if execute then fails, the
		// object keeps this ID.
		obj.setID(id);
		bind(stmt, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AllocationStatus obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		stmt.setLong(11, obj.getID());
		if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AllocationStatus as) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, as.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			as.setAllocationDate(rs.getDate(2));
			long scheduleID = rs.getLong(3);
			as.setStockCountScheduleLink(rs.wasNull() ? null : new StockCountScheduleLink(scheduleID));
			as.setDistributionPointLink(new DistributionPointLink(rs.getLong(4)));
			as.setStatus(rs.getInt(5));
			as.setOrigin(rs.getInt(6));
			long webUserID = rs.getLong(7);
			as.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
			Timestamp uploaded = rs.getTimestamp(8);
			// The Timestamp's milliseconds are carried into a java.sql.Date, so the instant
			// survives the round trip.
			as.setUploadTimestamp(uploaded != null ? new Date(uploaded.getTime()) : null);
			as.setSystemUserID(rs.getLong(9));
			as.setTimestamp(rs.getTimestamp(10));
		}
		finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public long getAllocationStatusForConsumptionPoint(Transaction trans, Date allocationDate, long stockCountScheduleID,
			long distributionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id = -1;
		try {
			// A schedule ID above -1 matches that schedule, and -1 or below matches rows with no
			// schedule. For example, 0 adds "stockcountschedule_id = ?" and -1 adds
			// "stockcountschedule_id is null".
			String sql = "select allocationstatus_id from ALLOCATIONSTATUS where allocationdate = ? and distributionpoint_id = ? "
					+ (stockCountScheduleID > -1 ? "and stockcountschedule_id = ? " : "and stockcountschedule_id is null ");
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setDate(1, allocationDate);
			stmt.setLong(2, distributionPointID);
			// Position 3 exists only in the first form of the query, so it is bound only then.
			if (stockCountScheduleID > -1)
				stmt.setLong(3, stockCountScheduleID);
			rs = stmt.executeQuery();
			// With no order by, several matching rows give whichever one the database returns
			// first; no row leaves id at -1.
			if (rs.next())
				id = rs.getLong(1);
		}
		catch (Exception e) {
			// If handle returns instead of throwing, the method returns -1.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				// Close failures go through the same handler as query failures, not a log-only
				// path.
				ExceptionHandlerServer.handle(e);
			}
		}
		return id;
	}

	@Override
	public ArrayList<AllocationStatus> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
