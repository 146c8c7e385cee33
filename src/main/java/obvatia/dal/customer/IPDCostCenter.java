/*
 * Cost-center persistence contract built on IPDPOChild rather than the plain delegate. It adds
 * queries by customer, web user, address and product list, plus bulk updates of invoice address
 * and contact person. Most methods take the caller's Transaction.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostCenter extends IPDPOChild<CostCenter> {

	/**
	 * Returns a raw ArrayList keyed by both a distribution-point link ID and a customer link ID.
	 */
	ArrayList getHistoryCostCenter(Transaction trans, long distPointLinkID, long customerLinkID) throws ServerArchipelException;

	/**
	 * This overload takes no Transaction, unlike its siblings.
	 */
	ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException;

	ArrayList<CostCenter> getInfoCollection(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * The loadAddInfo flag selects whether extra data is loaded for each cost center.
	 */
	ArrayList<CostCenter> getInfoCollection(Transaction trans, long customerID, boolean loadAddInfo) throws ServerArchipelException;

	/**
	 * Returns a raw list, while existsCostCenterOverview with the same arguments answers only
	 * whether any such entry exists.
	 */
	ArrayList getCostCenterOverview(Transaction trans, long customerNumber, int custType) throws ServerArchipelException;

	boolean existsCostCenterOverview(Transaction trans, long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * Updates the invoice address ID for the given customer's cost centers in one call.
	 */
	void updateCostCenterInvoiceAddressForCustomer(Transaction trans, long invoiceAddressID, long customerID) throws ServerArchipelException;

	ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(Transaction trans, long customerID, long webUserID) throws ServerArchipelException;

	/**
	 * Reports whether any cost center uses the given invoice address ID.
	 */
	boolean existsCostCenterWithAddress(Transaction trans, long invoiceAddressID) throws ServerArchipelException;

	CostCenter getFirstCostCenterForPLPC(Transaction trans, ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * The replaced contact person ID comes first and its replacement second.
	 */
	void updateCostCenterForReplacedPerson(Transaction trans, long contactPersonID, long replaceContactPersonID) throws ServerArchipelException;

	boolean customerHasCostCenterSpecificSpecialCharge(Transaction trans, long customerID) throws ServerArchipelException;
}
