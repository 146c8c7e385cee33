/*
 * Persistence contract for GeneralWashPrice with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralWashPrice extends IPersistenceDelegate<GeneralWashPrice> {
}
