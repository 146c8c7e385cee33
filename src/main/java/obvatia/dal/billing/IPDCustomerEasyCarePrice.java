/*
 * Types the generic IPersistenceDelegate to CustomerEasyCarePrice, adding no members.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerEasyCarePrice extends IPersistenceDelegate<CustomerEasyCarePrice> {
}
