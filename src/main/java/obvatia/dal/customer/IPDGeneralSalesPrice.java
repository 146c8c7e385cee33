/*
 * Persistence contract for GeneralSalesPrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralSalesPrice extends IPersistenceDelegate<GeneralSalesPrice> {
}
