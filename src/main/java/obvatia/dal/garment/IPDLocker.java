/*
 * Declares the persistence contract for Locker, adding lookups and one write keyed by wearer,
 * customer and locker IDs. Every added method takes the caller's Transaction and may throw
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import java.util.List;
import obvatia.bl.garment.Locker;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLocker extends IPersistenceDelegate<Locker> {

	/**
	 * The bank is given as a String and combined with a customer ID, and the result is a long ID
	 * rather than an object.
	 */
	long getBankDeliveryPoint(Transaction trans, String bank, long customerID) throws ServerArchipelException;

	long getLockerToReleaseForWearer(Transaction trans, long wearerID) throws ServerArchipelException;

	/**
	 * Returns a count as an int for a single locker ID.
	 */
	int getNoOfConnectedEmployments(Transaction trans, long lockerID) throws ServerArchipelException;

	/**
	 * Declared void, so a caller learns of failure only through ServerArchipelException.
	 */
	void releaseLockerOnWearerEmployment(Transaction trans, long wearerID, long deliveryPointID) throws ServerArchipelException;

	/**
	 * Takes the customers as any List and returns an ArrayList typed to Locker.
	 */
	ArrayList<Locker> getAllLockersForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
