/*
 * Persistence contract for CustomerRentPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerRentPrice extends IPersistenceDelegate<CustomerRentPrice> {
}
