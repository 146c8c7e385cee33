/*
 * Persistence contract for DistributionPoint. It adds lookups by department, by customer and by
 * route control stop, stock-count rows as DepartmentStockForWeb, and LAConsumptionPointDTO lists
 * for a customer.
 */
package obvatia.dal.customer;

import obvatia.dto.la.LAConsumptionPointDTO;
import java.util.ArrayList;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDistributionPoint extends IPersistenceDelegate<DistributionPoint> {

	/**
	 * Returns only an id, whereas getFirstDistributionPointOfCustomer below returns a full
	 * DistributionPoint.
	 */
	long getFirstDistributionPointOfDepartment(Transaction trans, long depID) throws ServerArchipelException;

	/**
	 * Overloaded on the date type like the department stock-count query, but keyed by a stock
	 * count schedule id rather than a stock count id.
	 */
	ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(Transaction trans, long stockCountScheduleID, long customerID, long webUserID, java.sql.Date date) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(Transaction trans, long stockCountScheduleID, long customerID, long webUserID, java.util.Date date) throws ServerArchipelException;

	ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(Transaction trans, long customerID) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(Transaction trans, long routeControlID, long stopID) throws ServerArchipelException;

	ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	DistributionPoint getFirstDistributionPointOfCustomer(Transaction trans, long customerID, boolean inactiveToo, int p3, boolean load) throws ServerArchipelException;
}
