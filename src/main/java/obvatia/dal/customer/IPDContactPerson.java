/*
 * Extends the ContactPerson persistence contract with two lookups scoped to one customer ID.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type.
	 */
	ArrayList getContactPersons(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Returns a single ContactPerson for the given customer.
	 */
	ContactPerson getLastContactPersonForCustomer(Transaction trans, long customerID) throws ServerArchipelException;
}
