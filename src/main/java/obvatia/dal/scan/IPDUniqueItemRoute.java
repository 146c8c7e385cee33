/*
 * Declares two lookups beyond the generic UniqueItemRoute delegate, each finding a delivery-date
 * route within the caller's transaction from plant, customer, delivery point, department,
 * distribution point, a reference date, a stock marker and a lock flag.
 */
package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	UniqueItemRoute determineDeliveryDateRouteClean(Transaction trans, long plantID, long customerID,
			long deliveryPointID, long departmentID, int routeType, Date referenceDate, long routeID,
			long distributionPointID, String fromStock, boolean lock) throws ServerArchipelException;

	/**
	 * Unlike determineDeliveryDateRouteClean, takes neither a route type nor a route ID.
	 */
	UniqueItemRoute determineDeliveryDatePWBSoil(Transaction trans, long plantID, long customerID,
			long deliveryPointID, long departmentID, Date referenceDate, long distributionPointID, String fromStock,
			boolean lock) throws ServerArchipelException;
}
