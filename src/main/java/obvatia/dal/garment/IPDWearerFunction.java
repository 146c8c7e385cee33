/*
 * Declares the persistence contract for WearerFunction, with one bulk query driven by a list of
 * customers.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerFunction extends IPersistenceDelegate<WearerFunction> {

	/**
	 * Returns a raw ArrayList even though the interface is typed to WearerFunction.
	 */
	ArrayList getAllWearerFunctionsForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;
}
