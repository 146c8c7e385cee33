/*
 * Declares the web order persistence operations on top of the generic delegate. It covers queries
 * for orders and departments by customer, web user, delivery date, status and plant, and ID
 * allocation per business unit. It also covers creating an order and its lines for a distribution
 * point, updating an order's user, delivery date and reference, and revoking confirmations. Every
 * method runs inside a caller-supplied Transaction and reports failures as
 * ServerArchipelException.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.Department;
import obvatia.bl.product.WebOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebOrder extends IPersistenceDelegate<WebOrder> {

	ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(Transaction trans, long customerID, Date deliveryDate)
			throws ServerArchipelException;

	ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(Transaction trans, long customerID, long webUserID, Date deliveryDate)
			throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrders(Transaction trans, long customerID, long languageID, int status, long plantID)
			throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(Transaction trans, long customerID, long languageID, long plantID)
			throws ServerArchipelException;

	long getNextIDForWebOrder(Transaction trans, long businessUnitID) throws ServerArchipelException;

	long getWebOrderIDForDeliveryDate(Transaction trans, long customerID, long webUserID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Returns nothing; the matching read is IPDWebOrderLine.getWebOrdersLinesForDistributionPoint,
	 * which takes the same customer, distribution point, order, delivery date and web user keys.
	 */
	void createWebOrdersLinesForDistributionPoint(Transaction trans, long customerID, long distributionPointID, long webOrderID,
			String tom, Date deliveryDate, long webUserID) throws ServerArchipelException;

	void updateInfoForWebOrder(Transaction trans, long webOrderID, long webUserID, Date deliveryDate, String reference)
			throws ServerArchipelException;

	WebOrder createWebOrder(Transaction trans, WebOrder order) throws ServerArchipelException;

	ArrayList<WebOrder> revokeConfirmationPerWebOrders(Transaction trans, ArrayList<WebOrder> orders, long webUserID)
			throws ServerArchipelException;

	ArrayList<String> getCountedWebOrderCustomersForLogOff(Transaction trans, long webUserID) throws ServerArchipelException;
}
