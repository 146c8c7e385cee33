/*
 * Persistence contract for CustomerSpecialChargePrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerSpecialChargePrice extends IPersistenceDelegate<CustomerSpecialChargePrice> {
}
