/*
 * Persistence contract for Address that adds nothing to the generic delegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAddress extends IPersistenceDelegate<Address> {

}
