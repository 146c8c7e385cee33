/*
 * Persistence contract for statement headers, which are stored as InvoiceHeader objects, with one
 * extra lookup of a customer's route number.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatement extends IPersistenceDelegate<InvoiceHeader> {

	/**
	 * In PDStatement this is the ROUTENUMBER of the first route stopping at the customer, ordered
	 * by route number and then stop number. It is 0 when no route stops there.
	 */
	int getRouteNumberForCustomer(Transaction trans, long customerID) throws ServerArchipelException;
}
