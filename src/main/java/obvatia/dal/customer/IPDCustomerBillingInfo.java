/*
 * Persistence contract for CustomerBillingInfo, adding an existence check per customer and a
 * targeted update of one customer's statement cut-off date, both run within a Transaction.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	boolean existsCBIForCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	void updateStatementCutOffDate(Transaction trans, long customerID, Date cutOffDate) throws ServerArchipelException;
}
