/*
 * Persistence contract for CustomerWashPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerWashPrice extends IPersistenceDelegate<CustomerWashPrice> {
}
