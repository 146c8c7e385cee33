/*
 * Persistence contract for ContactPersonFunction with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContactPersonFunction extends IPersistenceDelegate<ContactPersonFunction> {
}
