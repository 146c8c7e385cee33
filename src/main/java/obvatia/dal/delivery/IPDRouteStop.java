/*
 * Persistence contract for route stops. It covers lookups for a customer by date or by route, the
 * DeliveryPoint business hours for a Stop, and moving route stops from one contact person ID to
 * another.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRouteStop extends IPersistenceDelegate<RouteStop> {

	RouteStop getFirstRouteStopForCustomer(Transaction trans, long customerID, Date date) throws ServerArchipelException;

	RouteStop getRouteStopForCustomerForRoute(Transaction trans, long customerID, long routeID) throws ServerArchipelException;

	DeliveryPoint getBussHrsPerStop(Transaction trans, Stop stop) throws ServerArchipelException;

	void updateRouteStopForReplacedPerson(Transaction trans, long contactPersonID, long newContactPersonID)
			throws ServerArchipelException;
}
