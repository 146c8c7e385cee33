package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;

public interface IPDStatus extends IPersistenceDelegate<Status> {

	/**
	 * All statuses: status type to (status code to status ID).
	 */
	Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException;

	/**
	 * Loads the status by its type and code.
	 */
	void loadByUniqueIndex(Transaction trans, Status status) throws ServerArchipelException;
}
