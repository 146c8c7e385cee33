/*
 * Maps StockCountScheduleDist objects, which link a stock count schedule to a distribution point,
 * to rows of STOCKCOUNTSCHEDULEDIST. It uses the SQL strings set in the constructor and the
 * create, store and loadInfo hooks of PersistenceDelegate, which receive a statement already
 * prepared for that SQL. Create and store share one binder, so both write the same five columns in
 * the same order. The query methods open their own statements on the transaction's connection. One
 * joins to the schedule days to list counting days; the others go through queryIDs to test whether
 * a point has any link or to list the points of one schedule.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockCountScheduleDist extends PersistenceDelegate<StockCountScheduleDist> implements IPDStockCountScheduleDist {

	/**
	 * The placeholder order of each SQL string is the order that bind and the callers below set by
	 * index, so changing a column list means changing the matching setLong indexes.
	 */
	public PDStockCountScheduleDist() {
		super();
		CREATE = "insert into STOCKCOUNTSCHEDULEDIST (stockcountscheduledist_id, stockcountschedule_id, distributionpoint_id, systemuser_id, timestamp) "
				+ "values (" + getParams(5) + ")";
		LOAD = "select stockcountscheduledist_id, stockcountschedule_id, distributionpoint_id, systemuser_id, timestamp from STOCKCOUNTSCHEDULEDIST "
				+ "where stockcountscheduledist_id = ? ";
		STORE = "update STOCKCOUNTSCHEDULEDIST set stockcountscheduledist_id = ?, stockcountschedule_id = ?, distributionpoint_id = ?, "
				+ "systemuser_id = ?, timestamp = ? where stockcountscheduledist_id = ? ";
		REMOVE = "delete from STOCKCOUNTSCHEDULEDIST where stockcountscheduledist_id = ? ";
	}

	/**
	 * Fills placeholders 1 to 5 in the column order of CREATE, which is also the order of the
	 * first five placeholders of STORE. The schedule and the distribution point must be set,
	 * because their IDs are read without a null check. The timestamp is always the current time,
	 * not the object's own.
	 */
	private void bind(PreparedStatement stmt, StockCountScheduleDist scsd, long sysUserID) throws SQLException {
		stmt.setLong(1, scsd.getID());
		stmt.setLong(2, scsd.getStockCountSchedule().getID());
		stmt.setLong(3, scsd.getDistributionPoint().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockCountScheduleDist obj, long sysUserID) throws Exception {
		// The ID from getTableNextID is written back into the object before binding, so bind reads
		// the new ID as parameter 1.
		long id = getTableNextID(conn, "STOCKCOUNTSCHEDULEDIST");
		obj.setID(id);
		bind(stmt, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StockCountScheduleDist obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		// Parameter 6 is the where clause. Because STORE also sets the ID column, parameters 1 and
		// 6 carry the same ID. Zero updated rows means no row had that ID, and this is raised as
		// NO_DATA_FOUND.
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StockCountScheduleDist scsd) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, scsd.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			// Only the IDs of the schedule and the point are read; each object is created with its
			// ID alone and its other fields stay unset.
			scsd.setStockCountSchedule(new StockCountSchedule(rs.getLong(2)));
			scsd.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
			scsd.setSystemUserID(rs.getLong(4));
			scsd.setTimestamp(rs.getTimestamp(5));
		}
		finally {
			if (rs != null) rs.close();
		}
	}

	/**
	 * Runs a query that takes one long parameter and collects column 1 of each row. Failures go to
	 * ExceptionHandlerServer.handle; if that returns, the IDs collected so far are returned.
	 */
	private ArrayList<Long> queryIDs(Transaction trans, String sql, long param) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, param);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return ids;
	}

	@Override
	public ArrayList<Day> getCountingDaysForDistribuionPoint(Transaction trans, long distributionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Day> days = new ArrayList<Day>();
		try {
			// distinct removes a day that would repeat when the point is linked to several
			// schedules sharing that day, so each day appears once, sorted by its day number.
			stmt = trans.getConnection().prepareStatement("select distinct D.DAY_ID, D.DAYNUMBER from STOCKCOUNTSCHEDULEDIST SD "
					+ "join STOCKCOUNTSCHEDULEDAY SDY on SDY.STOCKCOUNTSCHEDULE_ID = SD.STOCKCOUNTSCHEDULE_ID "
					+ "join DAY D on D.DAY_ID = SDY.DAY_ID where SD.DISTRIBUTIONPOINT_ID = ? order by D.DAYNUMBER");
			stmt.setLong(1, distributionPointID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Day day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getInt(2));
				days.add(day);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return days;
	}

	@Override
	public boolean isDistribuionPointCounted(Transaction trans, long distributionPointID) throws ServerArchipelException {
		// True as soon as the point has at least one link row. An unknown point gives an empty
		// list and so false.
		return !queryIDs(trans, "select stockcountscheduledist_id from STOCKCOUNTSCHEDULEDIST where distributionpoint_id = ? ", distributionPointID)
				.isEmpty();
	}

	@Override
	public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(Transaction trans, long stockCountScheduleID)
			throws ServerArchipelException {
		ArrayList<DistributionPoint> points = new ArrayList<DistributionPoint>();
		// Each point appears once, in ascending ID order, and each returned point carries only its
		// ID.
		for (Long id : queryIDs(trans, "select distinct distributionpoint_id from STOCKCOUNTSCHEDULEDIST where stockcountschedule_id = ? "
				+ "order by distributionpoint_id", stockCountScheduleID))
			points.add(new DistributionPoint(id));
		return points;
	}

	@Override
	public ArrayList<StockCountScheduleDist> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Listing by selection criteria is not offered for this table and always throws.
		throw new UnsupportedOperationException();
	}
}
