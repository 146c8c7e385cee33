/*
 * Persistence contract for GeneralSpecialChargePrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralSpecialChargePrice extends IPersistenceDelegate<GeneralSpecialChargePrice> {
}
