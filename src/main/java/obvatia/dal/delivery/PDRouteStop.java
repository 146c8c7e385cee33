/*
 * Maps RouteStop objects to the ROUTESTOP table and answers a few lookups on it by customer, route
 * and stop. create, store and loadInfo fill the statement they are given in the column order of
 * CREATE, STORE and LOAD. bind and read keep that order in step with FIELDS. The lookups prepare
 * their own statements on the transaction's connection, close them through close and pass failures
 * to ExceptionHandlerServer. A stop's delivery point is loaded in full through pdDeliveryPoint.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDeliveryPoint;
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

/**
 * ROUTESTOP: the stops of a customer's delivery points on the routes.
 */
@Repository
public class PDRouteStop extends PersistenceDelegate<RouteStop> implements IPDRouteStop {

	/**
	 * Column order here is what read relies on: 1 id, 2 route, 3 stop number, 4 delivery point, 5
	 * stop type, 6 return route, 7 user, 8 timestamp. Every select built from it must keep it at
	 * the start of its select list.
	 */
	private static final String FIELDS = "RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.STOPNUMBER, RS.DELIVERYPOINT_ID, RS.STOPTYPE, RS.RETURNROUTE_ID, "
			+ "RS.SYSTEMUSER_ID, RS.TIMESTAMP";

	/**
	 * Used by getBussHrsPerStop to load the full delivery point; nothing in this class assigns it,
	 * so it must be set before that method runs.
	 */
	private IPDDeliveryPoint pdDeliveryPoint;

	private final String FIRST_FOR_CUSTOMER;
	private final String FOR_CUSTOMER_AND_ROUTE;
	private final String DELIVERYPOINT_OF_ROUTESTOP;
	private final String REPLACE_CONTACTPERSON;

