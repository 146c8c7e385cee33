/*
 * Persistence contract for GeneralRentPrice with only the generic IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralRentPrice extends IPersistenceDelegate<GeneralRentPrice> {
}
