/*
 * Persistence contract for GeneralEmblemPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralEmblemPrice extends IPersistenceDelegate<GeneralEmblemPrice> {
}
