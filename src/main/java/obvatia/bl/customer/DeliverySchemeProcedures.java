/*
 * Finds when a customer is next driven, and on which route stop. Both public lookups read the
 * customer's active route stops through getRouteStops, which builds one SQL query with optional
 * route, delivery point and plant filters. daysUntil turns each stop's driving day into a number
 * of days ahead of the given date, and the smallest number wins. getNextDeliveryDate falls back to
 * the customer's delivery days from getDeliveryDays when no route stop matches. Every query runs
 * on the connection of the Transaction passed in, and the class keeps no state between calls.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

public class DeliverySchemeProcedures {

	/**
	 * getRouteStops filters on delivery point only when the id is positive or exactly -2. This
	 * value is neither, so it leaves the delivery point unfiltered.
	 */
	public static final long ANY_DELIVERY_POINT = -1;

	/**
	 * Passes plantID -1, which is not positive, so no plant filter is added.
	 */
	public RouteStop getNextRouteStopForCustomer(Transaction trans, Date date, long customerID, long routeID, int deliveryType,
			boolean excludeDate, long deliveryPointID) throws ServerArchipelException {
		return getNextRouteStopForCustomer(trans, date, customerID, routeID, deliveryType, excludeDate, deliveryPointID, -1);
	}

	/**
	 * The active route stop of the customer whose route drives first on or after date (after date
	 * when excludeDate). A deliveryPointID of -1 takes any delivery point, -2 only stops without one.
	 */
	public RouteStop getNextRouteStopForCustomer(Transaction trans, Date date, long customerID, long routeID, int deliveryType,
			boolean excludeDate, long deliveryPointID, long plantID) throws ServerArchipelException {
		RouteStop best = null;
		int bestOffset = Integer.MAX_VALUE;
		for (Object[] stop : getRouteStops(trans, date, customerID, routeID, deliveryPointID, plantID)) {
			int offset = daysUntil(date, ((Number) stop[3]).intValue(), excludeDate);
			// The strict less-than keeps the first of equal offsets. Rows come ordered by
			// routestop_id, so a tie goes to the lowest routestop_id.
			if (offset < bestOffset) {
				bestOffset = offset;
				// The stop and route built here carry only the ids, stop number and driving day
				// read from the row. When no row matches, best stays null and null is returned.
				RouteStop routeStop = new RouteStop(((Number) stop[0]).longValue());
				Route route = new Route(((Number) stop[1]).longValue());
				route.setDrivingDay(new Day(((Number) stop[3]).longValue()));
				routeStop.setRoute(route);
				routeStop.setStopNumber(((Number) stop[2]).intValue());
				best = routeStop;
			}
		}
		return best;
	}

	/**
	 * The first date on or after date (after date when excludeDate) on which the customer is
	 * driven: from its route stops, else from its delivery days of the given delivery type.
	 */
	public Date getNextDeliveryDate(Transaction trans, Date date, long customerID, long routeID, int deliveryType,
			boolean excludeDate) throws ServerArchipelException {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for (Object[] stop : getRouteStops(trans, date, customerID, routeID, ANY_DELIVERY_POINT, -1)) {
			days.add(((Number) stop[3]).intValue());
		}
		// Route stops take priority: delivery-type days are read only when no active route stop
		// matches.
		if (days.isEmpty()) {
			days = getDeliveryDays(trans, customerID, deliveryType);
		}
		// Returns null when neither source yields a single day.
		if (days.isEmpty()) {
			return null;
		}
		int bestOffset = Integer.MAX_VALUE;
		// For example, with the date on ABS day 5 and days 1 and 3, the offsets are (1-5+7)%7=3
		// and (3-5+7)%7=5. The result is the date plus 3 days.
		for (int day : days) {
			bestOffset = Math.min(bestOffset, daysUntil(date, day, excludeDate));
		}
		return ABSUtil.getDatePlusDays(date, bestOffset);
	}

	private static int daysUntil(Date date, int absDay, boolean excludeDate) {
		// Adding 7 before the modulo keeps the result in 0..6 when absDay is lower than the date's
		// day. This holds as long as both values come from the same weekly numbering.
		int offset = (absDay - ABSUtil.getABSDayOfWeek(date) + 7) % 7;
		// A stop on the date's own day counts as 0 days ahead. With excludeDate it is pushed a
		// full week, to 7.
		if (offset == 0 && excludeDate) {
			offset = 7;
		}
		return offset;
	}

	private ArrayList<Object[]> getRouteStops(Transaction trans, Date date, long customerID, long routeID, long deliveryPointID,
			long plantID) throws ServerArchipelException {
		ArrayList<Object[]> stops = new ArrayList<Object[]>();
		StringBuilder sql = new StringBuilder("select rs.routestop_id, rs.route_id, rs.stopnumber, r.drivingday_id "
				+ "from ROUTESTOP rs, ROUTE r where r.route_id = rs.route_id and rs.customer_id = ? "
				+ "and (rs.dateactive is null or rs.dateactive <= ?) and (rs.dateinactive is null or rs.dateinactive >= ?) "
				+ "and r.drivingday_id is not null");
		// Each optional condition appended here needs its parameter bound below in the same order:
		// route, then delivery point, then plant.
		if (routeID > 0) {
			sql.append(" and rs.route_id = ?");
		}
		if (deliveryPointID > 0) {
			sql.append(" and rs.deliverypoint_id = ?");
		} else if (deliveryPointID == -2) {
			sql.append(" and rs.deliverypoint_id is null");
		}
		if (plantID > 0) {
			sql.append(" and r.plant_id = ?");
		}
		sql.append(" order by rs.routestop_id");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql.toString());
			int idx = 1;
			stmt.setLong(idx++, customerID);
			// The date is bound twice, as the upper limit on dateactive and the lower limit on
			// dateinactive. A stop that becomes active or inactive exactly on the date is
			// therefore included.
			stmt.setDate(idx++, date);
			stmt.setDate(idx++, date);
			if (routeID > 0) {
				stmt.setLong(idx++, routeID);
			}
			if (deliveryPointID > 0) {
				stmt.setLong(idx++, deliveryPointID);
			}
			if (plantID > 0) {
				stmt.setLong(idx++, plantID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Both callers rely on this row layout: [0] routestop_id, [1] route_id, [2]
				// stopnumber, [3] drivingday_id. The query already drops rows with a null driving
				// day.
				stops.add(new Object[] { rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4) });
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer.handle. If that returns normally, the rows
			// read before the failure are returned.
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
		return stops;
	}

	/**
	 * Reads the customer's day_id values for one delivery type in ascending order. Failures are
	 * handled as in getRouteStops; the order does not matter to the minimum taken by the caller.
	 */
	private ArrayList<Integer> getDeliveryDays(Transaction trans, long customerID, int deliveryType) throws ServerArchipelException {
		ArrayList<Integer> days = new ArrayList<Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select day_id from CUSTOMERDELIVERYDAY where customer_id = ? and deliverytype = ? order by day_id");
			stmt.setLong(1, customerID);
			stmt.setInt(2, deliveryType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(rs.getInt(1));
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
		return days;
	}
}
