/*
 * Persistence contract for GeneralInsurancePrice with only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralInsurancePrice extends IPersistenceDelegate<GeneralInsurancePrice> {
}
