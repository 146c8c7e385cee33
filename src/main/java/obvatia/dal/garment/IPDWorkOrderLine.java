/*
 * Declares the WorkOrderLine contract on top of IPDPOChild: line loads by parent, updates of
 * quantities, dates and purchase links, invoicing queries for sales and credit notes, replacement
 * and push-order helpers, and lookups of the parent work order. Every member takes the caller's
 * Transaction first and declares ServerArchipelException. Most results are raw ArrayLists, so
 * callers cast the elements themselves. Several operations are overload families in which each
 * variant adds flags or swaps the key used for selection.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWorkOrderLine extends IPDPOChild<WorkOrderLine> {

	/**
	 * The four loadAll overloads form a chain, each adding one flag: product info, then
	 * fulfillment group info, then forSales, then emblems.
	 */
	ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales) throws ServerArchipelException;

	ArrayList loadAll(Transaction trans, long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems) throws ServerArchipelException;

	/**
	 * Keyed by a single work order line ID rather than by a parent ID.
	 */
	ArrayList loadAllModifications(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	void updateQuantity(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Selects lines by status, employment, product, size and finishing method, and applies an int
	 * difference instead of an absolute quantity.
	 */
	void updateWorkOrders(Transaction trans, long statusID, long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID, int difference) throws ServerArchipelException;

	void clearPurchaseOrderLineInfo(Transaction trans, long purchaseOrderHeaderID) throws ServerArchipelException;

	/**
	 * This variant is keyed by a purchase order line and adds filters (direct issue only, emblem
	 * loading, an int showWorkorders mode and SelectionCriteria). The overload below takes a
	 * purchase order header and a work order instead.
	 */
	ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderLineID, boolean onlyDirectIssue, boolean getWorkOrderEmblem, int showWorkorders, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderHeaderID, long workOrderID) throws ServerArchipelException;

	void updateExpectedDate(Transaction trans, long purchaseOrderLineID, Date date) throws ServerArchipelException;

	/**
	 * One of the few methods here that returns a list typed to WorkOrderLine.
	 */
	ArrayList<WorkOrderLine> getCollectionWithWOInfo(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionForWEB(Transaction trans, long workOrderID, long languageID) throws ServerArchipelException;

	/**
	 * Moves lines from sourceFinMethID to destinationFinMethID for the given keys and returns a
	 * raw ArrayList.
	 */
	ArrayList changeFinishingMethod(Transaction trans, long dipID, long customerID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, long sizeStarID) throws ServerArchipelException;

	void updateSubstituteQuantity(Transaction trans, long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Finds a single line of a work order by product, size, finishing method and reason code.
	 */
	WorkOrderLine getWorkOrderLineForReplacement(Transaction trans, long workOrderID, long productID, long sizeID, long finishingMethodID, long reasonCodeID) throws ServerArchipelException;

	/**
	 * The four getLinesToInvoiceForSalesCreditNotes overloads differ in how lines are selected: by
	 * date range with customer activities, by route, by route with a shouldCheckRoute flag, or by
	 * an explicit list of work orders. All of them take the invoicing BusinessUnit, the Customer
	 * and loadWOLE.
	 */
	ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen, ArrayList customerActivities, boolean loadWOLE) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, long routeID, boolean tgForecastGen, boolean loadWOLE) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, long routeID, boolean tgForecastGen, boolean loadWOLE, boolean shouldCheckRoute) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForSalesCreditNotes(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList workOrders, boolean loadWOLE) throws ServerArchipelException;

	/**
	 * Keyed by a work order ID and a rental quantity adjustment ID.
	 */
	WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(Transaction trans, long workOrderID, long rentalQuantityAdjustmentID) throws ServerArchipelException;

	/**
	 * Needs both a reason code and the line ID to decide.
	 */
	boolean isSales(Transaction trans, long reasonCodeID, long wolID) throws ServerArchipelException;

	int getParentOrigin(Transaction trans, long wolID) throws ServerArchipelException;

	ArrayList getWOLsForRegisterStockMovements(Transaction trans, long woID) throws ServerArchipelException;

	/**
	 * Takes the purchase order headers as a raw ArrayList and returns a single boolean.
	 */
	boolean existsWOsForPurchaseOrderHeaders(Transaction trans, ArrayList purchaseOrderHeaders) throws ServerArchipelException;

	/**
	 * The allowed statuses arrive as a raw ArrayList supplied by the caller.
	 */
	boolean isWorkOrderLineLinkedToPickList(Transaction trans, long workOrderLineID, ArrayList possibleStatuses) throws ServerArchipelException;

	void removeWorkOrderlineReservationsForWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	/**
	 * getParentWONumber and getParentWOID both resolve the parent from a line ID; one returns the
	 * work order number and the other the work order ID.
	 */
	long getParentWONumber(Transaction trans, long wolID) throws ServerArchipelException;

	long getParentWOID(Transaction trans, long wolID) throws ServerArchipelException;

	/**
	 * findSalesEmployeeForCredit and findSalesEmployee both return an Employee and take product,
	 * size and finishing method plus an int index. The credit variant starts from a work order and
	 * grade, the other from a rental quantity adjustment and customer.
	 */
	Employee findSalesEmployeeForCredit(Transaction trans, long p_woID, long p_prodID, long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx) throws ServerArchipelException;

	Employee findSalesEmployee(Transaction trans, long p_RentQtyAdjID, long p_custID, long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException;

	/**
	 * Returns a long, not an int, for a single line.
	 */
	long getOutstandingQuantitiesForCancelWOL(Transaction trans, long wolID) throws ServerArchipelException;

	ArrayList getWorkOrderIDsPerPurchaseOrderIDs(Transaction trans, long poID) throws ServerArchipelException;

	/**
	 * Takes a stockroom, a language code String and a raw list of work orders.
	 */
	ArrayList getWorkOrderIDsForReport(Transaction trans, long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException;

	/**
	 * Receives the parent WorkOrder object together with the item count, product, size, finishing
	 * method, grade, codeUniquely flag and rental adjustment ID, and returns the WorkOrderLine.
	 */
	WorkOrderLine createOrUpdateWOLForPushOrder(Transaction trans, WorkOrder wo, int nrIssuedItems, long productID, long sizeID, long finMethID, long gradeID, boolean codeUniquely, long rentalQtyAdjustmentId) throws ServerArchipelException;

	ArrayList getLinesForPushNU(Transaction trans, long parentID, long sthID) throws ServerArchipelException;

	/**
	 * The two getLinesToInvoiceForSalesOrder overloads select lines by route or by a list of
	 * delivery note IDs.
	 */
	ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer, long routeID, boolean loadWOLE) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForSalesOrder(Transaction trans, BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, boolean loadWOLE) throws ServerArchipelException;

	/**
	 * Links lines to a purchase request by stock reservation per grade ID and returns an int,
	 * while updateWOLPurchaseOrderLine is void and keyed by the purchase request ID.
	 */
	int updateWOLPurchaseRequest(Transaction trans, long stockReservationPerGradeID, long purchaseRequestID) throws ServerArchipelException;

	void updateWOLPurchaseOrderLine(Transaction trans, long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException;

	boolean existsUniqueWorkOrderLineForPR(Transaction trans, long purchaseRequestID) throws ServerArchipelException;

	/**
	 * Returns a list typed to Long, unlike most raw lists here.
	 */
	ArrayList<Long> getWorkOrderLineIDs(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Three flags choose whether the purchase request link, the purchase order link or both are
	 * checked.
	 */
	boolean linkedToPurchReqOrPurchOrder(Transaction trans, long woID, long wolID, boolean checkPRLink, boolean checkPOLink, boolean checkBoth) throws ServerArchipelException;

	/**
	 * Keyed by work order, product, size and the codeUniquely flag.
	 */
	WorkOrderLine getWOL(Transaction trans, long workOrderID, long productID, long sizeDefinitionID, boolean codeUniquely) throws ServerArchipelException;
}
