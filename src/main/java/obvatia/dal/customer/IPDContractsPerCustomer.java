/*
 * Contract for ContractsPerCustomer rows. It adds date-based queries for one customer and a bulk
 * contact-person replacement.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.ContractsPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractsPerCustomer extends IPersistenceDelegate<ContractsPerCustomer> {

	/**
	 * The date is a java.sql.Date, so only the day is compared, not a time of day.
	 */
	ContractsPerCustomer getActiveContract(Transaction trans, long customerID, Date date) throws ServerArchipelException;

	/**
	 * The contact person being replaced comes first, the new one second.
	 */
	void updateContractsPerCustForReplacedPerson(Transaction trans, long contactPersonID, long newContactPersonID)
			throws ServerArchipelException;

	boolean hasAniversaryPrice(Transaction trans, long customerID, Date date) throws ServerArchipelException;
}
