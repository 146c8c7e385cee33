package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.delivery.Route;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRoute extends IPersistenceDelegate<Route> {

	/**
	 * The customer's active route stop whose route drives last on or before date, for the delivery
	 * point (-1: any): [route, driving date, route stop], each null when there is none.
	 */
	ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(Transaction trans, long customerID, Date date, int deliveryType,
			long deliveryPointID) throws ServerArchipelException;

	String getAllDrivingsDaysForCustAndPlant(Transaction trans, long customerID, long plantID) throws ServerArchipelException;
}
