/*
 * Customer persistence contract. It adds reads at different levels of detail, such as minimal,
 * PDA, statement, invoice and related info. It also adds selection of customers for invoicing,
 * statements and finance charges, plus visit and delivery-day queries and a contact-person
 * replacement. Many methods return raw ArrayList, so callers must know the element type.
 */
package obvatia.dal.customer;

import obvatia.dto.la.LACustomerDTO;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomer extends IPersistenceDelegate<Customer> {

	/**
	 * Returns a count as an int for the given customer and department. The third argument is
	 * passed through unnamed.
	 */
	int getVisitDaysOfCustomer(Transaction trans, long customerID, long departmentID, int p3) throws ServerArchipelException;

	ArrayList getAllDeliveryDays(Transaction trans, long customerID, int p2) throws ServerArchipelException;

	Customer getCustomerRelatedInfo(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Groups debtors as a map from one Customer to a list of Customers. The method below returns
	 * the same selection as a flat raw list.
	 */
	HashMap<Customer,ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(Transaction trans, long buID, boolean activeOnly) throws ServerArchipelException;

	ArrayList getDebtorsForFinanceChargeGeneration(Transaction trans, long buID, boolean activeOnly) throws ServerArchipelException;

	Customer getCustomerForStatement(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Selects statement customers by a customer-number range and a chain-code range, along with
	 * frequency and layout IDs and a default business unit ID.
	 */
	ArrayList getSelectedCustomersForStatement(Transaction trans, int sortOn, long minCustNo, long maxCustNo, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException;

	void loadCustomerInfoForInvoice(Transaction trans, Customer cust) throws ServerArchipelException;

	/**
	 * Two minimal variants exist. getCustomerMinimalInfoForPDA below takes the same arguments.
	 */
	Customer getCustomerMinimalInfo(Transaction trans, long customerID) throws ServerArchipelException;

	int getCustomerRelatedValue(Transaction trans, long customerID) throws ServerArchipelException;

	boolean isWearerGarmentBudget(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Invoicing selection by cluster ID. The overload below selects by invoice frequency and a
	 * customer-number range instead. Both filter by allowed rent periods and business unit.
	 */
	ArrayList getCustomersToInvoice(Transaction trans, long clusterID, boolean p2, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p6, boolean residentialServices, boolean p8, boolean p9, boolean p10) throws ServerArchipelException;

	/**
	 * minCustomerNumber is an int while maxCustomerNumber is a long.
	 */
	ArrayList getCustomersToInvoice(Transaction trans, long invoiceFrequencyID, int minCustomerNumber, long maxCustomerNumber, boolean p4, boolean excludeCustomersIncluster, ArrayList allowedCustomerRentPeriods, BusinessUnit businessUnit, boolean corrections, boolean p9, boolean residentialServices, boolean p11, boolean p12, boolean p13) throws ServerArchipelException;

	/**
	 * Returns the hour difference as a long for the customer's time zone.
	 */
	long getTimeZoneHrsDiff(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Fills the passed LACustomerDTO in place instead of returning a new object.
	 */
	void loadLACustomer(Transaction trans, LACustomerDTO customer) throws ServerArchipelException;

	/**
	 * The old contact person ID comes first and the new one second, the same order as the matching
	 * contract and cost-center methods.
	 */
	void updateCustomerForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException;

	Customer getCustomerMinimalInfoForPDA(Transaction trans, long customerID) throws ServerArchipelException;
}
