/*
 * Declares the UniqueItemNonPool operations beyond the generic delegate. Most take the caller's
 * Transaction and IDs or lists, and all may throw ServerArchipelException. Lists are raw
 * ArrayLists except getReplacedItemsForWorkOrder, which is typed to IUniqueItem.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public interface IPDUniqueItemNonPool extends IPersistenceDelegate<UniqueItemNonPool> {

	ArrayList getAvailableSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

	ArrayList getUsedSequencesWI(Transaction trans, long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Takes a PlantProcess and a resource bundle rather than item IDs.
	 */
	void moveGarmentToOriginalCustomer(Transaction trans, PlantProcess process, ABSResourceBundle res) throws ServerArchipelException;

	/**
	 * Filters by minimum and maximum pairs for wearer, work order and assign date. Lists of work
	 * order and shipment list line IDs are passed alongside.
	 */
	ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(Transaction trans, long customerID, long minWearer, long maxWearer,
			long minWorkOrder, long maxWorkOrder, ArrayList workorderIDs, ArrayList shipmentListLineIDs, Date minAssignDate,
			Date maxAssignDate) throws ServerArchipelException;

	long getOneUniqueItemNonPoolForReplacementWorkOrderLine(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	/**
	 * Declared to return a Timestamp rather than a boolean for the given work order line.
	 */
	Timestamp isPosibleToScan(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	/**
	 * The three charged-for-loss updates each take an invoice date and wearer inventory lists.
	 * This one also takes a separate list of replacement inventories.
	 */
	void updateChargedForLoss(Transaction trans, ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, Date invoiceDate)
			throws ServerArchipelException;

	void updateChargedForLossDecreaseMaxInv(Transaction trans, ArrayList wearerInventoriesDecreaseMax, Date invoiceDate)
			throws ServerArchipelException;

	void updateChargedForLossToNo(Transaction trans, ArrayList wearerInventories, Date invoiceDate) throws ServerArchipelException;

	long getCustomerForUINP(Transaction trans, long uniqueItemID) throws ServerArchipelException;

	ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(Transaction trans, long workOrderID) throws ServerArchipelException;
}
