/*
 * Persists Route objects in ROUTE through the base PersistenceDelegate, whose SQL strings the
 * constructor fills in. Its create, store and loadInfo hooks bind the route number, description
 * and driving day in matching column order. getLastInRouteAndRouteStopAndDateOfCustomer picks,
 * among the customer's route stops active on a date, the one whose driving day lies the fewest
 * days before that date, and returns route, date and stop together.
 * getAllDrivingsDaysForCustAndPlant joins a customer's driving days at a plant into a
 * comma-separated string.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the routes (ROUTE) and finds the route a customer was last visited on.
 */
@Repository
public class PDRoute extends PersistenceDelegate<Route> implements IPDRoute {
	private static final String DRIVINGDAYS_OF_CUSTOMER = "select distinct R.DRIVINGDAY_ID from ROUTE R, ROUTESTOP RS where RS.ROUTE_ID = R.ROUTE_ID and RS.CUSTOMER_ID = ? and R.PLANT_ID = ? and R.DRIVINGDAY_ID is not null order by R.DRIVINGDAY_ID";


	/**
	 * Route stops of one customer that are active on the given date. A NULL DATEACTIVE or
	 * DATEINACTIVE leaves that side open, and both bounds include the date itself. Routes without
	 * a driving day are excluded, so column 6 is never NULL.
	 */
	private static final String LAST_IN_ROUTESTOPS = "select rs.routestop_id, rs.stopnumber, r.route_id, r.routenumber, "
			+ "r.description, r.drivingday_id from ROUTESTOP rs, ROUTE r where r.route_id = rs.route_id "
			+ "and rs.customer_id = ? and (rs.dateactive is null or rs.dateactive <= ?) "
			+ "and (rs.dateinactive is null or rs.dateinactive >= ?) and r.drivingday_id is not null";

	public PDRoute() {
		TABLE_FIELDS = "ROUTE_ID,ROUTENUMBER,DESCRIPTION,DRIVINGDAY_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into ROUTE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from ROUTE where ROUTE_ID = ?";
		STORE = "update ROUTE set ROUTENUMBER = ?, DESCRIPTION = ?, DRIVINGDAY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where ROUTE_ID = ?";
		REMOVE = "delete from ROUTE where ROUTE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Route obj, long sysUserID) throws Exception {
		// The new key is set on the route before binding, so the caller's object carries the same
		// ID as the inserted row.
		long id = getTableNextID(conn, "ROUTE");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setInt(2, obj.getRouteNumber());
		stmt.setString(3, obj.getDescription());
		setDay(stmt, 4, obj.getDrivingDay());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Route obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getRouteNumber());
		stmt.setString(2, obj.getDescription());
		setDay(stmt, 3, obj.getDrivingDay());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static void setDay(PreparedStatement stmt, int index, Day day) throws SQLException {
		if (day == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index, day.getID());
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Route obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setRouteNumber(rs.getInt(2));
			obj.setDescription(rs.getString(3));
			// wasNull must follow getLong(4) directly, because a NULL driving day reads as 0. It
			// becomes a null Day here, matching setDay, which writes NULL for a null Day.
			long dayID = rs.getLong(4);
			obj.setDrivingDay(rs.wasNull() ? null : new Day(dayID));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(Transaction trans, long customerID, Date date,
			int deliveryType, long deliveryPointID) throws ServerArchipelException {
		ArrayList result = new ArrayList(3);
		Route bestRoute = null;
		Date bestDate = null;
		RouteStop bestStop = null;
		int bestOffset = Integer.MAX_VALUE;
		// The delivery-point filter and its fourth parameter are added only for a positive ID;
		// otherwise all the customer's active stops qualify.
		String sql = LAST_IN_ROUTESTOPS + (deliveryPointID > 0 ? " and rs.deliverypoint_id = ?" : "")
				+ " order by rs.routestop_id";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			if (deliveryPointID > 0) {
				stmt.setLong(4, deliveryPointID);
			}
			rs = stmt.executeQuery();
			int absDay = ABSUtil.getABSDayOfWeek(date);
			while (rs.next()) {
				int drivingDay = rs.getInt(6);
				// Days back from the date to the stop's driving day, within one week. With absDay
				// 3 and drivingDay 5, (3 - 5 + 7) % 7 = 5, so bestDate becomes the date minus 5
				// days, and a matching day gives 0. The strict comparison keeps the first of equal
				// offsets, which is the lowest routestop_id given the order by.
				int offset = (absDay - drivingDay + 7) % 7;
				if (offset < bestOffset) {
					bestOffset = offset;
					bestRoute = new Route(rs.getLong(3));
					bestRoute.setRouteNumber(rs.getInt(4));
					bestRoute.setDescription(rs.getString(5));
					bestRoute.setDrivingDay(new Day(drivingDay));
					bestStop = new RouteStop(rs.getLong(1));
					bestStop.setStopNumber(rs.getInt(2));
					bestStop.setRoute(bestRoute);
					bestDate = ABSUtil.getDatePlusDays(date, -offset);
				}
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// A returned list holds route, date and stop in that order, and all three are null when no
		// stop matched.
		result.add(bestRoute);
		result.add(bestDate);
		result.add(bestStop);
		return result;
	}

	@Override
	public ArrayList<Route> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public String getAllDrivingsDaysForCustAndPlant(Transaction trans, long customerID, long plantID) throws ServerArchipelException {
		StringBuilder days = new StringBuilder();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DRIVINGDAYS_OF_CUSTOMER)) {
			stmt.setLong(1, customerID);
			stmt.setLong(2, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Driving-day IDs arrive distinct and ascending, so days 2 and 5 give "2,5",
					// and no days give an empty string.
					if (days.length() > 0) {
						days.append(",");
					}
					days.append(rs.getLong(1));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return days.toString();
	}
}
