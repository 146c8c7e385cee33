package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

public interface IPDWorkOrder extends IPersistenceDelegate<WorkOrder> {

	/**
	 * Plant process: checks the stock availability of the open mounting orders of the plant.
	 */
	void checkMountOrderAvailability(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Per line of the work order still open to cancel, three entries in a row: the quantity to
	 * cancel (Integer), the purchase order line ID (Long) and "Y"/"N" for a product that records
	 * passive stock.
	 */
	ArrayList getCancelAmounts(Transaction trans, long workOrderID) throws ServerArchipelException;

	void updateReplacementWOLs(Transaction trans, long workOrderID) throws ServerArchipelException;

	void updateWorkOrderStatusToCancel(Transaction trans, long workOrderID, boolean isMountingOrder) throws ServerArchipelException;

	void updateStockReservationsPerGradeForCancel(Transaction trans, long workOrderID) throws ServerArchipelException;

	/**
	 * The work orders in status new (05) for the wearer, with their delivery origin.
	 */
	ArrayList getNewWorkOrdersForWearer(Transaction trans, long wearerID) throws ServerArchipelException;

	void updateExpectedCompleteDate(Transaction trans, long purchaseOrderLineID, long expectedCompleteDate) throws ServerArchipelException;

	ArrayList getMountingOrdersForStatusControl(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getLinesForSalesNoteConfirmMountingOrder(Transaction trans, long workOrderID) throws ServerArchipelException;

	ArrayList getLinesForUpdatingOnSiteInventory(Transaction trans, long workOrderID) throws ServerArchipelException;

	boolean shouldResetExportedFlagOnChangeOfStatus(Transaction trans, long workOrderID, long newStatusID) throws ServerArchipelException;

	void updateForPurchaseOrderApproval(Transaction trans, long purchaseOrderLineID) throws ServerArchipelException;

	WorkOrder getWorkOrderForReplacement(Transaction trans, long wearerEmploymentID, boolean fromCustomerOwnedStock,
			boolean fromCustomerRelatedStock, int deliveryFrom, long productID, long sizeDefinitionID, long finishingMethodID,
			long reasonCodeID, long stockRoomID, boolean fixedStockRoom, boolean isExpressOrder, long priorityID,
			long workOrderReferenceNumberID, int activateReplacementFlag) throws ServerArchipelException;

	void updateWorkOrderStatus(Transaction trans, WorkOrder workOrder) throws ServerArchipelException;

	void updateWorkOrderExecutedBy(Transaction trans, long workOrderID) throws ServerArchipelException;

	boolean existsSequence(Transaction trans, String seqName) throws SQLException;

	String getSequenceNextNumber(Transaction trans, String seqName) throws SQLException;
}
