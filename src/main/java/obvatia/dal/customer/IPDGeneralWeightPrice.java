/*
 * Persistence contract for GeneralWeightPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralWeightPrice extends IPersistenceDelegate<GeneralWeightPrice> {
}
