/*
 * Persistence contract typed on the general PersistentObject. It adds batch operations driven by a
 * PlantProcess and a contact-person replacement.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContract extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Both batch operations run inside the caller's transaction and take the PlantProcess as their
	 * only input.
	 */
	void updateContractPrices(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException;

	void automaticExtendContracts(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException;

	/**
	 * The old contact person ID comes first and its replacement second.
	 */
	void updateContractForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException;
}
