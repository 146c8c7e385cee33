/*
 * Persistence contract for trucks, adding a mileage update keyed by truck code and plant ID.
 */
package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;

public interface IPDTruck extends IPersistenceDelegate<Truck> {

	void updateTruckMileage(Transaction trans, String truckCode, long plantID, double mileage) throws ServerArchipelException;
}
