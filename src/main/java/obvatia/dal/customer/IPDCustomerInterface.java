/*
 * Persistence contract for CustomerInterface. Beyond the generic operations, it updates
 * customer-related columns (bill customer, plant for a customer, CRMI status), adds or changes
 * chain and national account data for a Plant and Customer, and exports a CustomerInterface with a
 * status string.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInterface extends IPersistenceDelegate<CustomerInterface> {

	/**
	 * This method and storeOnUniqueIndex take a generic PersistentObject rather than a
	 * CustomerInterface; together with updateBillCust they declare plain Exception instead of
	 * ServerArchipelException.
	 */
	void loadInfoOnRecNum(Transaction trans, PersistentObject po) throws Exception;

	void storeOnUniqueIndex(Transaction trans, PersistentObject newObj) throws Exception;

	int updateBillCust(Transaction trans, long custNr, long debtorNr) throws Exception;

	void AddChainAndNationalAccount(Transaction trans, CustomerInterface custInterface) throws ServerArchipelException;

	void changeChainAndNationalAccount(Transaction trans, CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException;

	void exportCustomerInterface(Transaction trans, Plant plant, Customer cust, CustomerInterface custInterface, String status) throws ServerArchipelException;

	void updatePlantForCustomer(Transaction trans, String plantCode, long custNo) throws ServerArchipelException;

	void updateStatusForCRMI(Transaction trans, long crmi_ID, String plantNumber, long recnum, int status) throws ServerArchipelException;
}
