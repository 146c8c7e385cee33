package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCustomerInventoryCount extends IPersistenceDelegate<CustomerInventoryCount> {

	ArrayList<Date> getLast6BagTagsDatesForCustomer(Transaction trans, long customerID, Date countDate) throws ServerArchipelException;

	ArrayList getCustomerInventoryCountForDates(Transaction trans, ArrayList dates, long customerID, Date countDate, SelectionCriteria sc)
			throws ServerArchipelException;

	void saveCustomerInventoryCount(Transaction trans, long customerID, Date countDate, ArrayList<CustomerInventoryCount> counts)
			throws ServerArchipelException;

	/**
	 * The customer's first distribution point (lowest product list id) whose product list holds
	 * the product on the date, or -1.
	 */
	long getDistributionPointForProduct(Transaction trans, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date) throws ServerArchipelException;

	/**
	 * The customer's circulating inventory of the product on the date: the sum of the rental
	 * quantity adjustments of its product lists up to that date.
	 */
	int getCirculatingInventory(Transaction trans, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date date) throws ServerArchipelException;
}
