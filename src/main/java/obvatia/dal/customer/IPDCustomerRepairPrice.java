/*
 * Persistence contract for CustomerRepairPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerRepairPrice extends IPersistenceDelegate<CustomerRepairPrice> {
}
