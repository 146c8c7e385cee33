/*
 * Finds the planned delivery for a customer at a plant through up to three queries, each run only
 * when the one before found something. First the active route stops are scanned, and the stop
 * whose driving day comes soonest from the reference date is kept. Then the route control for that
 * route and date is read, locked if asked. Last, that control's stop for the route stop is read.
 * The result starts with the reference date as its planned date and is filled as far as the chain
 * reaches.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The planned delivery of a customer's goods: the first drive, on or after the reference date, of
 * a route of the plant that stops at the customer (at the delivery point, or at the customer as a
 * whole). A route drives on the day of its driving day (DAY.DAYNUMBER, 1 is Monday). The route
 * control of that drive and its stop for the route stop are taken when they exist. Without such a
 * route stop the reference date itself is the planned date.
 */
@Repository
public class PDUniqueItemRoute extends PersistenceDelegate<UniqueItemRoute> implements IPDUniqueItemRoute {

	/**
	 * All three SQL strings are fixed in the constructor.
	 */
	private final String sqlRouteStops;
	private final String sqlRouteControl;
	private final String sqlStop;

	public PDUniqueItemRoute() {
		// Placeholders in order are plant, customer, delivery point, route twice, and reference
		// date twice. A route ID of 0 or less turns the route filter off. A null delivery point
		// matches any delivery point.
		sqlRouteStops = "select RS.ROUTESTOP_ID, RS.STOPNUMBER, R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, D.DAYNUMBER, RS.DELIVERYPOINT_ID "
				+ "from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID join DAY D on D.DAY_ID = R.DRIVINGDAY_ID "
				+ "where R.PLANT_ID = ? and RS.CUSTOMER_ID = ? and (RS.DELIVERYPOINT_ID is null or RS.DELIVERYPOINT_ID = ?) "
				+ "and (? <= 0 or R.ROUTE_ID = ?) and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) "
				+ "and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) order by R.ROUTENUMBER, RS.STOPNUMBER";
		// Ordered by ID, so when one route and date has several route controls the lowest ID is
		// taken; sqlStop is ordered the same way.
		sqlRouteControl = "select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE = ? order by ROUTECONTROL_ID";
		sqlStop = "select STOP_ID, STOPNUMBER from STOP where ROUTECONTROL_ID = ? and ROUTESTOP_ID = ? order by STOP_ID";
	}

	@Override
	public ArrayList<UniqueItemRoute> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Route type, department, distribution point and the from-stock flag do not narrow the
	 * choice; routeID above 0 keeps only that route. With lock the route control row is locked.
	 */
	@Override
	public UniqueItemRoute determineDeliveryDateRouteClean(Transaction trans, long plantID, long customerID, long deliveryPointID,
			long departmentID, int routeType, Date referenceDate, long routeID, long distributionPointID, String fromStock, boolean lock)
			throws ServerArchipelException {
		return determine(trans, plantID, customerID, deliveryPointID, referenceDate, routeID, lock);
	}

	@Override
	public UniqueItemRoute determineDeliveryDatePWBSoil(Transaction trans, long plantID, long customerID, long deliveryPointID,
			long departmentID, Date referenceDate, long distributionPointID, String fromStock, boolean lock) throws ServerArchipelException {
		// A route ID of -1 disables the route filter.
		return determine(trans, plantID, customerID, deliveryPointID, referenceDate, -1, lock);
	}

	private UniqueItemRoute determine(Transaction trans, long plantID, long customerID, long deliveryPointID, Date referenceDate,
			long routeID, boolean lock) throws ServerArchipelException {
		UniqueItemRoute uir = new UniqueItemRoute();
		uir.setPlannedOutDate(referenceDate);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlRouteStops);
			int idx = 1;
			stmt.setLong(idx++, plantID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, deliveryPointID);
			stmt.setLong(idx++, routeID);
			stmt.setLong(idx++, routeID);
			stmt.setDate(idx++, referenceDate);
			stmt.setDate(idx++, referenceDate);
			rs = stmt.executeQuery();
			int referenceDay = ABSUtil.getABSDayOfWeek(referenceDate);
			int bestDays = Integer.MAX_VALUE;
			boolean bestAtDeliveryPoint = false;
			while (rs.next()) {
				// Example: DAYNUMBER 2 with reference day 5 gives (2-5+7)%7 = 4 days ahead. The
				// same day gives 0, so a drive on the reference date itself counts.
				int days = (rs.getInt(6) - referenceDay + 7) % 7;
				// Column 7 is read only so wasNull can tell a delivery-point stop from a
				// customer-wide one.
				rs.getLong(7);
				boolean atDeliveryPoint = !rs.wasNull();
				// A strictly nearer day wins. On equal days a delivery-point stop replaces a
				// customer-wide one; otherwise the first row in route number and stop number order
				// stays.
				if (days < bestDays || (days == bestDays && atDeliveryPoint && !bestAtDeliveryPoint)) {
					bestDays = days;
					bestAtDeliveryPoint = atDeliveryPoint;
					Route route = new Route(rs.getLong(3));
					route.setRouteNumber(rs.getInt(4));
					route.setDescription(rs.getString(5));
					RouteStop routeStop = new RouteStop(rs.getLong(1));
					routeStop.setStopNumber(rs.getInt(2));
					routeStop.setRoute(route);
					uir.setPlannedOutRoute(route);
					uir.setPlannedOutRS(routeStop);
					uir.setPlannedOutDate(ABSUtil.getDatePlusDays(referenceDate, days));
				}
			}
			// Each resource is closed and nulled before reuse, so the finally block does not close
			// it twice.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			if (uir.getPlannedOutRS() == null) {
				return uir;
			}

			// With lock, " for update" locks the route control row read in this transaction.
			stmt = trans.getConnection().prepareStatement(sqlRouteControl + (lock ? " for update" : ""));
			stmt.setLong(1, uir.getPlannedOutRoute().getID());
			stmt.setDate(2, uir.getPlannedOutDate());
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteControl routeControl = new RouteControl(rs.getLong(1));
				routeControl.setRoute(uir.getPlannedOutRoute());
				routeControl.setDrivingDate(uir.getPlannedOutDate());
				uir.setPlannedOutRouteControl(routeControl);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			if (uir.getPlannedOutRouteControl() == null) {
				return uir;
			}

			stmt = trans.getConnection().prepareStatement(sqlStop);
			stmt.setLong(1, uir.getPlannedOutRouteControl().getID());
			stmt.setLong(2, uir.getPlannedOutRS().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				Stop stop = new Stop(rs.getLong(1));
				stop.setStopNumber(rs.getInt(2));
				uir.setPlannedOutStop(stop);
				// The same Stop becomes both the planned and the last out stop.
				uir.setLastOutStop(stop);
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
		// If handle returns after a failure, the object is returned filled as far as it got.
		return uir;
	}
}
