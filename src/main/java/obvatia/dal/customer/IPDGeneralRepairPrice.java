/*
 * Persistence contract for GeneralRepairPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralRepairPrice extends IPersistenceDelegate<GeneralRepairPrice> {
}
