/*
 * Declares the persistence contract for StandardInventory, with one bulk query driven by a list of
 * customers.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStandardInventory extends IPersistenceDelegate<StandardInventory> {

	/**
	 * Returns a raw ArrayList even though the interface is typed to StandardInventory, so callers
	 * must cast its elements.
	 */
	ArrayList getAllStandardInventoryForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
