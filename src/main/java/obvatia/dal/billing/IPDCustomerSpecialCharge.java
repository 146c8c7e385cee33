/*
 * Data access contract for CustomerSpecialCharge, adding one lookup that returns a single charge
 * keyed by customer ID and special charge code.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialCharge extends IPersistenceDelegate<CustomerSpecialCharge> {

	CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(Transaction trans, long customerID, String specialChargeCode) throws ServerArchipelException;
}