	public PDRouteStop() {
		super();
		CREATE = "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, DELIVERYPOINT_ID, STOPTYPE, RETURNROUTE_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(8) + ")";
		STORE = "update ROUTESTOP set ROUTE_ID = ?, STOPNUMBER = ?, DELIVERYPOINT_ID = ?, STOPTYPE = ?, RETURNROUTE_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where ROUTESTOP_ID = ?";
		LOAD = "select " + FIELDS + " from ROUTESTOP RS where RS.ROUTESTOP_ID = ?";
		REMOVE = "delete from ROUTESTOP where ROUTESTOP_ID = ?";
		// The date is bound twice, once for each bound of the active range: a stop is active from
		// DATEACTIVE inclusive until DATEINACTIVE exclusive, and a null bound is open. The left
		// join keeps stops without a matching route row, and the id breaks ties after route and
		// stop number.
		FIRST_FOR_CUSTOMER = "select " + FIELDS + " from ROUTESTOP RS left join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID where RS.CUSTOMER_ID = ? "
				+ "and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) "
				+ "order by R.ROUTENUMBER, RS.STOPNUMBER, RS.ROUTESTOP_ID";
		FOR_CUSTOMER_AND_ROUTE = "select " + FIELDS + " from ROUTESTOP RS where RS.CUSTOMER_ID = ? and RS.ROUTE_ID = ? "
				+ "order by RS.STOPNUMBER, RS.ROUTESTOP_ID";
		DELIVERYPOINT_OF_ROUTESTOP = "select DELIVERYPOINT_ID from ROUTESTOP where ROUTESTOP_ID = ?";
		REPLACE_CONTACTPERSON = "update ROUTESTOP set CONTACTPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?";
	}

	/**
	 * Binds SQL NULL when the object is absent or its id is zero or negative, so an unsaved route
	 * or delivery point is stored as no reference rather than as id 0.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Binds the seven non-key columns at start..start+6: route, stop number, delivery point, stop
	 * type, return route, user, timestamp. create passes 2 so they follow the id at 1; store
	 * passes 1 so the id lands at 8 for the where clause. The timestamp is always the current
	 * time, not the object's.
	 */
	private void bind(PreparedStatement stmt, RouteStop rs, long sysUserID, int start) throws SQLException {
		setID(stmt, start, rs.getRoute());
		stmt.setInt(start + 1, rs.getStopNumber());
		setID(stmt, start + 2, rs.getDeliveryPoint());
		stmt.setInt(start + 3, rs.getStopType());
		setID(stmt, start + 4, rs.getReturnRoute());
		stmt.setLong(start + 5, sysUserID);
		stmt.setTimestamp(start + 6, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, RouteStop rs, long sysUserID) throws Exception {
		// The id is set on the object before the insert runs, so the object carries it even if
		// execute then fails.
		long id = getTableNextID(conn, "ROUTESTOP");
		rs.setID(id);
		stmt.setLong(1, id);
		bind(stmt, rs, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, RouteStop rs, long sysUserID) throws Exception {
		bind(stmt, rs, sysUserID, 1);
		stmt.setLong(8, rs.getID());
		// Zero updated rows means no row has this id, which is raised as NO_DATA_FOUND instead of
		// passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Checks wasNull right after each getLong, because getLong returns 0 for SQL NULL; a null
	 * column gives a null reference instead of an object with id 0.
	 */
	private static RouteStop read(ResultSet rs, RouteStop routeStop) throws SQLException {
		routeStop.setID(rs.getLong(1));
		long id = rs.getLong(2);
		routeStop.setRoute(rs.wasNull() ? null : new Route(id));
		routeStop.setStopNumber(rs.getInt(3));
		id = rs.getLong(4);
		routeStop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		routeStop.setStopType(rs.getInt(5));
		id = rs.getLong(6);
		routeStop.setReturnRoute(rs.wasNull() ? null : new Route(id));
		routeStop.setSystemUserID(rs.getLong(7));
		routeStop.setTimestamp(rs.getTimestamp(8));
		return routeStop;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RouteStop routeStop) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, routeStop.getID());
			rs = stmt.executeQuery();
			// An unknown id is an error here, not an empty result.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, routeStop);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Binds params with setObject at positions 1, 2, ... in the order given and returns only the
	 * first row as a new RouteStop, or null when there is none. The result set and statement are
	 * closed in every case.
	 */
	private RouteStop first(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return read(rs, new RouteStop());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * Closes the result set before its statement; either may be null.
	 */
	private void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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

	/**
	 * The customer's route stop active on the date on the lowest route number and stop number, or
	 * null.
	 */
	public RouteStop getFirstRouteStopForCustomer(Transaction trans, long customerID, Date date) throws ServerArchipelException {
		// date is passed twice because FIRST_FOR_CUSTOMER has one placeholder for each bound of
		// the active range.
		return first(trans, FIRST_FOR_CUSTOMER, customerID, date, date);
	}

	public RouteStop getRouteStopForCustomerForRoute(Transaction trans, long customerID, long routeID) throws ServerArchipelException {
		// No date filter here: the first stop by stop number and id is returned whether or not it
		// is active.
		return first(trans, FOR_CUSTOMER_AND_ROUTE, customerID, routeID);
	}

	/**
	 * The delivery point of the stop (or of its route stop) with its business hours, or null when
	 * the stop has neither.
	 */
	public DeliveryPoint getBussHrsPerStop(Transaction trans, Stop stop) throws ServerArchipelException {
		// The stop's own delivery point wins. -1 marks that it has none, and only then is the
		// route stop's DELIVERYPOINT_ID looked up.
		long deliveryPointID = stop.getDeliveryPoint() != null ? stop.getDeliveryPoint().getID() : -1;
		if (deliveryPointID <= 0 && stop.getRouteStop() != null) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = trans.getConnection().prepareStatement(DELIVERYPOINT_OF_ROUTESTOP);
				stmt.setLong(1, stop.getRouteStop().getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					// getLong yields 0 for a null DELIVERYPOINT_ID, which the check below treats
					// like no row. For example, a route stop without a delivery point gives 0, and
					// the method returns null.
					deliveryPointID = rs.getLong(1);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				close(rs, stmt);
			}
		}
		if (deliveryPointID <= 0) {
			return null;
		}
		DeliveryPoint dp = new DeliveryPoint(deliveryPointID);
		// Loads the full delivery point through pdDeliveryPoint in the same transaction.
		pdDeliveryPoint.load(trans, dp);
		return dp;
	}

	/**
	 * Points every route stop of the replaced contact person at the new one and stamps the
	 * transaction's user and the current time. When no row matches, the update changes nothing and
	 * raises no error.
	 */
	public void updateRouteStopForReplacedPerson(Transaction trans, long contactPersonID, long newContactPersonID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(REPLACE_CONTACTPERSON);
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contactPersonID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Route stops cannot be queried by SelectionCriteria; callers get
	 * UnsupportedOperationException.
	 */
	@Override
	public ArrayList<RouteStop> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
