/*
 * Persistence contract for Currency that declares nothing beyond the generic delegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCurrency extends IPersistenceDelegate<Currency> {

}
