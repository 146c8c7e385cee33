/*
 * Declares the RepairHistory persistence operations beyond the generic delegate. Each takes the
 * caller's Transaction and may throw ServerArchipelException. Results are raw ArrayLists, so
 * callers cast the elements.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDRepairHistory extends IPersistenceDelegate<RepairHistory> {

	ArrayList getAllVarServHistoryForUniqueItem(Transaction trans, long uiID) throws ServerArchipelException;

	ArrayList getRepairsForUniqueItem(Transaction trans, long businessUnitID, long uniqueItemID, Date repairDate) throws ServerArchipelException;

	/**
	 * The invoice-line lookups come in three overloads. One takes a start and end date, one adds a
	 * list of customer activities, and one takes a single invoice date.
	 */
	ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate)
			throws ServerArchipelException;

	ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate,
			ArrayList customerActivities) throws ServerArchipelException;

	ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date invoiceDate) throws ServerArchipelException;

	/**
	 * Receives a list of repair lines together with the invoice header they are linked to.
	 */
	void setLinesToInvoiced(Transaction trans, ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	ArrayList getAllRepairHistoriesForTsServiceRegistration(Transaction trans, long customerId, long distribPointId, Date date,
			long uniqueItemId) throws ServerArchipelException;

	/**
	 * Declared to return a long rather than a boolean, keyed by unique item and repair type ID.
	 */
	long existsRepairHistoryForUniqueItemAndDate(Transaction trans, long uniqueItemId, long repairTypeID) throws ServerArchipelException;
}
