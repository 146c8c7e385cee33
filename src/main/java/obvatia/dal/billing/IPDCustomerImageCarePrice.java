/*
 * Types the generic IPersistenceDelegate to CustomerImageCarePrice, adding no members.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerImageCarePrice extends IPersistenceDelegate<CustomerImageCarePrice> {
}
