/*
 * Persistence contract for GeneralReplacementPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralReplacementPrice extends IPersistenceDelegate<GeneralReplacementPrice> {
}
