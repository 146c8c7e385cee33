/*
 * Persistence contract for route controls with reads and updates beyond the generic ones. It reads
 * the controls of an employee at a plant, the customers of a list of controls and a truck's
 * mileage for the previous day. It also updates two status columns of route controls, one for the
 * usage report email and one for the pocket PC.
 */
package obvatia.dal.billing;

import obvatia.bl.customer.Customer;
import java.util.List;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.IPersistenceDelegate;

public interface IPDRouteControl extends IPersistenceDelegate<RouteControl> {

	ArrayList<RouteControl> getRouteControlforPDA(Transaction trans, long employeeNumber, long plantID) throws ServerArchipelException;

	void updateRouteControlEmailCNTUsageRpt(Transaction trans, long routeControlID, int emailStatus) throws ServerArchipelException;

	List<Customer> getAllCustomerForRC(Transaction trans, List<RouteControl> routeControls) throws ServerArchipelException;

	double getMileagePrevDay(Transaction trans, String truckCode, java.sql.Date drivingDate) throws ServerArchipelException;

	/**
	 * Several route controls are named in one String, so the caller must build that text before
	 * the call.
	 */
	void updateRouteControlPocketPcStatus(Transaction trans, String routeControlIDs, int pocketPCStatus) throws ServerArchipelException;
}
