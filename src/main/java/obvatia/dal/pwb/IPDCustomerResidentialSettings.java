/*
 * Persistence contract for CustomerResidentialSettings, with no extra members.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {
}
