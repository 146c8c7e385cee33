/*
 * Persistence contract for per-truck safety checks that adds a store keyed by truck.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSafetyCheckPerTruck extends IPersistenceDelegate<SafetyCheckPerTruck> {

	/**
	 * The truck ID is passed apart from the object to store.
	 */
	void store(Transaction trans, long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException;
}
