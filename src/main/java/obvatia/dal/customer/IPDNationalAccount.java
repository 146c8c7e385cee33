/*
 * Persistence contract for NationalAccount with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.dal.IPersistenceDelegate;

public interface IPDNationalAccount extends IPersistenceDelegate<NationalAccount> {
}
