/*
 * Persistence contract for CustomerSalesPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerSalesPrice extends IPersistenceDelegate<CustomerSalesPrice> {
}
