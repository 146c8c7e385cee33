/*
 * Runs the garment side of the business layer against the persistence accessors held in the pd*
 * fields. It cancels and approves work orders and keeps purchase-order quantities, stock
 * reservations per grade and wearer budgets in line with them. It maintains wearers, their
 * employments and lockers. It turns confirmed mounting orders into packing notes, delivery
 * histories, sales notes, rental adjustments and stock movements. It approves, sends and confirms
 * purchase orders, deletes product conversions and reads sales-order totals from database
 * functions. Almost every method works inside the caller's Transaction; only a few commit or roll
 * back themselves. Some also refresh server-side remote data containers looked up by name.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDPhaseOutWearerInventory;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ConfirmMountingOrderException;
import obvatia.exceptions.DeleteProductConversionException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService {

	/**
	 * Persistence accessors, one per entity. Each method passes its Transaction to them, so their
	 * reads and writes join the caller's unit of work. Several methods below also use inherited
	 * members that are not declared here, such as logger, deliveryService, stockRoomService and
	 * applicationAccessService.
	 */
	private IPDReasonCode pdReasoncode;
	private IPDCostCenter pdCostCenter;
	private IPDQualityGrade pdQualityGrade;
	private IPDLocker pdLocker;
	private IPDWearer pdWearer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDCustomer pdCustomer;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDUniqueItem pdUniqueItem;
	private IPDStatus pdStatus;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductConversionLine pdProductConversionLine;
	private IPDProductConversionSize pdProductConversionSize;
	private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDProductSize pdProductSize;
	private IPDEmailSetting pdEmailSetting;
	private IPDWEBUser pdWEBUser;
	private IPDPlant pdPlant;
	private IPDLanguage pdLanguage;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDStockQuantity pdStockQuantity;

	/**
	 * Further accessors for rentals, plant product settings, packing notes, delivery history,
	 * stock transactions, product conversions, budgets and flags. Some of them hold state between
	 * calls: pdWearerEmployment, for example, is handed a wearer through setWearer before it
	 * removes or changes employments.
	 */
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDPlantProductSettings pdPlantProductSettings;
	private IPDPlantProductSizeSettings pdPlantProductSizeSettings;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDPackContents pdPackContents;
	private IPDStockTransaction pdStockTransaction;
	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
	private IPDStraightEvenReturn pdStraightEvenReturn;
	private IPDMatOrderingInfo pdMatOrderingInfo;
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private IPDProductConversion pdProductConversion;
	private IPDProductConvWrInventory pdProductConvWrInventory;
	private IPDProductConversionCPL pdProductConversionCPL;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDFlag pdFlag;

	/**
	 * Pushes a fresh copy of one work order into the remote data container named
	 * "mountingOrderStatusDataContainer", so clients watching that container see its current
	 * state.
	 */
	public void updateWorkOrderInDataContainer(Transaction trans, long workOrderID) throws ServerArchipelException {
		Object data = AppServer.retrieveRemoteDataContainer("mountingOrderStatusDataContainer");
		// With no container registered there is nothing to refresh, so the database load is
		// skipped entirely.
		if (data == null) {
			return; // no data container registered
		}
		WorkOrder wo = new WorkOrder(workOrderID);
		// The work order is built from its ID alone and filled by the full load before it replaces
		// the matching entry in the container.
		pdWorkOrder.load(trans, wo);
		AppServer.updateObjectInRemoteDataContainer("mountingOrderStatusDataContainer", wo);
	}

	/**
	 * Returns the quality grade whose priority matches the argument. When several rows match, the
	 * first one in the collection is used. When none matches, a localized exception naming the
	 * priority is thrown, and callers such as the cancel path stop before changing anything.
	 */
	public QualityGrade getQualityGradeForPriority(Transaction trans, int priority) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("priority", 1, priority, 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(trans, sc);
		if (qualityGrades != null && qualityGrades.size() > 0) {
			return (QualityGrade) qualityGrades.get(0);
		} else {
			throw new ServerArchipelException(getResourceBundle().getString("msgQualityGrade1") + " " + priority + " "
					+ getResourceBundle().getString("msgQualityGrade2"));
		}
	}

	/**
	 * Cancels a plain work order, that is, one that is neither a mounting order nor a dismounting
	 * order.
	 */
	public void updateWorkOrderStatusToCancel(Transaction trans, long workOrderID, boolean directIssue)
			throws ServerArchipelException {
		updateWorkOrderStatusToCancel(trans, workOrderID, directIssue, false, false);
	}

	/**
	 * Cancels a work order in a fixed sequence. First it gives direct-issue quantities back to
	 * purchase order lines. It then replaces lines for a reason-code trigger, books negative
	 * budget reservations and releases stockroom quantities on purchase order lines. After that it
	 * sets the cancelled status, drops reservations per grade, and finally cancels a purchase
	 * order that was linked through the reference number.
	 */
	public void updateWorkOrderStatusToCancel(Transaction trans, long workOrderID, boolean directIssue,
			boolean isMountingOrder, boolean isDismountingOrder) throws ServerArchipelException {
		boolean updateDirectIssueQuantities = directIssue;
		boolean hasModuleApparel = false;
		try {
			// A failing module lookup counts as "no module", so the cancellation still goes ahead.
			hasModuleApparel = AppServer.getInstance().hasModule("APPARELINTERFACE");
		} catch (Exception ex) {
			hasModuleApparel = false;
		}
		// The result is directIssue && (isMountingOrder || !isDismountingOrder). With directIssue
		// true: a plain order gives true, a mounting order gives true, a dismounting-only order
		// gives false. With directIssue false the result is always false.
		updateDirectIssueQuantities = updateDirectIssueQuantities
				&& ((!isMountingOrder && !isDismountingOrder) || (isMountingOrder));

		if (updateDirectIssueQuantities) {
			// The grade with priority 1 is used for every direct-issue line. It is looked up
			// before any quantity changes, so a missing grade aborts the method with nothing
			// changed yet.
			QualityGrade gradeNew = getQualityGradeForPriority(trans, 1);
			ArrayList amounts = pdWorkOrder.getCancelAmounts(trans, workOrderID);
			if (amounts != null) {
				ArrayList<Long> customerSupplierModulePL = new ArrayList<Long>();
				// getCancelAmounts returns a flat list read as triples: an Integer quantity, a
				// Long purchase order line ID, then a value whose text "Y" means record passive
				// stock. Each pass of the loop takes three elements, so the list size must be a
				// multiple of three.
				for (Iterator it = amounts.iterator(); it.hasNext();) {
					int qty = (Integer) it.next();
					long purchaseLineID = (Long) it.next();
					boolean recordPassiveStock = it.next().toString().equals("Y");
					updateDirectIssueQuantitiesForCancelWorkOrder(trans, purchaseLineID, gradeNew.getID(), qty,
							recordPassiveStock);
				}
			}
		}
		WorkOrder wo = new WorkOrder(workOrderID);
		pdWorkOrder.loadInfo(trans, wo);
		pdReasoncode.loadInfo(trans, wo.getReasonCode());
		// The reason code is loaded first so that its inventory trigger can be tested. Trigger
		// value 6 makes the accessor update the replacement lines of this work order.
		if (wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 6) {
			pdWorkOrder.updateReplacementWOLs(trans, wo.getID());
		}

		// Budget transactions are booked only for plain work orders, never for mounting or
		// dismounting orders.
		if (!isMountingOrder && !isDismountingOrder) {
			// add the budget transaction
			// check if module WEARERGARMENTSBUDGET
			boolean hasWearerGarmentBudgetModule = false;
			// Errors from the module lookup go to ExceptionHandlerServer.handle. If that call
			// returns, the flag stays false and no budget rows are written.
			try {
				hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			if (hasWearerGarmentBudgetModule && wo.getWearerEmployment() != null) {
				// retrieve customer info
				pdWearerEmployment.loadInfo(trans, wo.getWearerEmployment());
				pdWearer.loadInfo(trans, wo.getWearerEmployment().getWearer());
				pdCustomer.loadInfo(trans, wo.getWearerEmployment().getWearer().getCustomer());
				// for this wearer employment the customer handles wearer
				// garment budgets
				if (wo.getWearerEmployment().getWearer().getCustomer().isWearerGarmentsBudget()) {
					// One date serves as both bounds of the budget query and as the transaction
					// date of every row booked below.
					Date currentDate = new java.sql.Date(System.currentTimeMillis());
					long wearerActBudget[] = new long[4];
					// The returned array replaces the preallocated one. Index 1 is read as the
					// actual budget and index 2 as the reserved amount. A null result makes both
					// count as 0.
					wearerActBudget = pdWearerEmployment.getWearerActualBudget(trans,
							wo.getWearerEmployment().getID(), currentDate, currentDate);
					WearerBudgetTransaction wbt = null;
					// go through the workorder lines
					wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(trans, workOrderID));
					if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
						Iterator it = wo.getAllWorkOrderLines().iterator();
						WorkOrderLine wol = null;
						while (it.hasNext()) {
							wol = (WorkOrderLine) it.next();
							wbt = new WearerBudgetTransaction();
							wbt.setWearerEmployment(wo.getWearerEmployment());
							wbt.setTransactionDate(currentDate);
							// Every transaction carries the same actual budget. Only the reserved
							// figure runs on from line to line.
							wbt.setActualBudget(wearerActBudget != null ? (int) wearerActBudget[1] : 0);
							// The adjustment releases the line's outstanding quantity at its
							// budget value. Example: ordered 5, filled 2, cancelled 1, value 10
							// gives -(5-2-1)*10 = -20.
							wbt.setReservedAdjustment(-1
									* (wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled())
									* wol.getWearerGarmentBudgetValue());
							// This is a running reserved total. Example: reserved 50 with
							// adjustment -20 gives 30; a next line of -40 gives -10, which the
							// check below clamps to 0.
							wbt.setActualReserved(wearerActBudget != null
									? (int) (wearerActBudget[2]) + wbt.getReservedAdjustment()
									: wbt.getReservedAdjustment());
							// don't go below zero
							if (wbt.getActualReserved() < 0)
								wbt.setActualReserved(0);
							// The clamped value is written back into the array, so the next line
							// starts from it and not from the original reserved amount.
							if (wearerActBudget != null)
								wearerActBudget[2] = wbt.getActualReserved();
							wbt.setOrigin((byte) 7);
							wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
							wbt.setProduct(wol.getProduct());
							// Lines with nothing outstanding, or with a zero budget value, give a
							// zero adjustment and create no row.
							if (wbt.getReservedAdjustment() != 0)
								pdWearerBudgetTransaction.create(trans, wbt);
						}
					}
				}
			}
		}

		// Stockroom quantities are released only when deliverFrom is 2 and either the apparel
		// module is present or the work order origin is 8.
		if (((hasModuleApparel) || (wo.getOrigin() == 8))
				&& wo.getDeliverFrom() == 2L) {
			// unmake stock reservations in stockroom
			wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(trans, workOrderID));
			if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
				Iterator it = wo.getAllWorkOrderLines().iterator();
				WorkOrderLine wol = null;
				while (it.hasNext()) {
					wol = (WorkOrderLine) it.next();
					// The outstanding quantity is ordered minus filled minus cancelled. Example:
					// 10 - 6 - 1 gives 3 to cancel on the linked purchase order line.
					int qtyToCancel = wol.getQuantityOrdered() - wol.getQuantityFilled() - wol.getQuantityCancelled();
					if (wol.getPurchaseOrderLine() != null) { // work order is
																// possibly
																// already
																// approved!
						// update PurchaseOrderLine quantity cancelled
						updateQuantityForCancelWorkOrder(trans, wol.getPurchaseOrderLine().getID(), qtyToCancel,
								wol.getProduct().isRecordPassiveStock());
					}
				}
			}
		}

		// update work order to status cancel
		pdWorkOrder.updateWorkOrderStatusToCancel(trans, workOrderID,
				isMountingOrder || isDismountingOrder);
		// By this point the status has already been set to cancelled. Dismounting orders keep
		// their reservations per grade; every other kind releases them.
		if (!isDismountingOrder)
			decreaseStockReservationPerGradeForWorkOrder(trans, workOrderID);

		// For origin 8 with a reference number, the purchase order derived from the work order is
		// cancelled as well. The reference is parsed as a long first, so a non-numeric reference
		// throws NumberFormatException before that cancellation.
		if (wo.getOrigin() == 8 && wo.getReferenceNumber() != null) {
			long poNumber = Long.valueOf(wo.getReferenceNumber()).longValue();
			cancelPurchaseOrdersFromWO(trans, wo);
		}
	}

	/**
	 * Releases the stock reservations per grade and the emblem reservations of one work order.
	 * When the USEWORKORDERPICKING setting is true, the method does nothing.
	 */
	public void decreaseStockReservationPerGradeForWorkOrder(Transaction trans, long workOrderID)
			throws ServerArchipelException {
		boolean useWorkOrderPicking = AppServer.getBooleanSettingValue("USEWORKORDERPICKING");
		if (!useWorkOrderPicking) {
			pdWorkOrder.updateStockReservationsPerGradeForCancel(trans, workOrderID);
			// Emblem reservations are deleted one at a time through the reservation helper, which
			// is created with the current session.
			ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(trans, workOrderID);
			if (emblems != null && emblems.size() > 0) {
				ReserveProductSizeGradeOnStock reserve = new ReserveProductSizeGradeOnStock(getSession());
				for (Iterator it = emblems.iterator(); it.hasNext();) {
					WorkOrderLineEmblem embl = (WorkOrderLineEmblem) it.next();
					reserve.deleteWorkOrderLineEmblemReservation(trans, embl.getID());
				}
			}
		}
	}

	/**
	 * Gives back cancelled stock-delivered quantity on a purchase order line, but only while the
	 * header status code is "10"; under any other status nothing changes. The accessor returns the
	 * quantity it actually cancelled, and only that amount, not the requested qty, is taken off
	 * the reservation per grade.
	 */
	public void updateQuantityForCancelWorkOrder(Transaction trans, long purchaseLineID, int qty,
			boolean recordPassiveStock) throws ServerArchipelException {
		PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
		pdPurchaseOrderLine.loadInfo(trans, line);
		pdPurchaseOrderHeader.loadInfo(trans, line.getPurchaseOrderHeader());
		pdStatus.loadInfo(trans, line.getPurchaseOrderHeader().getStatus());
		String status = line.getPurchaseOrderHeader().getStatus().getCode();
		if (status.equals("10")) {
			// update purchaseOrderLine QuantityOrdered
			int qtyCancelled = pdPurchaseOrderLine.updateQuantityCancelledDeliverFromStock(
					trans, purchaseLineID, qty);
			// For passive-stock products, the reservation is found by stock room, product, size
			// and the line's own grade, with the customer-owned flag false and customer -1. A
			// missing reservation is skipped.
			if (recordPassiveStock) {
				// update stockReservationPerGrade
				StockReservationPerGrade srg = pdStockReservationPerGrade
						.getStockReservationPerGrade(trans,
								line.getPurchaseOrderHeader().getStockRoom().getID(), line.getProduct().getID(),
								line.getSizeDefinition().getID(), false, -1L, line.getQualityGrade().getID());
				if (srg != null) {
					pdStockReservationPerGrade.updateQtyOrdered(trans, srg.getID(),
							qtyCancelled, line.isUniqueitem());
				}
			}
		}
	}

	/**
	 * This is the direct-issue counterpart of updateQuantityForCancelWorkOrder. It differs in two
	 * ways: the grade comes from the caller (the priority-1 grade) rather than from the line, and
	 * the reservation is looked up for the header's customer when there is one.
	 */
	public void updateDirectIssueQuantitiesForCancelWorkOrder(Transaction trans, long purchaseLineID, long gradeID,
			int qty, boolean recordPassiveStock) throws ServerArchipelException {
		PurchaseOrderLine line = new PurchaseOrderLine(purchaseLineID);
		pdPurchaseOrderLine.loadInfo(trans, line);
		pdPurchaseOrderHeader.loadInfo(trans, line.getPurchaseOrderHeader());
		pdStatus.loadInfo(trans, line.getPurchaseOrderHeader().getStatus());
		String status = line.getPurchaseOrderHeader().getStatus().getCode();
		// Only headers with status code "10" are adjusted; under any other status the call has no
		// effect.
		if (status.equals("10")) {
			// update purchaseOrderLine QuantityOrdered
			int qtyCancelled = pdPurchaseOrderLine.updateQuantityOrderedDirectIssue(trans,
					purchaseLineID, qty);
			// The customer-owned flag and the customer ID are both taken from the header. With no
			// customer the lookup uses false and -1.
			if (recordPassiveStock) {
				// update stockReservationPerGrade
				StockReservationPerGrade srg = pdStockReservationPerGrade
						.getStockReservationPerGrade(trans,
								line.getPurchaseOrderHeader().getStockRoom().getID(), line.getProduct().getID(),
								line.getSizeDefinition().getID(),
								(line.getPurchaseOrderHeader().getCustomer() != null), (line.getPurchaseOrderHeader()
										.getCustomer() == null ? -1L : line.getPurchaseOrderHeader().getCustomer()
										.getID()), gradeID);
				// The reservation is decreased by the amount the accessor reports as cancelled,
				// for the unique or non-unique counter according to the line.
				if (srg != null) {
					pdStockReservationPerGrade.updateQtyOrderedDirectIssue(trans,
							srg.getID(), qtyCancelled, line.isUniqueitem());
				}
			}
		}
	}

	/****************************************************************************************************************
	 * update PO status to cancel when WO is cancelled
	 * 
	 * @param trans
	 * @param wo
	 *            WorkOrder
	 * @throws ServerArchipelException
	 */
	public void cancelPurchaseOrdersFromWO(Transaction trans, WorkOrder wo) throws ServerArchipelException {
		// Any exception in this method goes to ExceptionHandlerServer.handle rather than straight
		// back to the caller.
		try {
			// The status ID for code "50" serves both as the "already done" test and as the status
			// set at the end.
			long statusID = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			// The purchase order is found from the work order and then loaded; its lines are
			// loaded separately below.
			PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(trans,
					wo);
			pdPurchaseOrderHeader.loadInfo(trans, po);
			boolean updatePOStatus = true;
			// A header already at the code "50" status is left completely untouched, with no line
			// or reservation changes.
			if (po.getStatus().getID() != statusID) { // is not previously
														// cancelled
				ArrayList lines = pdPurchaseOrderLine.loadAll(trans, po.getID());
				if (lines != null) {
					WorkOrderLine wol = null;
					int m_cancelled;
					int m_cancelledDirectIssue;
					StockReservationPerGrade srg;
					Iterator it2 = lines.iterator();
					while (it2.hasNext()) {
						PurchaseOrderLine line = (PurchaseOrderLine) it2.next();
						// Each purchase order line is matched to the work order line with the same
						// product, size and unique-item flag.
						wol = pdWorkOrderLine.getWOL(trans, wo.getID(), line.getProduct().getID(),
								line.getSizeDefinition().getID(), line.isUniqueitem());

						// The work order's cancelled quantity is used only if it does not exceed
						// the ordered quantity and is larger than the line's own; otherwise the
						// line's value is kept. Example: ordered 10, line cancelled 2, work order
						// cancelled 4 gives 4; work order cancelled 12 gives 2.
						m_cancelled = (line.getQuantityOrdered() - wol.getQuantityCancelled() >= 0
								&& wol.getQuantityCancelled() > line.getQuantityCancelled() ? wol.getQuantityCancelled()
								: line.getQuantityCancelled());
						// The direct-issue share is capped at the line's direct-issue quantity.
						// Example: cancelled 4 with direct issue 3 gives 3.
						m_cancelledDirectIssue = Math.min(m_cancelled, line.getQuantityOrderedDirrectIssue());
						// The reservation is looked up by stock room, product, size, customer when
						// the header has one (else -1) and the line's grade.
						srg = pdStockReservationPerGrade
								.getStockReservationPerGrade(trans, po.getStockRoom().getID(),
										line.getProduct().getID(), line.getSizeDefinition().getID(),
										po.getCustomer() != null, (po.getCustomer() == null ? -1L
												: po.getCustomer().getID()), line.getQualityGrade().getID());

						if (srg != null) {
							if (line.isUniqueitem()) {
								// Math.max keeps the counters from going below zero. Example:
								// unique ordered 3 minus cancelled 4 gives 0.
								srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - m_cancelled, 0L));
								srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue()
										- m_cancelledDirectIssue, 0L));
							} else {
								srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - m_cancelled, 0L));
								srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue()
										- m_cancelledDirectIssue, 0L));
							}
							// update srg
							pdStockReservationPerGrade.store(trans, srg);
						}
						// A line that is both partly filled and partly cancelled keeps the header
						// out of the cancelled status. Lines and reservations are still updated.
						if (wol.getQuantityFilled() > 0 && wol.getQuantityCancelled() > 0) { // workorderline
																								// partialy
																								// filled
							updatePOStatus = false;
						}
						// update POL database
						line.setQuantityCancelled(m_cancelled);
						// Every line is stored with its recomputed cancelled quantity, whether or
						// not the header status changes.
						pdPurchaseOrderLine.store(trans, line);
					}
				}

				// update PO header
				if (updatePOStatus) {
					// Only when no line was partly filled does the header get the cancelled
					// status, a cancel date and the session user.
					po.setStatus(new Status(statusID));
					po.setCancelDate(new Date(System.currentTimeMillis()));
					po.setCancelUser_id(getSession().getSysUserProfile().getID());
				}
				// The header is stored even when its status stays, which keeps the store count
				// independent of updatePOStatus.
				pdPurchaseOrderHeader.store(trans, po);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Cancel work order
	 */
	public void cancelWorkOrder(Transaction trans, WorkOrder wo) {
		// Cancels one work order; delivery from source 1 is treated as direct issue.
		try {
			// Exceptions are passed to handleWithLogOnly with a localized message instead of being
			// declared to the caller.
			updateWorkOrderStatusToCancel(trans, wo.getID(), (wo.getDeliverFrom() == 1L));
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgWork_Order_cannot_be"));
		}
	}

	/**
	 * Delegates to the work order accessor for the given ID.
	 */
	public void updateWorkOrderExecutedBy(Transaction trans, long woID) throws ServerArchipelException {
		pdWorkOrder.updateWorkOrderExecutedBy(trans, woID);
	}

	/**
	 * Stores a wearer together with its employments and lockers. For each employment it adjusts
	 * issued-quit quantities, releases external and replaced lockers, activates or creates the
	 * current locker and collects new employments. It then sets or clears the automatic flag,
	 * stores the wearer and cancels new work orders when asked. It updates unique items and
	 * inventory end dates, commits when bCommitTrans is set and finally rebuilds the wearer's rows
	 * in the wearers data container.
	 */
	public void updateWearerAndLockerOnTrans(Transaction trans, PersistentObject obj, boolean bCommitTrans,
			boolean bUpdateWearerInventory, boolean cancelWorkOrders, boolean releaseExternalLockers,
			boolean isComingFromPDA) throws ServerArchipelException {
		try {
			// obj must be a Wearer; any other type fails the cast, and the exception ends up in
			// the catch block below.
			Wearer wearer = (Wearer) obj;
			ArrayList empl = wearer.getWearerEmployments();
			ArrayList emplToAdd = null;
			if (empl != null && empl.size() > 0) {
				Iterator it = empl.iterator();
				WearerEmployment we = null;
				WearerEmployment prevWe = null;
				Locker prevLocker = null;
				Locker currLocker = null;
				Locker prevExternalLocker = null;
				Locker currExternalLocker = null;
				boolean lockerChanged = true;
				boolean lockerExternalChanged = true;
				while (it.hasNext()) {
					we = (WearerEmployment) it.next();
					// Both flags are reset for every employment, so a decision made for one
					// employment never carries over to the next.
					lockerChanged = true;
					lockerExternalChanged = true;
					// if date inactive is changed: when it was emptied, the
					// issued quit amount is reset, else it is set to the
					// active quantity (current inventory & free of charge
					// amounts)
					if (wearer.isChangeDateInactive()) {
						// A date inactive equal to ABSUtil.getABSMaxDate is treated as emptied.
						// Example: circulating 3 plus free-of-charge 1 makes issued quit 4 when a
						// real date is set, and 0 when the date is emptied.
						boolean dateInactiveEmptied = ABSUtil.compareSQLDates(wearer
								.getDateInactive(), ABSUtil.getABSMaxDate()) == 0;
						if (we.getWearerInventories() != null) {
							for (Iterator it2 = we.getWearerInventories().iterator(); it2.hasNext();) {
								WearerInventory wi = (WearerInventory) (it2.next());
								if (dateInactiveEmptied) {
									// when date inactive was emptied we put the
									// issued quit field to 0!
									wi.setIssuedQuit(0L);
								} else {
									// we put the issued quit on active
									// inventory!
									wi.setIssuedQuit(wi.getCircInventory() + wi.getFreeOfChargerQty());
								}
							}
						}
					}
					// release the locker for external clients if date inactive
					// is changed and no other active employment is connected to
					// it
					if (wearer.isChangeDateInactive()) {
						// if date inactive is emptied, then no need to make
						// this action
						boolean dateInactiveEmptied = ABSUtil.compareSQLDates(wearer
								.getDateInactive(), ABSUtil.getABSMaxDate()) == 0;
						// The external locker is released only when a real date inactive was set,
						// the caller allows it and the customer's main type is 3.
						if (!dateInactiveEmptied && releaseExternalLockers
								&& wearer.getCustomer().getMainCustomerType() == 3) {
							if (we.getExternalLocker() != null) // has an
																// external
																// locker
							{
								// A count of at most 1 means only this employment uses the locker.
								// Shared lockers stay active.
								if (pdLocker.getNoOfConnectedEmployments(trans, we.getExternalLocker().getID()) <= 1) {
									pdLocker.loadInfo(trans, we.getExternalLocker());
									// status should be inactive
									we.getExternalLocker().setLockerStatus((short) 1);
									// don't assign the connection to the active
									// wearer emp anymore
									we.getExternalLocker().setConnectedWearerEmp(null);
									pdLocker.store(trans, we.getExternalLocker());
									// Dropping the link here means the wearer stored later no
									// longer points at the released locker.
									we.setExternalLocker(null);
								} // else the locker is connected to another
									// active wearer employment
							}
						}
					}
					// The current lockers are read after any release, so a released external
					// locker now shows as null.
					currLocker = we.getLocker();
					currExternalLocker = we.getExternalLocker();
					// Employments with an ID above zero already exist. Their stored version is
					// loaded to compare the old lockers with the new ones.
					if (we.getID() > 0) {
						prevWe = new WearerEmployment(we.getID());
						pdWearerEmployment.loadJustInfo(trans, prevWe);
						prevLocker = prevWe.getLocker();
						prevExternalLocker = prevWe.getExternalLocker();
						// If the locker does not already exist, then we
						// could have changed the employment locker, but not
						// yet saved the wearer!
						if (prevLocker != null) {
							pdLocker.loadInfo(trans, prevLocker);
							// verify if the locker has changed or not?
							if (currLocker != null && currLocker.getID() == prevLocker.getID()) {
								lockerChanged = false;
							}
							if (lockerChanged) {
								// A replaced locker is made inactive and disconnected, but only
								// when at most one employment is still connected to it.
								if (pdLocker.getNoOfConnectedEmployments(trans, prevLocker.getID()) <= 1) {
									prevLocker.setLockerStatus((short) 1);
									prevLocker.setConnectedWearerEmp(null);
									pdLocker.store(trans, prevLocker);
								}
							}
						}

						// External locker bookkeeping applies only to customers whose main type is
						// 3.
						if (wearer.getCustomer().getMainCustomerType() == 3) {
							if (prevExternalLocker != null) {
								pdLocker.loadInfo(trans, prevExternalLocker);
								// verify if the locker has changed or not?
								if (currExternalLocker != null && currExternalLocker.getID() == prevExternalLocker.getID())
									lockerExternalChanged = false;
								// A replaced external locker is released without any
								// connected-employment count, and the new external locker, if
								// present, is set to status 2.
								if (lockerExternalChanged) {
									prevExternalLocker.setLockerStatus((short) 1);
									prevExternalLocker.setConnectedWearerEmp(null);
									pdLocker.store(trans, prevExternalLocker);
									// add the current active locker
									if (currExternalLocker != null) {
										pdLocker.loadInfo(trans, currExternalLocker);
										currExternalLocker.setLockerStatus((short) 2);
										pdLocker.store(trans, currExternalLocker);
									}
								}
							} else if (currExternalLocker != null && currExternalLocker.getID() > 0) {
								pdLocker.loadInfo(trans, currExternalLocker);
								currExternalLocker.setLockerStatus((short) 2);
								pdLocker.store(trans, currExternalLocker);
							}
						}
					} else { // gather the new added employments that might have
								// a sample locker
						if (emplToAdd == null) {
							// Employments without an ID are gathered so that they can be added to
							// the data container after the wearer is stored.
							emplToAdd = new ArrayList();
						}
						emplToAdd.add(we);
					}

					// An existing current locker is set to status 2 and stored. A new one is given
					// a delivery point and then created.
					if (currLocker != null) {
						if (currLocker.getID() > 0) {
							pdLocker.loadInfo(trans, currLocker);
							currLocker.setLockerStatus((short) 2);
							pdLocker.store(trans, currLocker);
						} else {
							// The delivery point comes from the locker's bank for this customer.
							// When the lookup returns no positive ID, the employment's
							// distribution point supplies it.
							if (currLocker.getDeliveryPoint() == null) { // set
																			// the
																			// delivery
																			// point
																			// on
																			// locker
								long id = pdLocker.getBankDeliveryPoint(trans, currLocker.getBank(),
										wearer.getCustomer().getID());
								if (id > 0)
									currLocker.setDeliveryPoint(new DeliveryPoint(id));
								else {
									DistributionPoint dp = genericLoad(trans,
											we.getDistributionPoint().getID(), DistributionPoint.class);
									currLocker.setDeliveryPoint(dp.getDeliveryPoint());
								}

							}
							currLocker.setLockerStatus((short) 2);
							// The created ID is written back onto the locker, and the locker onto
							// the employment, so that storing the wearer refers to the new row.
							long idl = pdLocker.create(trans, currLocker);
							currLocker.setID(idl);
						}
						we.setLocker(currLocker);
					}
				} // while
			} // if empl!=null
			// Setting a real date inactive attaches automatic flag 8 for the session plant, or -1
			// when session, business unit or plant is missing. The flag starts on the inactive
			// date; emptying the date clears flag and start date.
			if (wearer.isChangeDateInactive()) {
				if (ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0) {
					wearer.setFlag(null);
					wearer.setFlagStartDate(null);
				} else { // create flag
					Flag flag = AppServer.getInstance().getAutoFlag(trans, 8,
							(getSession() == null || getSession().getCurrentBusinessUnit() == null
									|| getSession().getCurrentBusinessUnit().getPlant() == null ? -1L : getSession()
									.getCurrentBusinessUnit().getPlant().getID()));
					wearer.setFlag(flag);
					wearer.setFlagStartDate(wearer.getDateInactive());
				}
			}
			// The customer's wearer-garment-budget flag is re-read from the database just before
			// the wearer is stored.
			wearer.getCustomer().setWearerGarmentsBudget(
					pdCustomer.isWearerGarmentBudget(trans, wearer.getCustomer().getID()));
			pdWearer.store(trans, wearer);
			// New work orders of the wearer are cancelled in the same transaction; delivery from
			// source 1 counts as direct issue.
			if (cancelWorkOrders) {
				ArrayList wolist = pdWorkOrder.getNewWorkOrdersForWearer(trans, wearer.getID());
				for (Iterator it = wolist.iterator(); it.hasNext();) {
					WorkOrder line = (WorkOrder) it.next();
					updateWorkOrderStatusToCancel(trans, line.getID(),
							(line.getDeliverFrom() == 1L));
				}
			}
			// update Unique Item info for this wearer
			if (wearer.isRemoveResValueFromUI()) {
				// Reservation-value information on the wearer's unique items is updated only when
				// the wearer asks for it.
				pdUniqueItem.updateUIResValInfoForWearer(trans, wearer.getID());
			}
			// Only employments created in this call are added here; the full refresh of the
			// container follows after the commit.
			updateWearersDataContainer(emplToAdd);
			// Inventory end dates follow the date inactive. On reactivation, unique-item flags are
			// also updated, except for entries coming from the PDA.
			if (bUpdateWearerInventory) {
				pdWearerInventory.updateWearerInventoriesEndDate(trans, wearer.getID(), wearer
						.getDateInactive());
				// on reactivation update the unique item flags, except for
				// PDA entries
				if (!isComingFromPDA && wearer != null && wearer.getActivateAction() == Wearer.ActivateAction.REACTIVATE)
					pdWearerInventory.attachOrRemoveFlagUniqueItem(trans, null, true, null, wearer);
			}
			// The commit happens only when the caller hands over control of the transaction.
			if (bCommitTrans) {
				trans.commit();
			}
			// Every row of this wearer is removed from the container, then all current employments
			// are added back, so employments that were removed from the wearer disappear from it
			// as well.
			RemoteDataContainer wearearsDataContainer = (RemoteDataContainer) AppServer
					.retrieveRemoteDataContainer("wearearsDataContainer");
			if (wearearsDataContainer != null) {
				wearearsDataContainer.removeRows(dto -> ((WearerEmployment) dto).getWearer().getID() == wearer.getID());

				if (empl != null && empl.size() > 0) {
					for (Iterator<PersistentObject> it = empl.iterator(); it.hasNext();) {
						AppServer.addObjectInRemoteDataContainer("wearearsDataContainer", it.next());
					}
				}
			}
		} catch (Exception ex) {
			// The rollback happens only when this method owns the commit; otherwise the caller
			// decides what to do with the transaction.
			if (bCommitTrans && trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Adds the given employments to the wearers data container. It returns without doing anything
	 * when the container is not registered or when the list is null or empty.
	 */
	public void updateWearersDataContainer(ArrayList empl) throws ServerArchipelException {
		// update the wearer employments in dataContainer
		Object data = AppServer.retrieveRemoteDataContainer("wearearsDataContainer");
		if (data == null || empl == null || empl.size() <= 0) {
			return; // either the data container was not registered or no
					// employment was added/removed to/from the wearer
		}
		Iterator<WearerEmployment> it = empl.iterator();
		WearerEmployment we = null;
		while (it.hasNext()) {
			we = it.next();
			// Each employment is added as is; the method does not check for rows that are already
			// present.
			AppServer.addObjectInRemoteDataContainer("wearearsDataContainer", we);
		}
	}

	/**
	 * Rebuilds the stock reservations of the given work orders with progress reporting. For each
	 * order it drops the old reservations, stamps the recalculation time and refreshes the order
	 * in the data container. For orders with deliverFrom 2 it then reserves every line's unfilled
	 * quantity plus the emblem content. Orders whose pick list is already printed are skipped
	 * unless recalculation is allowed for them.
	 */
	public void recalculateReservations(Transaction trans, CallbackObject pl, ArrayList workOrders,
			boolean directIssue, String dialogCode) throws ServerArchipelException {
		// Messages come from the WorkOrder_Res bundle in the session locale.
		ABSResourceBundle resWO = ABSResourceBundle.getBundle("WorkOrder_Res", getSession().getLocale());
		// The listener also logs under the given dialog code and the process name
		// "RecalculateReservations".
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode,
				"RecalculateReservations", getSession(), true);

		proxyPL.setMessage("\t\t\t" + resWO.getString("msgRecalculateWOR") + "\n");
		proxyPL.startProcess();
		Iterator it = null;
		Iterator itWOL = null;
		WorkOrder wo = null;
		WorkOrderLine wol = null;
		ReserveProductSizeGradeOnStock reserve = new ReserveProductSizeGradeOnStock(getSession());
		// The bar advances once per work order, including orders that are skipped.
		proxyPL.setNoOfUnitsBar(workOrders.size());
		try {
			for (it = workOrders.iterator(); it.hasNext();) {
				wo = (WorkOrder) it.next();
				// The flag is taken from the caller's object before the load refills it from the
				// database.
				boolean couldRecalculateReservations = wo.isRecalculateReservations();
				pdWorkOrder.load(trans, wo);
				// skip work orders whose pick list was already printed,
				// unless recalculation is allowed
				if (wo.isPickListPrinted() && !couldRecalculateReservations) {
					proxyPL.setMessage("\n" + resWO.getString("msgPick_List_Already_Generated") + " "
							+ wo.getWorkOrderNumber() + "\n ");
					continue;
				}
				// Lines are loaded after the pick-list test, so skipped orders cost no line query.
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(trans, wo.getID()));

				// Employment numbers are shown one-based: a sequence number of 0 prints as 1.
				proxyPL.setMessage("\n" + resWO.getString("msgRemovedForWO") + " " + wo.getWorkOrderNumber() + " "
						+ resWO.getString("msgCustomerLC") + " "
						+ ((wo.getCustomer() != null) ? wo.getCustomer().getNumber() + "" : " ") + " "
						+ resWO.getString("msgWearerLC") + " "
						+ ((wo.getWearerEmployment() != null) ? wo.getWearerEmployment().getWearer().getWearerNumber()
								+ "" : " ") + " " + resWO.getString("msgEmploymentLC") + " "
						+ ((wo.getWearerEmployment() != null) ? wo.getWearerEmployment().getSequenceNumber() + 1 + ""
								: " "));

				// Old reservations are always removed, even for orders that get no new ones below.
				decreaseStockReservationPerGradeForWorkOrder(trans, wo.getID());
				// update the last recalculation time stamp
				pdWorkOrder.updateColumn(trans, "WORKORDER", "RESERVATIONTIMESTAMP", wo.getID(), new Timestamp(System
						.currentTimeMillis()), Types.TIMESTAMP);
				// The data container is refreshed before the new reservations are made.
				updateWorkOrderInDataContainer(trans, wo.getID());
				// New reservations are made only for work orders whose deliverFrom is 2.
				if (wo.getAllWorkOrderLines() != null && wo.getDeliverFrom() == 2L) {
					// make reservations
					itWOL = wo.getAllWorkOrderLines().iterator();
					proxyPL.setNoOfSubunitsBar(wo.getAllWorkOrderLines().size());
					while (itWOL.hasNext()) {
						proxyPL.setMessage("\n" + resWO.getString("msgRecalculateWOR") + " "
								+ wo.getWorkOrderNumber() + " "
								+ resWO.getString("msgCustomerLC") + " "
								+ ((wo.getCustomer() != null) ? wo.getCustomer().getNumber() + "" : " ") + " "
								+ resWO.getString("msgWearerLC") + " "
								+ ((wo.getWearerEmployment() != null) ? wo.getWearerEmployment().getWearer().getWearerNumber()
										+ "" : " ") + " " + resWO.getString("msgEmploymentLC") + " "
								+ ((wo.getWearerEmployment() != null) ? wo.getWearerEmployment().getSequenceNumber() + 1 + ""
										: " "));
						
						wol = (WorkOrderLine) itWOL.next();
						// reserve only the quantity that is not yet filled
						wol.setQuantityOrdered(wol.getQuantityOrdered() - wol.getQuantityFilled());
						// The ordered quantity was reduced in memory just before this call, so
						// only the unfilled part is reserved. Example: ordered 6 and filled 4
						// reserves 2.
						reserve.makeWorkOrderLineReservation(trans, wol, wo);
						proxyPL.incrementSubUnitsBar();
					}
					// make reservations on emblem content
					ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(trans, wo.getID());
					// Emblem reservations are made after all line reservations of the same work
					// order.
					if (emblems != null && emblems.size() > 0) {
						for (Iterator it2 = emblems.iterator(); it2.hasNext();) {
							WorkOrderLineEmblem embl = (WorkOrderLineEmblem) it2.next();
							reserve.makeWorkOrderLineEmblemReservation(trans, embl);
						}
					}
				} // if wo.getDeliverFrom()..
				proxyPL.incrementBar();
			}
		} catch (Exception ex) {
			// Any failure rolls back the whole transaction, including orders that had already been
			// handled in this run.
			if (trans != null) {
				trans.rollback();
			}
			if (proxyPL != null)
				proxyPL.setMessage(resWO.getString(" proxyPL_Message52"));
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The progress process is closed only when a transaction was supplied.
			if (trans != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}

	/**
	 * Saves changes to a wearer. It compares the date inactive with the stored value to attach or
	 * clear the automatic flag. When quit is set it frees the locker. It then runs the budget
	 * check, stores the wearer and, if the date changed, creates dispenser transactions for each
	 * employment. It updates inventory end dates and commits when bCommit is set.
	 */
	public void updateWearer(Wearer wearer, boolean quit, Transaction trans, boolean bCommit, long webUserID)
			throws ServerArchipelException {
		boolean dateInactiveChanged;
		boolean dateInactiveEmpty;
		Flag flag;
		try {
			Wearer prevWearer = new Wearer(wearer.getID());
			// The stored wearer is the reference for detecting whether the date inactive changed.
			pdWearer.loadInfo(trans, prevWearer);
			// check if dateInactive was changed
			dateInactiveChanged = ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0;
			// A date equal to ABSUtil.getABSMaxDate counts as empty. Changing a real date to the
			// max date therefore clears the flag further down.
			dateInactiveEmpty = ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0;
			// if flag set to quit or date inactive was changed, but not
			// emptied, the automatic flag must be attached on wearer
			if (quit || (dateInactiveChanged && !dateInactiveEmpty)) {
				// The automatic flag 8 is looked up for the session plant, or -1 when there is
				// none. It is attached only if the lookup found one.
				flag = AppServer.getInstance().getAutoFlag(trans, 8,
						(getSession() == null || getSession().getCurrentBusinessUnit() == null
								|| getSession().getCurrentBusinessUnit().getPlant() == null ? -1L : getSession()
								.getCurrentBusinessUnit().getPlant().getID()));
				if (flag != null) {
					wearer.setFlag(flag);
					wearer.setFlagStartDate(wearer.getDateInactive());
				}
			}
			// free locker also
			if (quit) {
				// Releasing the locker is best effort: checked exceptions are only logged and
				// runtime exceptions are rethrown.
				try { // we can omit this if fails (for example if not all
						// fields are previously set)
					long lockerID = pdLocker.getLockerToReleaseForWearer(trans, wearer.getID());
					if (lockerID > 0) {
						Locker locker = new Locker(lockerID);
						pdLocker.load(trans, locker);
						DeliveryPoint dp = locker.getDeliveryPoint();
						// The locker's delivery point is needed to release it on the wearer's
						// employment.
						pdLocker.releaseLockerOnWearerEmployment(trans, wearer.getID(), dp.getID());
						locker.setLockerStatus((short) 1);
						locker.setConnectedWearerEmp(null);
						pdLocker.store(trans, locker);
					}
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					ExceptionHandlerServer.addToLog(e.getMessage());
				}
			}
			// Emptying the date inactive removes both the flag and its start date.
			if (dateInactiveChanged && dateInactiveEmpty) {
				wearer.setFlag(null);
				wearer.setFlagStartDate(null);
			}
			// The budget check runs before the store and receives the web user ID.
			pdWearer.checkGarmentBudgetTransaction(trans, wearer, webUserID);
			pdWearer.storeInfo(trans, wearer);
			// check if dateInactive was changed
			if (ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0) {
				// This repeats the date comparison against the stored wearer, so dispenser
				// transactions are created only for a real change.
				wearer.setChangeWearerGD(true);
				// update also the wearerInventories on GD
				pdWearerEmployment.setWearer(wearer);
				// The wearer is handed to the employment accessor first, then each employment
				// linked to a garment dispenser gets change transactions.
				for (Iterator it = wearer.getWearerEmployments().iterator(); it.hasNext();) {
					WearerEmployment we = (WearerEmployment) it.next();
					if (we.getGarmentDispenser() != null) {
						// Department and cost center are loaded only when missing, so the
						// dispenser call gets the full chain from distribution point to cost
						// center.
						if (we.getDistributionPoint().getDepartment() == null) {
							pdDistributionPoint.loadInfo(trans, we.getDistributionPoint());
						}
						if (we.getDistributionPoint().getDepartment().getCostCenter() == null) {
							pdDepartment.loadInfo(trans, we.getDistributionPoint().getDepartment());
						}
						pdCostCenter.loadInfo(trans, we.getDistributionPoint().getDepartment().getCostCenter());
						pdWearerEmployment.createGDTransactionsForChangeWearer(trans, we);
					}
				}
			}
			// Inventory end dates are updated on every call, whether or not the date changed.
			pdWearerInventory.updateWearerInventoriesEndDate(trans, wearer.getID(), wearer.getDateInactive());
			if (bCommit) {
				trans.commit();
			}
		} catch (Exception ex) {
			// The catch block does not roll back; the caller still owns the transaction state.
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Approves a list of work orders one at a time, each in its own commit or rollback. A failure
	 * therefore undoes only the current order, and orders approved earlier stay committed. At the
	 * end the number of approved orders is reported.
	 */
	public void approveWorkOrders(Transaction trans, ProxyCallbackProgressListener proxyPL, ArrayList workOrders,
			long deliverFrom, int startRent, long lstartRentDate, ReasonCode reasonCode, boolean salesPriceDefined,
			double discount, boolean generatePO, boolean skipReasonCode) throws ServerArchipelException {
		Iterator it;
		WorkOrder wo = null;
		int numberOfWOsApproved = 0;
		boolean woApproved = true;
		// The start rent date arrives as a long and is converted once for all orders.
		Date startRentDate = ABSUtil.fromLongToDate(lstartRentDate);
		Status status = null;

		ReserveProductSizeGradeOnStock reserve = null;
		try {

			// deliverFrom 8 sets status "30" and needs no reservations. Any other value sets
			// status "10" and creates the reservation helper that approveOneWorkOrder uses when
			// deliverFrom is 2.
			if (deliverFrom == 8L) {
				status = new Status(AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
				status.setCode("30");
			} else {
				status = new Status(AppServer
						.getInstance().getStatusID("WO", "10", getSession().getLocale()));
				status.setCode("10");
				reserve = new ReserveProductSizeGradeOnStock(getSession());
			}

			int useAutomProcIntPO = 0;
			try {
				// When the setting cannot be read, the value stays 0 and no internal purchase
				// order is confirmed.
				useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			it = workOrders.iterator();
			IPricesPDHelper pdPrices = new PricesPDHelper();
			// One price helper is shared by all orders in the loop.
			while (it.hasNext()) {
				wo = (WorkOrder) it.next();
				woApproved = approveOneWorkOrder(trans, proxyPL, wo, deliverFrom, startRent, reasonCode,
						salesPriceDefined, discount, generatePO, skipReasonCode, startRentDate, status, reserve,
						useAutomProcIntPO, pdPrices);
				// The commit makes the approval of this order durable before the next order
				// starts; a rejected order is rolled back.
				if (woApproved) {
					proxyPL.setMessage(getResourceBundle().getString("msgWOApproved") + " "
							+ wo.getWorkOrderNumber());
					numberOfWOsApproved++;
					trans.commit();
				}
				else
					trans.rollback();
			}

			// compute the number of wo approved
			proxyPL.setMessage("<" + numberOfWOsApproved + "> " + getResourceBundle().getString("msgNoOfWOsApproved"));
		} catch (ProcessCancelledException pce) {
			// Cancellation rolls back only the uncommitted work of the current order.
			if (trans != null) {
				trans.rollback();
			}
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			// Other errors are reported on the listener and passed to the handler after the
			// rollback.
			proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Approves one work order inside the caller's transaction and returns whether it was approved.
	 * The order must still have status "05". Its fields are set, its lines are priced and
	 * reserved, and its emblem content is reserved. The work order and changed lines are stored
	 * only on success; on failure nothing is stored, and the caller rolls back any reservations
	 * made.
	 */
	private boolean approveOneWorkOrder(Transaction trans, ProxyCallbackProgressListener proxyPL, WorkOrder wo,
			long deliverFrom, int startRent, ReasonCode reasonCode, boolean salesPriceDefined, double discount,
			boolean generatePO, boolean skipReasonCode, Date startRentDate, Status status,
			ReserveProductSizeGradeOnStock reserve, int useAutomProcIntPO, IPricesPDHelper pdPrices)
			throws ServerArchipelException {
		boolean woApproved = true;
		// An empty list lets the store loop below run safely when the order has no lines.
		List<WorkOrderLine> wolsToBeUpdated = Collections.emptyList();
		try {
			// The expected complete date is saved before the reload and put back afterwards, so a
			// value passed by the caller survives it.
			Date expectedCompleteDate = wo.getExpectedCompleteDate();
			// The row is locked before it is read, so two concurrent approvals of the same order
			// cannot both pass the status test.
			pdWorkOrder.lockAndGetUpdateInfo(trans, wo);
			pdWorkOrder.loadInfo(trans, wo);
			// An order that is no longer at status "05" is reported as already approved and
			// counted on the bar; false makes the caller roll back.
			if (wo.getStatus().getID() != AppServer.getInstance().getStatusID("WO",
					"05", getSession().getLocale())) {
				proxyPL.setErrorMessage(wo.getWorkOrderNumber()
														+ " "
														+ getResourceBundle()
																.getString("msgAlreadyApproved"));
				proxyPL.incrementBar();
				return false;
			}
			
			// deliverFrom 8 is stored as 2 on the order and completes it today; start-rent and
			// price settings are not applied in that case.
			if (deliverFrom == 8L) {
				wo.setDeliverFrom(2L);
				wo.setCompletionDate(new java.sql.Date(System.currentTimeMillis()));
			} else {
				wo.setDeliverFrom(deliverFrom);
				wo.setStartRentFrom(startRent);
				wo.setStartRentDate(startRentDate);
				wo.setSalesPriceDefined(salesPriceDefined);
				// A reason code is applied only when it is given and not suppressed by
				// skipReasonCode.
				if (!skipReasonCode && reasonCode != null) {
					wo.setReasonCode(reasonCode);
				}
			}
			wo.setStatus(status);
			wo.setApprovalUser(getSession().getSysUserProfile());
			wo.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
			if (expectedCompleteDate != null) {
				wo.setExpectedCompleteDate(expectedCompleteDate);
			}
			
			// With generatePO, the lines are loaded through the overload with two extra true
			// flags.
			if (generatePO) {
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(trans, wo.getID(), true, true));
			} else {
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(trans, wo.getID()));
			}
			if (wo.getAllWorkOrderLines() != null) {
				wolsToBeUpdated = new ArrayList<WorkOrderLine>();

				ProductListPerCustomer plpc = null;
				GenericPrice gPrice = null;
				ArrayList sPriceLists = null;

				// Sales prices come from active price lists with billing method 4 at the needed
				// date. The same PLPC object serves as the lookup key, with product and size set
				// per line.
				if (deliverFrom != 8L && salesPriceDefined) {
					plpc = new ProductListPerCustomer();
					sPriceLists = pdPrices.getAllActivePriceLists(trans, wo.getCustomer(),
							4, wo.getNeededDate(), true);
					if (sPriceLists != null) {
						plpc.setBillingMethod(4);
						plpc.setCustomerID(wo.getCustomer().getID());
					}
				}

				for (Iterator it2 = wo.getAllWorkOrderLines().iterator(); it2.hasNext();) {
					WorkOrderLine wol = (WorkOrderLine) it2.next();
					
					if (deliverFrom == 2L) {
						try {
							// A reservation that fails with OutOfServiceException marks the order
							// as not approved. The loop goes on to report further lines, but none
							// of them is collected for update.
							reserve.makeWorkOrderLineReservation(trans, wol, wo);
						} catch (OutOfServiceException ex) {
							proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " "
									+ wo.getWorkOrderNumber() + " " + ex.getMessage());
							woApproved = false;
							continue;
						}
					}
					// collect the work order lines to be updated
					if (woApproved) {
						boolean updatedWol = false;
						if (!skipReasonCode && reasonCode != null) {
							wol.setReasonCode(reasonCode);	
							updatedWol = true;
						}
						// With deliverFrom 8 a line is filled completely. Example: ordered 5 and
						// cancelled 1 gives filled 4.
						if (deliverFrom == 8L) {
							wol.setQuantityFilled(wol.getQuantityOrdered() - wol.getQuantityCancelled());
							wol.setCompletionDate(wo.getCompletionDate());
							updatedWol = true;
						}

						if (deliverFrom != 8L && salesPriceDefined) {
							plpc.setProduct(wol.getProduct());
							plpc.setSizeDefinition(wol.getSizeDefinition());
							// A line without a price keeps its old sales price, but it always gets
							// the discount and is marked for update.
							gPrice = pdPrices.findPrice(trans, 4, sPriceLists,
									plpc, wo.getNeededDate());
							if (gPrice != null) {
								wol.setSalesPrice(gPrice.getPrice());
							}
							wol.setDiscount(discount);
							updatedWol = true;
						}
						
						// Only lines that were actually changed are stored after approval.
						if (updatedWol) {
							wolsToBeUpdated.add(wol);
						}
					}
				}
			}
			// make reservations on emblem content
			ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(trans, wo.getID());
			// Emblem content is reserved only for deliverFrom 2. Any OutOfServiceException also
			// rejects the order.
			if (deliverFrom == 2L && emblems != null && emblems.size() > 0) {
				for (Iterator it2 = emblems.iterator(); it2.hasNext();) {
					WorkOrderLineEmblem embl = (WorkOrderLineEmblem) it2.next();
					try {
						reserve.makeWorkOrderLineEmblemReservation(trans, embl);
					} catch (OutOfServiceException ex) {
						proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " "
								+ wo.getWorkOrderNumber() + " " + ex.getMessage());
						woApproved = false;
					}
				}
			}
		} catch (Exception ex) {
			// Any other exception rejects the order and is only logged, so the caller goes on with
			// the next order.
			woApproved = false;
			proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " " + wo.getWorkOrderNumber()
					+ " " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		// The bar advances once for every order that got past the status test, whether approved or
		// not.
		proxyPL.incrementBar();

		if (woApproved) {
			pdWorkOrder.store(trans, wo);
			for (WorkOrderLine wol : wolsToBeUpdated) {
				pdWorkOrderLine.storeInfo(trans, wol);
			}
			// For origin 8, when the AUTOMPROCINTPO setting is positive, the linked purchase order
			// is loaded and confirmed with the order's confirmed delivery date.
			if (wo.getOrigin() == 8 && useAutomProcIntPO > 0) {
				PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(
						trans, wo);
				pdPurchaseOrderHeader.load(trans, po);
				po.setConfirmDate(wo.getConfirmedDeliveryDateDummy());
				confirmPurchaseOrder(trans, po);
			}
		}
		return woApproved;
	}

	/**
	 * Confirms a purchase order. When the status is "20" and a confirm date is set, the status
	 * moves to "25". The previous confirmed date is read from the table before the header is
	 * stored. Lines are then given the quantities and date, and their work order lines and work
	 * orders get the new expected dates.
	 */
	public void confirmPurchaseOrder(Transaction trans, PurchaseOrderHeader po) throws ServerArchipelException {
		boolean updateLines = false;
		// The max date means no confirm date, so a header with status "20" but without a date
		// keeps its status.
		if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO",
				"20", getSession().getLocale())
				&& ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0) {
			long statusID = AppServer.getInstance().getStatusID("PO",
					"25", getSession().getLocale());
			po.setStatus(new Status(statusID));
			po.setConfirmedUser_id(getSession().getSysUserProfile().getID());
			updateLines = true;
		}
		// The old date must be read before storeInfo writes the new one, otherwise the line test
		// below could not tell lines that followed the header apart from lines with their own
		// date.
		Date oldConfirmDate = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection conn = trans.getConnection();
			stmt = conn.prepareStatement("select CONFIRMEDDATE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				oldConfirmDate = rs.getDate(1);
			}
		} catch (SQLException sqle) {
			// A failed read is passed to the handler; if that returns, oldConfirmDate stays null.
			ExceptionHandlerServer.handle(sqle);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		pdPurchaseOrderHeader.storeInfo(trans, po);
		// Lines are updated when the status moved or when the header has a confirm date at all.
		updateLines = updateLines || ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0;
		if (updateLines) {
			ArrayList lines = po.getAllPurchaseOrderLines();
			if (lines != null) {
				for (Iterator it = lines.iterator(); it.hasNext();) {
					PurchaseOrderLine pol = (PurchaseOrderLine) it.next();

					// A line is skipped when it has its own confirmed date that differs from the
					// old header date, or when the old header date was empty. Example: old header
					// date D1; a line at D1 is updated, a line at D2 is kept, an unconfirmed line
					// is updated.
					if (ABSUtil.compareSQLDates(pol.getConfirmedDate(), ABSUtil.getABSMaxDate()) != 0
							&& (ABSUtil.compareSQLDates(pol.getConfirmedDate(), oldConfirmDate) != 0 || ABSUtil
									.compareSQLDates(oldConfirmDate, ABSUtil.getABSMaxDate()) == 0)) {
						continue;
					}
					// The confirmed quantity is ordered minus cancelled: 10 - 3 gives 7.
					pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled());
					pol.setConfirmationUser_id(getSession().getSysUserProfile().getID());

					// update Order expected
					pdWorkOrderLine.updateExpectedDate(trans, pol.getID(), po.getConfirmDate());
					// update WO expected
					pdWorkOrder.updateExpectedCompleteDate(trans, pol.getID(), ABSUtil.fromDateToLong(po
							.getConfirmDate()));
					// The line takes the header's confirm date, after the linked work order line
					// and work order expected dates were moved to it.
					pol.setConfirmedDate(po.getConfirmDate());
					pdPurchaseOrderLine.store(trans, pol);
				}
			}
		}
	}

	/**
	 * Delegates the completeness check for a wearer employment and wearer function to the
	 * inventory accessor.
	 */
	public boolean isWearerInventoryWFComplete(Transaction trans, long wearerEmpID, long wearerFunctionID)
			throws ServerArchipelException {
		return pdWearerInventory.isWearerInventoryWFComplete(trans, wearerEmpID, wearerFunctionID);
	}

	/**
	 * Looks for another line on the same purchase order header with the same product, size, grade
	 * and unique-item flag. Operator 2 on the line's own ID excludes the line itself. It returns
	 * the first match's ID, or -1 when there is none.
	 */
	public long existsPOL(Transaction trans, PurchaseOrderLine pol) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("purchaseOrderHeader", 1, pol.getPurchaseOrderHeader().getID(), 9);
		sc.addCondition("product", 1, pol.getProduct().getID(), 9);
		sc.addCondition("sizeDefinition", 1, pol.getSizeDefinition().getID(), 9);
		sc.addCondition("requestedgrade_id", 1, pol.getQualityGrade().getID(), 9);
		sc.addCondition("uniqueitem", 1, pol.isUniqueitem() ? "Y" : "N", 9);
		sc.addCondition("purchaseorderline_id", 2, pol.getID(), 9);
		try {
			ArrayList polList = pdPurchaseOrderLine.getCollection(trans, sc);
			if (polList != null && polList.size() > 0) {
				PurchaseOrderLine returnedPOL = (PurchaseOrderLine) polList.get(0);
				return returnedPOL.getID();
			} else {
				return -1;
			}
		} catch (Exception e) {
			// Query errors are passed to the handler, and -1 is returned if it does not throw.
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}
	
	/**
	 * Create the packing note, its lines and the delivery histories for a confirmed mounting order
	 * @param trans
	 * @param mountingDate
	 * @param wo
	 * @param invoiceBusinessUnitID
	 * @param stdDeliv
	 * @throws Exception
	 */
	public void createPackingNoteAndDeliveryHistoriesForConfirmMountingOrder(Transaction trans, Date mountingDate, WorkOrder wo,
							long invoiceBusinessUnitID, StandardDelivery stdDeliv) throws Exception{
										
		// Builds the packing note for a confirmed mounting order, dated on the mounting date. It
		// adds one line per mounted work order line, skipping sales items other than
		// straight-even-exchange logo mats. For each line it creates delivery schemes,
		// straight-even-return records and delivery histories, and on-site inventory adjustments
		// when that is switched on. Work order lines must already be loaded on wo.
		boolean createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
		int pickupStrEvenAtTempStop = AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP");
		// create PackingNote
		PackingNote pn = new PackingNote();
		
		// The note number comes from the accessor and is keyed by the current business unit's
		// code.
		pn.setNoteNumber(pdPackingNote.getNoteNumber(trans, getSession().getCurrentBusinessUnit().getCode()));

		pn.setProductionDate(mountingDate);
		pn.setDeliveryDate(mountingDate);
		pn.setOriginalDate(mountingDate);
		// The note is created with status "30", origin 10 and production, delivery and original
		// dates all equal to the mounting date.
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN",
				"30", getSession().getLocale())));
		pn.setDistributionPoint(wo.getDistributionPoint());
		pn.setDeliveryPoint(wo.getDistributionPoint().getDeliveryPoint());
		pn.setPlantDepartment(stdDeliv.getPlantDepartment());
		pn.setTransportArticle(stdDeliv.getTransportArticle());
		pn.setSequenceNumber(stdDeliv.getSequenceNumber());
		// Occupancy is copied from the work order's department at the time of confirmation.
		pn.setOccupancy(wo.getDepartment().getOccupancy());// get the actual occupancy on department
		pn.setEmployee(null);
		pn.setProcessBU(getSession().getCurrentBusinessUnit());
		pn.setInvoiceBU(new BusinessUnit(invoiceBusinessUnitID));

		pn.setRoute(wo.getRoute());
		// The deadline is the time-of-day part of the mounting date.
		pn.setDeadline(new Time(mountingDate.getTime()));
		pn.setRemark(wo.getDistributionPoint().getRemarkOnDeliveryNote(mountingDate));
		pn.setDeliveryRemark(false);
		pn.setOrigin(10);
		pn.setRouteControl(wo.getRouteControl());
		pn.setConsignmentNoteID(-1L);
		pn.setStraightEvenReturn(false);// default
		pn.setShowOnInvoiceAppendix(false);// default
		pn.setStop(wo.getStop());
		
		if (logger.isInfoEnabled())
			logger.info("create apcking note with number " + pn.getNoteNumber());
		// The note is created before its lines, so the lines can refer to it.
		pdPackingNote.create(trans, pn);
		
		boolean pnUpdatedForStraightEvenReturn = false;
		if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
			boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");

			PackingNoteLine pnl = null;
			PackingNoteLinePerDelScheme pnlds = null;
			PnLinePerDelSchemeNonSee pnldsNonSee = null;
			WorkOrderLine wol = null;
			PlantProductSettings pps = null;
			PlantProductSizeSettings ppss = null;
			int productSizeBundleSize = 0;

			ProductListPerCustomer plpc = null;
			long prevProductID = -1;
			long prevSizeID = -1;
			long prevFinMethID = -1;
			boolean isActivePLPC = false;

			DeliverySchemeProcedures dsProcedures = new DeliverySchemeProcedures();
			ArrayList deliveryschemes = null;
			pn.setAllPackingNoteLines(new ArrayList());
			for (Iterator it = wo.getAllWorkOrderLines().iterator(); it.hasNext();) {
				wol = (WorkOrderLine) it.next();
				// PLPC means the customer's product list entry. The first lookup is for one active
				// at the mounting date; if none is found, any entry is used, and isActivePLPC
				// records which case applied, for the piece weight in the delivery history.
				isActivePLPC = true;
				plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, mountingDate, wo.getCustomer().getID(), wol
						.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
				if (plpc == null) {
					if (logger.isInfoEnabled())
						logger.info("active plpc not found, loog for inactive plpc");
					// the PLPC used is an inactive one
					isActivePLPC = false;
					plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, null, wo.getCustomer().getID(), wol
							.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
				}

				// No entry at all aborts the confirmation with code 2, naming the order and the
				// line's product, size and finishing method. A sales item then continues only if
				// the entry is straight even exchange and a logo mat; the logo-mat query runs only
				// in that case.
				if (plpc == null) {
					throw new ConfirmMountingOrderException("", "", 2, wo
							.getWorkOrderNumber(), wol.getProduct().getCode(), wol.getSizeDefinition().getCode(), wol
							.getFinishingMethod().getCode());
				}

				// skip sales items, except straight even exchange logo mats
				if (wol.isSalesItem() && (!plpc.isStraightEvenExchange() || !pdMatOrderingInfo.isLogoMat(trans, plpc.getID())))
					continue;

				if (logger.isInfoEnabled())
					logger.info("processing wol.id " + wol.getID() + ", wol.getQtyFirstDelivery()=" + wol.getQtyFirstDelivery());

				// Delivery schemes and plant settings are reloaded only when product, size or
				// finishing method changes from the previous line. Consecutive equal lines reuse
				// them.
				if (prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()
						|| prevFinMethID != wol.getFinishingMethod().getID()) {
					if (logger.isInfoEnabled())
						logger.info("prod/size/finMeth changed look for plpc ");

					if (logger.isInfoEnabled())
						logger.info("found PLPC with ID " + plpc.getID() + ", billingMethod:"
								+ plpc.getBillingMethod() + ", ChargeWashesOnlyForCOG:"
								+ plpc.getChargeWashesOnlyForCOG() + ", ChargeRentInactiveSeason:"
								+ plpc.isChargeRentInactiveSeason() + ", seasonType ID:"
								+ (plpc.getSeasonType() == null ? -1L : plpc.getSeasonType().getID()) + "");

					// Delivery schemes are loaded only for straight even exchange or when
					// CREATEPNLINEPERDELSCHEME is on; otherwise the previous list is kept.
					if (plpc.isStraightEvenExchange() || createPnlLinePerDelScheme)
						deliveryschemes = pdStandardDeliveryLine.getAllDeliverySchemes(trans, plpc.getID());

					if (prevProductID != wol.getProduct().getID()) {
						if (logger.isInfoEnabled())
							logger.info("look for PlantProductSettings for product ID " + wol.getProduct().getID());

						// Plant product settings depend only on the product, so they are refreshed
						// only when the product changes.
						pps = pdPlantProductSettings.getUnique(trans,
								getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID());
					}
					if (prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()) {
						// A custom bundle size on the customer entry takes priority, so the
						// size-level lookups are skipped for it.
						if (plpc.getCustomBundleSize() > 0) {
							// nothing to be done, do not look for
							// PlantProductSizeSettings
						} else {
							if (logger.isInfoEnabled())
								logger.info("look for PlantProductSizeSettings for product/size "
										+ wol.getProduct().getID() + "/" + wol.getSizeDefinition().getID());
							ppss = pdPlantProductSizeSettings.getUnique(trans,
									getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID(), wol
											.getSizeDefinition().getID());
							// The product-size bundle size is read only when no size settings
							// exist or they have no packing amount.
							if ((ppss == null|| ppss.getPackingAmount() == null)) { // if settings for this product/size do not exist
																													// we must find the package size for this product/size
								if (logger.isInfoEnabled())
									logger.info("look for ProductSize for product/size " + wol.getProduct().getID()
											+ "/" + wol.getSizeDefinition().getID());
								productSizeBundleSize = pdProductSize.getBundleSize(trans, wol
										.getProduct().getID(), wol.getSizeDefinition().getID());
							}
						}
					}
					// These keys drive the change test for the next line.
					prevProductID = wol.getProduct().getID();
					prevSizeID = wol.getSizeDefinition().getID();
					prevFinMethID = wol.getFinishingMethod().getID();
				}
				pnl = new PackingNoteLine();
				pnl.setDbFlag('I');
				pnl.setPackingNote(pn);
				pnl.setMountingOrderLine(wol);
				pnl.setProduct(wol.getProduct());
				// The packing sequence comes from the plant settings when they have one, otherwise
				// from the product.
				if (pps != null && pps.getPackingSequence() != null) {
					pnl.setPackingSequence(pps.getPackingSequence());
				} else {
					pnl.setPackingSequence(wol.getProduct().getPackingSequence());
				}

				pnl.setStandardAmount(0);
				pnl.setVariationAmount(0);

				pnl.setFinishingMethod(wol.getFinishingMethod());
				// The delivered amount is the mounted quantity; standard and variation amounts are
				// 0.
				pnl.setDeliveredAmount(wol.getQtyMounted());

				pnl.setNoChargeFirstIssue(0);
				pnl.setNoChargeFirstIssueCog(0);
				pnl.setNoChargeActiveSeason(0);

				// The whole mounted quantity counts as delivered COG when the order is customer
				// owned, the wash-charge setting is 1 or 3, and the billing method is 1, 3 or 5,
				// or 4 with merchandise type 1 or 2. Otherwise it is 0.
				if (wo.isCustomerOwned()
						&& (plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG() == 3)
						&& (plpc.getBillingMethod() == 1
								|| plpc.getBillingMethod() == 3
								|| plpc.getBillingMethod() == 5 || (plpc
								.getBillingMethod() == 4 && (wol.getProduct()
								.getTypeOfMerchandise() == 1 || wol.getProduct()
								.getTypeOfMerchandise() == 2)))) {
					pnl.setDeliveredCogQty(wol.getQtyMounted());
				} else {
					pnl.setDeliveredCogQty(0);
				}
				pnl.setPrice(null);
				pnl.setPriceCOG(null);
				pnl.setDiscount((byte) 0);
				pnl.setSizeDefinition(wol.getSizeDefinition());
				pnl.setLocation(null);
				pnl.setRemarkForPackingInstructions(null);
				pnl.setToBeDeliveredAmount(0);

				pnl.setCustomDesc(plpc.getCustomDescription());
				pnl.setCustomCode(plpc.getCustomCode());

				pnl.setAutoReplacementQty(0);
				pnl.setReplacementQty(0);
				pnl.setUpdateRentQty(0);
				pnl.setAdjustmentReason(null);
				pnl.setOrigin(10);
				// Bundle size priority: custom bundle size, then the plant size packing amount,
				// then the product-size bundle, then the product's packing amount. Example: custom
				// 0, no settings, product-size 12 gives 12.
				if (plpc.getCustomBundleSize() > 0) {
					pnl.setBundleQty(plpc.getCustomBundleSize());
				} else
				if (ppss != null && ppss.getPackingAmount() != null) {
					pnl.setBundleQty(ppss.getPackingAmount().intValue());
				} else if (productSizeBundleSize > 0) {
					pnl.setBundleQty(productSizeBundleSize);
				} else {
					pnl.setBundleQty(wol.getProduct().getPackingAmount());
				}
				pnl.setScannedBundles(0L);
				
				if (logger.isInfoEnabled())
					logger.info("create PackingNoteLine for prod/size/finmeth id: "
							+ wol.getProduct().getID() + "/" + wol.getSizeDefinition().getID() + "/"
							+ wol.getFinishingMethod().getID());
				
				// The delivery service attaches the per-scheme lines to the packing note line
				// before that line is created.
				deliveryService.createPackingNoteLinePerDeliveryScheme(plpc, deliveryschemes, pnl, pn);
				deliveryService.createPackingNoteLinePerDeliverySchemeNoSER(dsProcedures, 
						createPnlLinePerDelScheme, deliveryschemes, plpc, pnl, pn);
					
				// The first line that has delivery schemes marks the whole note as straight even
				// return, and the note is stored once.
				if (pnl.getAllDeliverySchemes()!=null && pnl.getAllDeliverySchemes().size()>0 && !pnUpdatedForStraightEvenReturn) {
					pn.setStraightEvenReturn(true);
					pdPackingNote.storeInfo(trans, pn);
					pnUpdatedForStraightEvenReturn = true;
				}

				// The generated ID is put on the line so the straight-even-return record and the
				// delivery history can refer to it.
				pnl.setID(pdPackingNoteLine.create(trans, pnl));
				pn.getAllPackingNoteLines().add(pnl);

				// straight exchange
				if (plpc.isStraightEvenExchange()) {
					// The expected quantity comes from the first delivery scheme of the line, and
					// a record is created only when it is positive.
					int qty = ((PackingNoteLinePerDelScheme)pnl.getAllDeliverySchemes().get(0)).getDeliveredQty();
					if (qty > 0) {
						StraightEvenReturn straightevenreturn = new StraightEvenReturn();
						straightevenreturn.setProcessBusinessUnit(pn.getProcessBU());
						straightevenreturn.setDistributionPoint(pn.getDistributionPoint());
						straightevenreturn.setProduct(pnl.getProduct());
						straightevenreturn.setSizeDefinition(pnl.getSizeDefinition());
						straightevenreturn.setFinishingMethod(pnl.getFinishingMethod());
						straightevenreturn.setDeliveryScheme(((PackingNoteLinePerDelScheme)pnl.getAllDeliverySchemes().get(0)).getDeliveryScheme());
						straightevenreturn.setPickUpDate(mountingDate);
						straightevenreturn.setQtyExpected(qty);
						straightevenreturn.setEndContract(false);
						// With soil count method 2 the delivered amount counts as already
						// returned; otherwise nothing has been returned.
						straightevenreturn.setQtyReturned(plpc.getSoilCountMethod() == 2 ? pnl.getDeliveredAmount() : 0);
						straightevenreturn.setPackingNoteLine(pnl);
						straightevenreturn.setStop(pn.getStop());
						// A new record starts with status "10" of the "SR" status group.
						straightevenreturn.setStatus(new Status(AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale())));
						
						// see if the tour stop is added on a yearly stop for this
						// delivery scheme line 
						Iterator itDel = deliveryschemes.iterator();
						// The scheme lines are searched until one has a year-week stop on the
						// mounting date; their temporary stops are loaded on the way.
						StandardDeliveryLine sdl = null;
						boolean hasYearlyStop = false;
						while (itDel.hasNext()) {
							sdl = (StandardDeliveryLine) itDel.next();
							sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAll(trans, sdl.getID()));
							if (sdl.getYearWeekStop(mountingDate) != null) {
								// stop on tour
								hasYearlyStop = true;
								break;
							}
						}
						// The record lies in a yearly stop only when PICKUPSTREVENATTEMPSTOP is 2
						// or 3 and such a stop was found.
						straightevenreturn.setInYearlyStop(
							(pickupStrEvenAtTempStop == 2 
							|| pickupStrEvenAtTempStop == 3) 
							&& hasYearlyStop);

						pdStraightEvenReturn.create(trans, straightevenreturn);
					}
				}

				// create or update the delivery history
				createOrUpdateDeliveryHistory(trans, mountingDate, wo.getCustomer(), wo.getDepartment(), wo
						.getDistributionPoint(), pnl, plpc, isActivePLPC, -1);
				// On-site inventory changes only when RECORDONSITEINVENTORY is on and something
				// was delivered.
				if (recordOnSiteInventory && pnl.getDeliveredAmount() != 0) {
					if (logger.isInfoEnabled())
						logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: "
								+ pn.getDeliveryDate()
								+ "/"
								+ wo.getCustomer().getID()
								+ "/"
								+ wo.getDistributionPoint().getID()
								+ "/"
								+ pnl.getProduct().getID()
								+ "/"
								+ pnl.getSizeDefinition().getID()
								+ "/"
								+ pnl.getFinishingMethod().getID()
								+ "/"
								+ String.valueOf(pn.getNoteNumber()) + "/" + pnl.getDeliveredAmount());
					// The mounted product is added with adjustment type 2, referenced by the
					// packing note number.
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans,
							pn.getDeliveryDate(), wo.getCustomer().getID(), wo.getDistributionPoint().getID(), pnl
									.getProduct().getID(), pnl.getSizeDefinition().getID(),
							pnl.getFinishingMethod().getID(), 2,
							String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount(), false, null);
					// Pack content active on the delivery date is expanded into its component
					// products.
					ArrayList pnlc = pdPackContents.getAggregateContent(trans, pnl.getProduct()
							.getID(), pn.getDeliveryDate());

					if (pnlc != null && pnlc.size() > 0) {
						for (Iterator itc = pnlc.iterator(); itc.hasNext();) {
							PackContents pc = (PackContents) itc.next();
							if (logger.isInfoEnabled())
								logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: "
										+ pn.getDeliveryDate()
										+ "/"
										+ wo.getCustomer().getID()
										+ "/"
										+ wo.getDistributionPoint().getID()
										+ "/"
										+ pc.getProduct().getID()
										+ "/"
										+ pc.getSizeDefinition().getID()
										+ "/"
										+ pc.getFinishingMethod().getID()
										+ "/"
										+ String.valueOf(pn.getNoteNumber())
										+ "/" + pnl.getDeliveredAmount() * pc.getAmount());
							// Each component is added at delivered amount times content amount.
							// Example: 4 delivered with content 3 adds 12.
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
									trans, pn.getDeliveryDate(), wo.getCustomer().getID(), wo.getDistributionPoint()
											.getID(), pc.getProduct().getID(), pc.getSizeDefinition().getID(), pc
											.getFinishingMethod().getID(), 2,
									String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount() * pc.getAmount(), false, null);
						}
					}
				}
				
			}
		}
	}

	/**
	 * Create or update the delivery history
	 * 
	 * @param trans
	 * @param deliveryDate
	 *            delivery date
	 * @param customer
	 * @param department
	 * @param distribPoint
	 * @param pnl
	 * @param plpc
	 * @param isActivePLPC
	 *            -true if the PLPC which was used when inserted/modified the
	 *            PN/PNL was active
	 * @param pnlOrigin
	 *            - the packing note line origin
	 * @throws ServerArchipelException
	 */
	public void createOrUpdateDeliveryHistory(Transaction trans, Date deliveryDate, Customer customer,
			Department department, DistributionPoint distribPoint, PackingNoteLine pnl, ProductListPerCustomer plpc,
			boolean isActivePLPC, int pnlOrigin) throws ServerArchipelException {
		// create delivery history
		// check also if it's time to update pieceWeight
		String company = AppServer.getInstance().getCompanyShortName();
		// The piece weight is filled only when the company short name equals the value tested
		// here; otherwise it stays 0.
		boolean isANG = (company != null && company.equals("ANG"));
		// pack products get their own pack indication
		short packIndication = 1;
		// Pack products are booked with pack indication 3 and all others with 1, which keeps their
		// histories apart.
		if (pnl.getProduct().isPack())
			packIndication = 3;
		// find the existing record
		boolean updateExistingRecord = true;
		if (logger.isInfoEnabled())
			logger.info("createOrUpdateDeliveryHistory: isANG=" + isANG
					+ ". Look for DH: "
					+ " cust/dep/dip/prod/size/fm/date/bu/parentProd/packIndication: \n" + customer.getID() + "/"
					+ department.getID() + "/" + distribPoint.getID() + "/" + pnl.getProduct().getID() + "/"
					+ pnl.getSizeDefinition().getID() + "/" + pnl.getFinishingMethod().getID() + "/" + deliveryDate
					+ "/" + pnl.getPackingNote().getProcessBU().getID() + "/" + pnl.getProduct().getID() + "/"
					+ packIndication);
		// The history row is unique per customer, department, distribution point, product, size,
		// finishing method, date, process business unit, parent product and pack indication.
		DeliveryHistory dh = pdDeliveryHistory.getUnique(trans, customer.getID(), department.getID(),
				distribPoint.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl
						.getFinishingMethod().getID(), deliveryDate, pnl.getPackingNote().getProcessBU().getID(), pnl
						.getProduct().getID(), packIndication);
		// A new row starts with zero amounts and prices, with links to customer, department,
		// distribution point, product and size, and with the currency and process and invoice
		// business units.
		if (dh == null) { // create
			if (logger.isInfoEnabled())
				logger.info("DH not found, create a new one");
			updateExistingRecord = false;
			dh = new DeliveryHistory();

			dh.setCustomerLink(new CustomerLink(customer.getID()));
			dh.setDepartmentLink(new DepartmentLink(department.getID()));
			dh.setDistributionPointLink(new DistributionPointLink(distribPoint.getID()));
			dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
			dh.getProductLink().setProduct(pnl.getProduct());
			dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
			dh.setFinishingMethod(pnl.getFinishingMethod());
			dh.setCurrency(customer.getCurrency());

			dh.setDeliveryDate(deliveryDate);
			// Day, week and year are derived from the delivery date through ABSUtil.
			dh.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDate));
			dh.setWeek(ABSUtil.getWeekNumber(deliveryDate));
			dh.setYear(ABSUtil.getYearNumberOfWeek(deliveryDate));

			dh.setPrice(0);
			dh.setDiscount(0);
			dh.setInternalPrice(0);

			dh.setProcessBusinessUnit(pnl.getPackingNote().getProcessBU());
			dh.setInvoiceBusinessUnit(pnl.getPackingNote().getInvoiceBU());

			dh.setPackIndication(packIndication);
			dh.setParentProductID(pnl.getProduct().getID());
			// Parent and parent pack product are both the line's own product.
			dh.setParentPackProductID(pnl.getProduct().getID());// default is the
															// same as
															// parent!
			if (isANG) {
				// The piece weight comes from the soil weight of an active customer entry, or else
				// from the product's theoretical weight.
				if (plpc != null && isActivePLPC)
					dh.setPieceWeight(plpc.getSoilWeight());
				else
					dh.setPieceWeight(pnl.getProduct().getTheoreticalWeight());
			} else
				dh.setPieceWeight(0);
			dh.setAmountOrdered(0);
			dh.setAmountDelivered(0);
			dh.setAmountShortage(0);
			dh.setAmountStandard(0);
			// ID should be set after create if this is the case
		}
		// calculate new ordered & delivered quantities
		dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
		// Amounts add up over every line booked on the same row: ordered adds standard plus
		// variation, delivered adds the delivered amount.
		dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
		// Lines of origin 12 never add a shortage.
		if (pnlOrigin != 12) {
			// no shortage if delivered more than expected
			if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
				// The shortage grows only by what is missing. Example: 10 to deliver and 7
				// delivered adds 3; 12 delivered adds nothing.
				dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
			} else {
				dh.setAmountShortage(dh.getAmountShortage() + 0);
			}
		}
		// The row keeps a link only to the last packing note line added to it.
		dh
				.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());

		// keep the link to the packing note line
		dh.setPackingNoteLineID(pnl.getID());

		// The row is stored when it already existed and created when it is new.
		if (updateExistingRecord)
			pdDeliveryHistory.store(trans, dh);
		else
			pdDeliveryHistory.create(trans, dh);
	}

	/**
	 * Like updateWorkOrderInDataContainer, but it prefers the row from the status-control query.
	 */
	public void updateMountingOrderInDataContainer(Transaction trans, long workOrderID) throws ServerArchipelException {
		Object data = AppServer.retrieveRemoteDataContainer("mountingOrderStatusDataContainer");
		if (data == null) {
			return; // no data container registered
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WORKORDER_ID", 1, workOrderID, 9);
		// The status-control query filters on this work order ID alone.
		ArrayList data2 = pdWorkOrder.getMountingOrdersForStatusControl(trans, sc);
		WorkOrder wo = new WorkOrder(workOrderID);
		// when the mounting order is not found in the status control data,
		// load the work order itself
		if (data2 != null && data2.size() == 1) {
			// The query row is used only when exactly one row came back; otherwise the work order
			// is loaded in full.
			wo = (WorkOrder) data2.get(0);
		} else {
			pdWorkOrder.load(trans, wo);
		}
		AppServer.updateObjectInRemoteDataContainer("mountingOrderStatusDataContainer", wo);
	}

	/**
	 * Creates a sales note for the lines returned for a confirmed mounting order, when there are
	 * any. The note is built as a work order with origin 6, status "30" and deliverFrom 2, and
	 * every line is filled. A missing reason code or customer product entry aborts with a confirm
	 * exception.
	 */
	public void createSalesNoteForConfirmMountingOrder(Transaction trans, Date date, WorkOrder mountingOrder)
			throws ServerArchipelException {
		ArrayList linesForSalesNote = pdWorkOrder.getLinesForSalesNoteConfirmMountingOrder(trans,
				mountingOrder.getID());
		if (logger.isInfoEnabled())
			logger.info("SalesNote for workOrderID:" + mountingOrder.getID() + ", linesForSalesNote size="
					+ (linesForSalesNote != null ? linesForSalesNote.size() : -1));
		if (linesForSalesNote != null && linesForSalesNote.size() > 0) {
			// SalesNote entry
			// get reason code based on a setting
			String reasonCode = null;
			// The reason code comes from the REASONCODEFORMOSALES setting; if it cannot be read,
			// the failure is logged and the code stays null.
			try {
				reasonCode = AppServer
						.getStringSettingValue("REASONCODEFORMOSALES");
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEFORMOSALES system setting for plantID = "
						+ getSession().getCurrentBusinessUnit().getPlant().getID() + " please check !");
				ExceptionHandlerServer.handle(ex);
				reasonCode = null;
			}

			// The code is turned into its ID. A failed lookup or a null code leaves -1.
			long reasonCodeID = -1L;
			try {
				if (reasonCode != null) {
					reasonCodeID = HelperService.getIDByCode(trans, "REASONCODE", "CODE", "REASONCODE_ID",
							reasonCode);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLog(ex.getMessage());
				reasonCodeID = -1L;
			}

			// Without a positive reason code ID the confirmation fails with code 7 and the
			// mounting order number.
			if (reasonCodeID <= 0) {
				throw new ConfirmMountingOrderException("", "", 7,
						mountingOrder.getWorkOrderNumber());
			}
			if (logger.isInfoEnabled())
				logger.info("use ReasonCode code/id: " + reasonCode + "/" + reasonCodeID);

			int pickupStrEvenAtTempStop = AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP");
			// create sn
			WorkOrder sn = new WorkOrder();
			// The number -999 is set on the new note before create.
			sn.setWorkOrderNumber(-999L);
			sn.setMountingOrder(mountingOrder);
			sn.setBusinessUnit(mountingOrder.getBusinessUnit());
			sn.setOrigin(6);
			sn.setDeliverFrom(2L);
			// Direct invoicing follows the MOSALESNOTEDIRECTINVOICE setting.
			sn.setDirectInvoice(AppServer.getBooleanSettingValue("MOSALESNOTEDIRECTINVOICE"));
			sn
					.setStatus(new Status(AppServer.getInstance().getStatusID("WO",
							"30", getSession().getLocale())));
			sn.setCompletionDate(date);
			sn.setRequestDate(date);
			sn.setEntryDate(new java.sql.Date(System.currentTimeMillis()));
			sn.setNeededDate(date);
			sn.setExpectedMountingDate(mountingOrder.getExpectedMountingDate());
			sn.setExpectedCompleteDate(date);
			sn.setConfirmationDate(mountingOrder.getConfirmationDate());
			sn.setMountingDate(mountingOrder.getMountingDate());
			sn.setCustomer(mountingOrder.getCustomer());
			sn.setCustomerOwned(mountingOrder.isCustomerOwned());
			sn.setDistributionPoint(mountingOrder.getDistributionPoint());
			sn.setProcessingStockRoom(mountingOrder.getProcessingStockRoom());
			sn.setReasonCode(new ReasonCode(reasonCodeID));
			sn.setOrderPriority(mountingOrder.getOrderPriority());
			sn.setDriverSales(false);// not driver sales
			sn.setMountingOrderSales(true);// mounting order sales
			sn.setInvoiceBusinessUnit(mountingOrder.getBusinessUnit());
			// The lines are collected in memory and created together with the note.
			sn.setAllWorkOrderLines(new ArrayList());
			WorkOrderLine snl = null;
			ProductListPerCustomer plpc = null;
			long prevProductID = -1;
			long prevSizeID = -1;
			long prevFinMethID = -1;
			StandardDeliveryLine sdl = null;
			{ // create sn lines
				WorkOrderLine wol = null;
				for (Iterator it = linesForSalesNote.iterator(); it.hasNext();) {
					wol = (WorkOrderLine) it.next();
					if (logger.isInfoEnabled())
						logger.info("process wol ID: " + wol.getID());
					// The customer product entry is checked only when product, size or finishing
					// method changes. It is used only to make sure one exists.
					if (prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()
							|| prevFinMethID != wol.getFinishingMethod().getID()) {
						if (logger.isInfoEnabled())
							logger.info("prod/size/finMeth changed look for plpc ");
						// The entry active today is tried first, then any entry.
						plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, new Date(System
								.currentTimeMillis()), sn.getCustomer().getID(), wol.getProduct().getID(), wol
								.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
						if (plpc == null) {
							if (logger.isInfoEnabled()) 
								logger.info("active plpc not found, loog for inactive plpc");
							plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, null, sn.getCustomer().getID(), wol
									.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
						}
					
						// The failure names the new note's number and the line's product, size and
						// finishing method.
						if (plpc == null) {
							throw new ConfirmMountingOrderException("", "", 2, sn
									.getWorkOrderNumber(), wol.getProduct().getCode(), wol.getSizeDefinition().getCode(), wol
									.getFinishingMethod().getCode());
						}

						prevProductID = wol.getProduct().getID();
						prevSizeID = wol.getSizeDefinition().getID();
						prevFinMethID = wol.getFinishingMethod().getID();
					}
					// Each note line copies its source line, including price, service flags and
					// quantities.
					snl = new WorkOrderLine();
					snl.setWorkOrder(sn);
					snl.setDbFlag('I');
					snl.setProduct(wol.getProduct());
					snl.setSizeDefinition(wol.getSizeDefinition());
					snl.setFinishingMethod(wol.getFinishingMethod());
					snl.setRequestedGrade(wol.getRequestedGrade());
					snl.setReasonCode(wol.getReasonCode());
					snl.setQuantityOrdered(wol.getQuantityOrdered());
					snl.setCompletionDate(mountingOrder.getCompletionDate());
					snl.setSalesItem(wol.isSalesItem());
					snl.setSalesPrice(wol.getSalesPrice());
					snl.setStartService(wol.isStartService());
					snl.setToBeMounted(wol.isToBeMounted());
					snl.setQtyFirstDelivery(wol.getQtyFirstDelivery());
					snl.setQtyMounted(wol.getQtyMounted());
					snl.setRentalQuantityAdjustment(wol.getRentalQuantityAdjustment());
					// The note line is fully filled at its ordered quantity.
					snl.setQuantityFilled(wol.getQuantityOrdered());
					snl.setSalesEmployee1(wol.getSalesEmployee1());
					snl.setSalesEmployee2(wol.getSalesEmployee2());
					sn.getAllWorkOrderLines().add(snl);
				} // while
			}
			if (logger.isInfoEnabled())
				logger.info("create SalesNote and lines");
			// Create is called once for the note, with the lines attached to it.
			pdWorkOrder.create(trans, sn);
		}
	}

	/**
	 * Applies a confirmed mounting or dismounting order to its rental quantity adjustments. Each
	 * adjustment gets the extra quantity derived from mounted versus first-delivery amounts, and
	 * start-service ones get the mounting date. For dismounting, the rental total of every product
	 * list per distribution point must not go below zero.
	 */
	public void updateRentalQuantitiesForConfirmMountingOrder(Transaction trans, long workOrderID, Date mountingDate,
								long workOrderNumber, boolean isDismountingOrder) throws ServerArchipelException {

		if (logger.isInfoEnabled())
			logger.info("determine RQA records to update" + (isDismountingOrder?" for dismounting order":" for mounting order") + " ID:" + workOrderID);
		ArrayList rqaList = pdRentalQuantityAdjustment
				.getRentalQuantitiesForConfirmMountingOrder(trans, workOrderID);
		// An empty or missing adjustment list fails with code 1 and the work order number.
		if (rqaList != null && rqaList.size() > 0) {
			RentalQuantityAdjustment rqa = null;
			WorkOrderLine wol = null;
			int qty = 0;
			Iterator it = rqaList.iterator();
			long prevPlpdID = -1;
			int qtyRQAPLPD = 0;
			while (it.hasNext()) {
				rqa = (RentalQuantityAdjustment) it.next();
				// For dismounting, the check runs when the distribution point list changes.
				// Adjustments must arrive grouped by it for each group to be checked once.
				if (isDismountingOrder && rqa.getProductListPerDistributionPoint().getID() != prevPlpdID) {
					// The group just finished has all its adjustments stored, so the total
					// reflects them. On the first change there is no previous group and the value
					// stays 0.
					if (prevPlpdID!=-1 ) {
						qtyRQAPLPD = pdRentalQuantityAdjustment
						.getRentalQuantitiesForDismounting(trans, prevPlpdID, mountingDate);
					}	
					
					// A negative total fails with code 8 and the current adjustment's date.
					if (isDismountingOrder && qtyRQAPLPD < 0) {
						ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException(
								"", "", 8);
						cfEx.setDate(rqa.getAdjustmentDate());
						throw cfEx;
					}
					prevPlpdID = rqa.getProductListPerDistributionPoint().getID();
				}

				
				wol = pdWorkOrderLine
						.getWorkOrderLineForRentalQuantityAdjustment(trans,
								workOrderID, rqa.getID());
				if (logger.isInfoEnabled())
					logger.info("processing RQA id:" + rqa.getID() + ", isStartService:"
							+ rqa.isStartService() + ", wol ID="
							+ (wol == null ? -1L : wol.getID()) );
				// The mounted excess over the first delivery is scaled by the first-delivery
				// percentage. Example: mounted 12, first 8, percentage 50 gives 100*4/50 = 8; with
				// integer division, mounted 10, first 8, percentage 30 gives 6.
				if (wol != null)
					qty = 100 * (wol.getQtyMounted() - wol.getQtyFirstDelivery())
							/ wol.getProduct().getPercentageFirstDelivery();
				else
					qty = 0;
				
				
				// Start-service adjustments are moved to the mounting date.
				if (rqa.isStartService())// update start date
					rqa.setAdjustmentDate(mountingDate);
				rqa.setQuantity(rqa.getQuantity() + qty);// update quantity
				// The first-delivery quantity becomes the mounted quantity, or 0 when no work
				// order line matches.
				rqa.setQuantityFirstDelivery(wol != null ? wol.getQtyMounted() : 0);// update qty first delivery
				pdRentalQuantityAdjustment.store(trans, rqa);
				
				// update also the startdate on this distrib product list if this
				// is a start service rqa
				if (rqa.isStartService() && !isDismountingOrder) {
					// For mounting orders, a start-service adjustment also moves the start date of
					// its distribution point product list.
					if (logger.isInfoEnabled())
						logger.info("updateStartDateForConfirmMountingOrder for PLPD id:"
								+ rqa.getProductListPerDistributionPoint().getID());
					pdStandardDeliveryLine
							.updateStartDateForConfirmMountingOrder(trans, rqa
									.getProductListPerDistributionPoint().getID(),
									mountingDate);
				}

			}
			// check also the last product
			if (isDismountingOrder) {
				// The last group has no later change to trigger its check, so it is checked here
				// after the loop.
				if (prevPlpdID!=-1 ) {
					qtyRQAPLPD = pdRentalQuantityAdjustment
					.getRentalQuantitiesForDismounting(trans, prevPlpdID, mountingDate);
				}
				if (isDismountingOrder && qtyRQAPLPD < 0) {
					ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException(
							"", "", 8);
					cfEx.setDate(rqa.getAdjustmentDate());
					throw cfEx;
				}
			}
		} else
			throw new ConfirmMountingOrderException(
					"", "", 1, workOrderNumber);
	}
	
	/**
	 * Books the mounted quantities of a dismounting order as negative on-site inventory
	 * adjustments, pack components included. Nothing happens when RECORDONSITEINVENTORY is off or
	 * there are no lines.
	 */
	public void updateOnSiteInventoryForDismountingOrder(Transaction trans, WorkOrder wo, Date mountingDate) throws ServerArchipelException {
		boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
		if (!recordOnSiteInventory) {
			return;
		}
		
		ArrayList woLines = pdWorkOrder.getLinesForUpdatingOnSiteInventory(trans, wo.getID());
		if (woLines == null || woLines.size() == 0) {
			return;
		}
		Iterator it = woLines.iterator();
		WorkOrderLine wol = null;
		while (it.hasNext()) {
			wol = (WorkOrderLine) it.next();
			if (logger.isInfoEnabled())
				logger.info("processing WOL id=" + wol.getID() + 
											", qtyMounted="
											+ wol.getQtyMounted());
 
			// Lines with nothing mounted are skipped, but are still removed from the list below.
			if (wol.getQtyMounted() > 0) {
				if (logger.isInfoEnabled())
					logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: "
						+ mountingDate
						+ "/"
						+ wo.getCustomer().getID()
						+ "/"
						+ wo.getDistributionPoint().getID()
						+ "/"
						+ wol.getProduct().getID()
						+ "/"
						+ wol.getSizeDefinition().getID()
						+ "/"
						+ wol.getFinishingMethod().getID()
						+ "/"
						+ String.valueOf(wo.getWorkOrderNumber())
						+ "/"
						+ (-1)*wol.getQtyMounted());
				// Adjustment type 1 takes off the mounted quantity, referenced by the work order
				// number. Example: mounted 5 books -5.
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans,
						mountingDate, wo.getCustomer().getID(), wo.getDistributionPoint().getID(),
						wol.getProduct().getID(),
						wol.getSizeDefinition().getID(),
						wol.getFinishingMethod().getID(),
						1,
						String.valueOf(wo.getWorkOrderNumber()), (-1)*wol.getQtyMounted(), false, null);
				// Pack content active on the mounting date is expanded into its components.
				ArrayList pnlc = pdPackContents.getAggregateContent(trans, wol
						.getProduct().getID(), mountingDate);

				if (pnlc != null && pnlc.size() > 0) {
					for (Iterator itc = pnlc.iterator(); itc.hasNext();) {
						PackContents pc = (PackContents) itc.next();
						if (logger.isInfoEnabled())
							logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: "
									+ mountingDate
									+ "/"
									+ wo.getCustomer().getID()
									+ "/"
									+ wo.getDistributionPoint().getID()
									+ "/"
									+ wol.getProduct().getID()
									+ "/"
									+ wol.getSizeDefinition().getID()
									+ "/"
									+ wol.getFinishingMethod().getID()
									+ "/"
									+ String.valueOf(wo
											.getWorkOrderNumber())
									+ "/"
									+ (-1)*wol.getQtyMounted()
									* pc.getAmount());
						// Each component is taken off at mounted quantity times content amount.
						// Example: 5 mounted with content 2 books -10.
						pdOnSiteInventoryAdjustment
								.updateOnSiteInventoryAdjustment(
										trans,
										mountingDate,
										wo.getCustomer().getID(),
										wo.getDistributionPoint().getID(),
										pc.getProduct().getID(),
										pc.getSizeDefinition().getID(),
										pc.getFinishingMethod().getID(),
										1,
										String.valueOf(wo
												.getWorkOrderNumber()),
										(-1)*wol.getQtyMounted()
												* pc.getAmount(), false, null);
					}
				}
			}
			// Each processed line is removed from the list the accessor returned.
			it.remove();
		}// while
	}

	/**
	 * Blocks deleting a conversion of non-garment products: phase-in products with rental
	 * adjustments raise code 1, and those with standard delivery amounts raise code 4.
	 */
	public void checksForPhaseInProductsThatAreNotGarments(Transaction trans, long productConversionId)throws ServerArchipelException {
		// Rental adjustments are checked first, so code 1 wins when both conditions hold.
		boolean hasRQA = pdProductConversionCPL.existsRQAForPhaseInProducts(trans, productConversionId);
		if (hasRQA) 
			throw new DeleteProductConversionException(1);
		
		boolean hasSDLAmount = pdProductConversionCPL.existsSDLAmountForPhaseInProducts(trans, productConversionId);
		if (hasSDLAmount) 
			throw new DeleteProductConversionException(4);
	}
	
	
	/**
	 * Returns the first quality grade flagged as new garment, or throws a localized exception when
	 * none exists.
	 */
	public QualityGrade getQualityGradeForNewGarment(Transaction trans) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("newGarment", 1, 
				"Y", 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(trans, sc);
		if (qualityGrades != null && qualityGrades.size() >0){
			return (QualityGrade)qualityGrades.get(0);
		}else{
			throw new ServerArchipelException(getResourceBundle().getString("msgQualityGradeNotFound"));
		}
	}
	
	/**
	 * Returns the default wearer number for display, which is not for insert.
	 */
	public long getDefaultNewWearerNumber(Transaction trans, long customerID) throws ServerArchipelException{
		return getDefaultNewWearerNumber(trans, customerID, false);
	}
	
	/**
	 * DEFAULTWEARERNR 1 gives the first free number and 2 gives the highest number. Any other
	 * value gives the first free number for inserts and 0 otherwise. Errors are only logged and
	 * also give 0.
	 */
	public long getDefaultNewWearerNumber(Transaction trans, long customerID, boolean forInsert) throws ServerArchipelException{
		try{
			int defaultWearerNr = AppServer.getIntSettingValue("DEFAULTWEARERNR");
			if (defaultWearerNr == 1)
				return pdWearer.getFirstFreeWearerNumber(trans, customerID);
			else if(defaultWearerNr == 2)
				return pdWearer.getMaxWearerNumber(trans, customerID);
			else
				return forInsert ? pdWearer.getFirstFreeWearerNumber(trans, customerID) : 0;
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Determine new wearer number !");
		}
		return 0;
	}
	
	/**
	 * Activates a wearer's locker and optional external locker and connects them to the locker's
	 * employment. An existing locker that was edited to another bank or locker is replaced by a
	 * new row when the customer does not manage lockers. New lockers get a delivery point and are
	 * created. A unique-constraint violation surfaces as LockerAlreadyExistsException.
	 */
	public void updateLockerStatus(Transaction trans, Locker locker, Customer customer,
									DistributionPoint dip, Locker externalLocker) throws ServerArchipelException {
		
		// A null locker leaves everything unchanged, including the external locker.
		if (locker == null)
			return;
		// The connected employment is captured before any load, so it is taken from the caller's
		// object.
		WearerEmployment wearerEmp = locker.getConnectedWearerEmp();// still the same wearer
		
		if (locker.getID()>0)
		{
			pdCustomer.loadInfo(trans, customer);
			// The edited bank, locker and delivery point are saved before loadInfo, so they can be
			// compared with the stored values and reused.
			String savBank = locker.getBank(), savLocker = locker.getLocker();
			DeliveryPoint dp = locker.getDeliveryPoint();
			
			pdLocker.loadInfo(trans, locker);
			// Banks match when both are null or both are equal strings. Example: "A" against "A"
			// matches, null against "A" does not.
			boolean bankIsEqual = (savBank==null && locker.getBank()==null) || 
									((savBank!=null && locker.getBank()!=null) && locker.getBank().equals(savBank)); 
			
										
			// In case the locker channel does not manage the lockers, passing from one locker to another  
			// is equivalent with passing from one wearer to another
			if (!customer.isLockerManagement()) 
			{	
				// in case the locker was not already changed  
				if (bankIsEqual && locker.getLocker().equals(savLocker))
				{
					// change the status
					locker.setLockerStatus((short) 2);
					// With bank and locker unchanged, the stored locker is just activated and
					// connected.
					locker.setConnectedWearerEmp(wearerEmp);
					pdLocker.store(trans, locker);
				} // else locker was changed
				else
				{
					// add this locker and release the other one
					if (pdLocker.getNoOfConnectedEmployments(trans, locker.getID())<=1) {
						// set status to inactive - for every locker/bank
						locker.setLockerStatus((short) 1);
						// The old locker is released only when at most one employment is still
						// connected to it.
						locker.setConnectedWearerEmp(null);
						pdLocker.store(trans, locker);
					}
					// The replacement row takes the edited bank and locker with status 2. Its
					// delivery point comes from the edit, else from the bank, else from the
					// distribution point.
					Locker newlocker = new Locker();
					newlocker.setDeliveryPoint(dp);
					if (newlocker.getDeliveryPoint() == null) { // set the delivery point on locker
						long id = pdLocker.getBankDeliveryPoint(trans, savBank, customer.getID());
						if (id > 0)
							newlocker.setDeliveryPoint(new DeliveryPoint(id));
						else
						{
							pdDistributionPoint.loadInfo(trans, dip);
							newlocker.setDeliveryPoint(dip.getDeliveryPoint());
						}
							
					}	
					newlocker.setBank(savBank);
					newlocker.setLocker(savLocker);
					newlocker.setLockerStatus((short) 2);// status should be active
					newlocker.setCustomer(customer);
					newlocker.setConnectedWearerEmp(wearerEmp);
					try
					{
						long newL=pdLocker.create(trans, newlocker);
						// The caller's locker object gets the new row's ID.
						locker.setID(newL);
					} catch (UniqueConstrainedException uce)
					{
						throw new LockerAlreadyExistsException(uce);
					}
				}
			}
			else // in case the locker channel manages the lockers themselves
			{
				{
					// When the customer manages lockers, the locker is activated and stored in
					// place, with no replacement row.
					locker.setLockerStatus((short) 2);// status should be active
					locker.setConnectedWearerEmp(wearerEmp);
					try
					{
						pdLocker.store(trans, locker);
					} catch (UniqueConstrainedException uce)
					{
						throw new LockerAlreadyExistsException(uce);
					}
				}
 			}
		}
		else // new locker
		{
			// A new locker without a delivery point takes the bank's point for this customer, else
			// the distribution point's.
			if (locker.getDeliveryPoint() == null) { // set the delivery point on locker
				long id = pdLocker.getBankDeliveryPoint(trans, locker.getBank(), customer.getID());
				if (id > 0)
					locker.setDeliveryPoint(new DeliveryPoint(id));
				else
				{
					pdDistributionPoint.loadInfo(trans, dip);
					locker.setDeliveryPoint(dip.getDeliveryPoint());
				}
					
			}	
			
			locker.setLockerStatus((short) 2);// status should be active
			locker.setConnectedWearerEmp(wearerEmp);
			locker.setCustomer(customer);
			try
			{
				long idl=pdLocker.create(trans, locker);
				locker.setID(idl);
			} catch (UniqueConstrainedException uce)
			{
				throw new LockerAlreadyExistsException(uce);
			}
		}
		
		// update the status for the externalLocker 
		if (externalLocker != null)
		{
			// The external locker is reloaded in full, then activated and connected to the same
			// employment.
			pdLocker.load(trans, externalLocker);
			externalLocker.setLockerStatus((short) 2);// status should be active
			externalLocker.setConnectedWearerEmp(wearerEmp);// continue with the same
			try
			{
				pdLocker.store(trans, externalLocker);
			} catch (UniqueConstrainedException uce)
			{
				throw new LockerAlreadyExistsException(uce);
			}
		}
	}
	
	/**
	 * Deletes one employment. Its locker is freed once no employment is connected any more, and
	 * the remaining employments are renumbered after the removed sequence number.
	 */
	public void deleteWearerEmployment(Transaction trans, long id) throws ServerArchipelException {
		WearerEmployment wEmp = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(trans, wEmp);
		pdWearer.loadInfo(trans, wEmp.getWearer());
		// The accessor needs the wearer before remove is called.
		pdWearerEmployment.setWearer(wEmp.getWearer());
		pdWearerEmployment.remove(trans, id);
		// The count is taken after the removal, so 0 means no other employment uses the locker.
		if (wEmp.getLocker()!=null && pdLocker.getNoOfConnectedEmployments(trans, wEmp.getLocker().getID())==0) {
			pdLocker.loadInfo(trans, wEmp.getLocker());
			wEmp.getLocker().setLockerStatus((short) 1);
			wEmp.getLocker().setConnectedWearerEmp(null);
			pdLocker.store(trans, wEmp.getLocker());
		}
		// Renumbering starts from the removed employment's sequence number.
		pdWearerEmployment.renumberEmployments(trans, wEmp.getWearer().getID(), wEmp
				.getSequenceNumber());
	}
	
	/**
	 * Deletes an employment and, when it was the wearer's only one, the wearer as well. Lockers
	 * used by at most this employment are freed and the data container row is removed. noActions
	 * makes every write go through the storeInfo or flagged remove variants.
	 */
	public void deleteWearerEmploymentAndWearer(Transaction trans, long id, boolean noActions) throws ServerArchipelException {
		WearerEmployment we = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(trans, we);
		pdWearer.loadInfo(trans, we.getWearer());
		pdWearerEmployment.setWearer(we.getWearer());
		// The count is taken before the removal, so at most 1 connection means only this
		// employment.
		if (we.getLocker()!=null && pdLocker.getNoOfConnectedEmployments(trans, we.getLocker().getID())<=1)
		{
			Locker locker = we.getLocker();
			// perform an unique index load
			pdLocker.loadInfo(trans, locker);
			// make it inactive
			locker.setLockerStatus((short) 1);
			locker.setConnectedWearerEmp(null);
			if (noActions) 
				pdLocker.storeInfo(trans, locker);
			else	
				pdLocker.store(trans, locker);
		}
		if (we.getExternalLocker()!=null && pdLocker.getNoOfConnectedEmployments(trans, we.getExternalLocker().getID())<=1) {
			Locker externallocker = we.getExternalLocker();
			// perform an unique index load
			pdLocker.loadInfo(trans, externallocker);
			// make it inactive
			externallocker.setLockerStatus((short) 1);
			externallocker.setConnectedWearerEmp(null);
			if (noActions) 
				pdLocker.storeInfo(trans, externallocker);
			else	
				pdLocker.store(trans, externallocker);
		}
		// The employment count is read before the removal. More than one leads to renumbering;
		// otherwise the wearer is removed at the end.
		int noEmpl = pdWearerEmployment.getNumberOfEmployments(trans, we.getWearer().getID());
		// In no-action mode the link is removed first, then the row with the extra flags.
		if (noActions)
		{
			pdWearerEmployment.removeLink(trans, id);
			pdWearerEmployment.remove(trans, id, true, false);// no actions
		}
		else
			pdWearerEmployment.remove(trans, id);
		// The row is removed from the wearers container by employment ID.
		AppServer.deleteObjectInRemoteDataContainer("wearearsDataContainer", id);
		// renumber the other employments for this wearer - if noEmpl>1
		if (noEmpl>1)
		{
			ArrayList empls = pdWearerEmployment.getInfoCollection(trans, we.getWearer().getID());
			WearerEmployment wes=null;
			for (Iterator it=empls.iterator();it.hasNext();)
			{
				wes=(WearerEmployment)it.next();
				// Only employments after the removed one move down. Example: sequences 0, 1, 2
				// with 1 removed leave 0 and 1.
				if (wes.getSequenceNumber()>we.getSequenceNumber())
				{
					wes.setSequenceNumber((short)(wes.getSequenceNumber()-1));
					wes.setWearer(we.getWearer());
					if (noActions)
						pdWearerEmployment.storeInfo(trans, wes);
					else
						pdWearerEmployment.store(trans, wes);
				}
			}
		}// if more than one employment
		// delete wearer
		if (noEmpl<=1)
			if (noActions)
				pdWearer.remove(trans, we.getWearer().getID(), true, false);
			else
				pdWearer.remove(trans, we.getWearer().getID());
	}
	
	/**
	 * Loads the wearer inventory for an employment, product and size, and attaches a garment
	 * dispenser when the employment has one.
	 */
	public WearerInventory getWearerInvMinInfoToIssue(Transaction trans, long wearerEmploymentID,
												long productID, long sizeDefinitionID) throws ServerArchipelException
	{
		// The inventory is found by product, size and employment; a failed lookup is not caught
		// here.
		long wearerInventoryID = HelperService.getIDByCode(trans, "WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", 
				productID, "SIZEDEFINITION_ID", sizeDefinitionID, "WEAREREMPLOYMENT_ID", wearerEmploymentID);
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(trans, wearerInventory);
		// check on employment if is connected to garment dispenser
		long gdID = -1;
		// A failed dispenser lookup means no dispenser.
		try{
			gdID = HelperService.getIDByCode(trans, "WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "GARMENTDISPENSER_ID", 
				wearerInventory.getWearerEmployment().getID());
		}catch(Exception exc){
			gdID = -1;
		}
		// The dispenser is set only for a positive ID.
		if(gdID > 0){
			wearerInventory.getWearerEmployment().setGarmentDispenser(new GarmentDispenser(gdID));
		}
		return wearerInventory;
	}
	
	
	/**
	 * Books mounted quantities leaving stock for a work order. For each line returned by the
	 * accessor it reduces stock quantities for passive stock, creates a stock transaction and
	 * links it back to the work order line.
	 */
	public void registerStockMovements(Transaction trans, long woID, boolean isRecordPassiveStock,
								TransactionType inCircTruckStock, TransactionType soldTruckStock,
								Date mountingDate) throws ServerArchipelException {
		// get all woLines for this work order
		ArrayList allWOLs = pdWorkOrderLine.getWOLsForRegisterStockMovements(trans, woID);
		
		StockTransaction st = null;
		WorkOrderLine wol = null;
		for (Iterator it = allWOLs.iterator() ; it.hasNext(); )
		{
			// The line's finishing-method and size-definition links carry the IDs that are used
			// here for the reservation per grade and the stock room location.
			wol = (WorkOrderLine) it.next();
			// update stock quantity
			if (isRecordPassiveStock && wol.getSizeDefinition()!=null)
				pdStockQuantity.decreaseQtyUniqueOrNotUnique(trans, wol.getFinishingMethod().getID(), 
						wol.getSizeDefinition().getID(), wol.getQtyMounted(), wol.isCodeUniquely());
			// Each line gets its own transaction, dated on the mounting date.
			st = new StockTransaction();
			st.setStockReservationPerGrade(new StockReservationPerGrade(wol.getFinishingMethod().getID()));
			st.setTransactionDate(mountingDate);
			st.setReasoncode(wol.getReasonCode());
			// Sales items use the sold transaction type and all other lines use the in-circulation
			// type.
			if (!wol.isSalesItem())
				st.setTransactionType(inCircTruckStock);
			else
				st.setTransactionType(soldTruckStock);
			st.setUniqueStock(wol.isCodeUniquely());
			// The transaction quantity is negative, while the link row keeps the positive amount.
			// Example: mounted 3 books -3 and 3.
			st.setQuantity(-wol.getQtyMounted());
			// The timestamp joins the mounting date with the current system time.
			st.setTransactionTimestamp(ABSUtil.getTimestampForDateWithSystemTime(mountingDate));
			if (wol.getSizeDefinition()!=null)
				st.setFromStockRoomLocation(new StockRoomLocation(wol.getSizeDefinition().getID()));
			st.setID(pdStockTransaction.create(trans, st));
			// After create, the transaction is updated with its type, its reservation, the parent
			// work order number and the value 10.
			pdStockTransaction.updateStockTransaction(trans, st.getID(), st.getTransactionType().getID(),
					st.getStockReservationPerGrade().getID(), pdWorkOrderLine
							.getParentWONumber(trans, wol.getID()),
					10);
			// insert workorderstocktransaction
			WorkOrderStockTransaction wost = new WorkOrderStockTransaction();
			wost.setStockTransaction(st);
			wost.setWorkOrderLine(wol);
			wost.setQuantity(wol.getQtyMounted());
			pdWorkOrderStockTransaction.create(trans, wost);
		}// for
	}

	/**
	 * Moves a work order to status "25" and returns it. When checkOnWoStatusInProgress is set,
	 * this happens only while its status code is "20"; otherwise the order is returned as loaded.
	 */
	public WorkOrder updateWorkOrderStatusToPriority(Transaction trans, final long workOrderID, boolean checkOnWoStatusInProgress)
											throws ServerArchipelException{
		WorkOrder wo = new WorkOrder(workOrderID);
		pdWorkOrder.load(trans, wo);
		// switch the status only if in progress
		if(!checkOnWoStatusInProgress || wo.getStatus().getCode().equalsIgnoreCase("20")){
			// The loaded Status object is changed in place to code "25" and then reloaded by that
			// code.
			Status s = wo.getStatus();
			s.setCode("25");
			pdStatus.loadByUniqueIndex(trans, s);
			wo.setStatus(s);
			// reset the exported flag if this status should be re-exported
			boolean resetExportFlag = pdWorkOrder.shouldResetExportedFlagOnChangeOfStatus(trans, workOrderID, s.getID());
			// The exported flag is cleared only when the accessor says that this status change
			// needs another export.
			if (resetExportFlag)
				wo.setExported(false);
			pdWorkOrder.store(trans, wo);
			// dto status
			Language lang = getSession().getCurrentLanguage();
			// A missing description in the current language gives a null description in the DTO.
			String statusDesc = s.getDescription(lang) != null ? s.getDescription(lang).getDescription() : null;
			wo.setDTOStatus(new DTOCodeDesc(s.getID(), s.getCode(), lang, statusDesc));
			// update the wo in dataContainer
			AppServer.updateObjectInRemoteDataContainer("mountingOrderStatusDataContainer", wo);
		}
		return wo;
	}
	
	/**
	 * Exports the given work orders to one PDF through the report sender and mails it to the web
	 * user, using the plant's single email setting for document type 5. An empty list fails on
	 * get(0).
	 */
	public void sendWorkOrderViaEmail(Transaction trans, ArrayList workorders, long webUserID) throws ServerArchipelException {
		// get the webuser
		WEBUser wu = new WEBUser(webUserID);
		// Language and plant are loaded; when the user's language does not translate descriptions,
		// the plant's language is used.
		pdWEBUser.loadInfo(trans, wu);
		pdLanguage.loadInfo(trans, wu.getLanguage());
		pdPlant.loadInfo(trans, wu.getPlant());
		if (!wu.getLanguage().isTranslateDescription()) {
			pdLanguage.loadInfo(trans, wu.getPlant().getLanguage());
		}
		
		MailSender mailSender = new MailSender();
		// check mail api version
		try {
			// A failed mail API check becomes an exception that names the mail API and server
			// versions.
			AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
		} catch (Exception e) {
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail3") + " " +
					AppServer.getInstance().getMailApiVersion() + " " +
					getResourceBundle().getString("msgEmail4") + " " +
					AppServer.getInstance().getServerVersion());
		}
		// Debug mode is on whenever DEBUG_LEVEL is not 0.
		mailSender.setDebug((AppServer.getInstance().getIntSettingValue(wu.getPlant(), "DEBUG_LEVEL") != 0));
		
		// get the parameters for email
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, 
				wu.getPlant().getID(), 9);
		sc.addCondition("documentType", 1, 
				5L, 9);
		ArrayList alEmailSettings = pdEmailSetting.getCollection(trans, sc);
		// Zero or several matching settings both abort the send.
		if (alEmailSettings == null || alEmailSettings.size() !=1)
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " " +
												wu.getPlant().getCode() + " " +
												getResourceBundle().getString("msgEmail2"));
		//SystemSetings for email
		String smtpServerName = "";
		// Each mail setting is read on its own; a failure is logged and leaves "" or port 0.
		String mailUserName ="";
		String mailUserPass = "";
		int mailPort = 0;
		try{
			smtpServerName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "SMTPSERVERNAME");
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting SMTPSERVERNAME");
		}
		try{
			mailUserName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERNAME");
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERNAME");
		}
		try{
			mailUserPass = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERPASSWORD");
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERPASSWORD");
		}
		try{
			mailPort = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MAILPORT");
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILPORT");
		}		
		
		String pdfExportPath = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "PDFEXPORTPATH");
		
		SendReportsFromServer sendReports = new SendReportsFromServer(getSession(), pdfExportPath, true);
		ArrayList parameters = new ArrayList();
		ReportParam rp = null;
		long onewonumber = -1;
		// The first work order's number is passed to the export.
		WorkOrder wo = (WorkOrder) workorders.get(0);
		onewonumber = wo.getWorkOrderNumber();
		
		// One report parameter per work order goes into a single report run.
		for (int i=0;i<workorders.size();i++) {
			wo = (WorkOrder) workorders.get(i);
			rp = new ReportParam(wo.getID());
			parameters.add(rp);
		}
		long reportRunID=-1;
		// The report language is the user's when it translates descriptions, else the plant's.
		String languageCode = (wu.getLanguage().isTranslateDescription() ? wu.getLanguage().getCode() : wu.getPlant().getLanguage().getCode());
		String attachement=null;
		try {
			reportRunID = applicationAccessService.createReportParams(trans, parameters);
			attachement = sendReports.exportWorkOrder(wu.getPlant(), workorders, reportRunID, onewonumber,
					languageCode);
		} catch(Exception rex) {
			// A failed export is only logged and the method returns without sending.
			ExceptionHandlerServer.handleWithLogOnly(rex, "Cannot export workorders to PDF!");
			attachement=null;
			return;
		}
		// A null or blank attachment path aborts with an exception.
		if (attachement == null || attachement.trim().equalsIgnoreCase(""))
						throw new ServerArchipelException("No workorders to be send!");
		EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);
		mailSender.setSmtpServer(smtpServerName);
		mailSender.setMailPort(mailPort);
		mailSender.setUserName(mailUserName);
		mailSender.setPassword(mailUserPass);
		try{
			String[] attachements = new String[1];
			attachements[0] = attachement;
			String[] to = new String[1];
			// The only recipient is the web user's address; send failures are only logged.
			to[0] = wu.getEmailAddress(); 
			mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(),
					emailSetting.getSubject(), emailSetting.getBody(), attachements);
		}catch(SendEmailException see){
			ExceptionHandlerServer.handleWithLogOnly(see, "Error sending mail to " + wu.getEmailAddress());
		}
	}
	
	/**
	 * Optionally writes purchase orders to file, then moves each one to status "20" with export
	 * date and user. Progress is shown as two sub-units.
	 */
	public void sendPurchaseOrdersByFile(Transaction trans, CallbackObject pl, ArrayList purchaseorders, boolean isResend, String exportPath) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.setNoOfSubunitsBar(2);
			// With an export path the file export runs first; a null path only updates statuses.
			if (exportPath != null)
				new ExportToRedKapVFast(getSession(), trans, proxyPL).exportOrders(purchaseorders,exportPath);
			proxyPL.incrementSubUnitsBar();
			long statusID = AppServer.getInstance().getStatusID("PO",
				"20", getSession().getLocale());
			Status status = new Status(statusID);
			proxyPL.setNoOfSubunitsBar(purchaseorders.size());
			for (Iterator it = purchaseorders.iterator(); it.hasNext();)
			{
				PurchaseOrderHeader po = (PurchaseOrderHeader)it.next();
				// On resend, orders are skipped unless they have status "10" and no export date.
				if (isResend && (!po.getStatus().getCode().equals("10") 
						|| (po.getExportDate()!=null && ABSUtil.compareSQLDates(po.getExportDate(),ABSUtil.getABSMaxDate())!=0))) 
					continue;
				proxyPL.setMessage(getResourceBundle().getString("msgPurchaseOrder") + " " +
								po.getPurchaseOrderNumber());
				po.setStatus(status);
				po.setExportDate(new java.sql.Date(System.currentTimeMillis()));
				po.setExportUser_id(getSession().getSysUserProfile().getID());
				// A store failure is reported on the listener, and the loop continues with the
				// next order.
				try{
					pdPurchaseOrderHeader.storeInfo(trans, po);
				}catch(Exception e) {
					proxyPL.setErrorMessage(getResourceBundle().getString("msgError1") + 
										" " + e.getMessage());
					ExceptionHandlerServer.handleWithLogOnly(e, "msgSendPurchaseOrder");
				}
			}
			proxyPL.incrementSubUnitsBar();
		} catch (ProcessCancelledException pce) {
			// Cancellation and other errors roll back the caller's transaction.
			if (trans != null) {
				trans.rollback();
			}
			proxyPL.incrementSubUnitsBar();
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback();
			}
			proxyPL.setErrorMessage(getResourceBundle().getString("msgError1") + 
											" " + e.getMessage());
			ExceptionHandlerServer.handle(e);
			proxyPL.incrementSubUnitsBar();
		}
	}
	
	/**
	 * Delegates the export of one purchase order to the shuttle export class and returns its
	 * result.
	 */
	public boolean exportKardexShuttle(Transaction trans, PurchaseOrderHeader po) throws ServerArchipelException
	{
		return new ExportKardexShuttle(getSession(), trans).exportPurchaseOrder(po);
	}
	
	/**
	 * Approves a purchase order. It rejects one that is already approved, assigns a number from
	 * the business unit's sequence and sets status "20" or "10". It adds line quantities to
	 * reservations per grade for passive-stock products and informs the work orders per line. Any
	 * exception, the already-approved one included, goes to ExceptionHandlerServer.handle.
	 */
	public void approvePurchaseOrder(Transaction trans, PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {
		try {
			long statusID;
			Iterator it;
			PurchaseOrderLine purchaseOrderLine;
			StockReservationPerGrade stockReservationPerGrade;
			QualityGrade qualityGradeNew = new QualityGrade();
			// The plant company is saved before the load and set back afterwards, so the caller's
			// value is kept.
			PlantCompany plantCompany = purchaseOrderHeader.getPlantCompany();
			pdPurchaseOrderHeader.load(trans, purchaseOrderHeader);
			
			// A real approval date together with a positive approval user means someone already
			// approved it, and that user and time are reported.
			if (ABSUtil.compareSQLDates(new java.util.Date(purchaseOrderHeader.getApprovalDate().getTime()),
					new java.util.Date(ABSUtil.getABSMaxDate().getTime())) != 0
					&& purchaseOrderHeader.getApprovalUser_id() > 0) {
					POUpdateInfo poUpdateInfo = new POUpdateInfo(purchaseOrderHeader.getApprovalUser_id(),
						new Timestamp(purchaseOrderHeader.getApprovalDate().getTime()));
					throw new RecordChangedException(poUpdateInfo);
			}
			// Purchase order will be created, so get the garment quality grades
			if (purchaseOrderHeader.getSupplier().getSupplierType() == 0) // garment
				qualityGradeNew = getQualityGradeForNewGarment(trans);
			
			// The AUTOMPROCINTPO setting stays 0 when it cannot be read.
			int useAutomProcIntPO = 0;	
			try {
				useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			
			//We have to create the PO number
			BusinessUnit poBu = new BusinessUnit(purchaseOrderHeader.getBusinessUnit().getID());
			pdBusinessUnit.load(trans, poBu);
			String buCode = poBu.getCode();
			// The number comes from the sequence named SEQ_PURCHASEORDER_ followed by the business
			// unit code.
			purchaseOrderHeader.setPurchaseOrderNumber(pdPurchaseOrderHeader.getSequenceNextVal(trans, "SEQ_PURCHASEORDER_" + buCode));
			
			//Update status
			if (useAutomProcIntPO == 1 && purchaseOrderHeader.getPurchaseorderType() == 1) {
				// Setting 1 with order type 1 approves straight into status "20" and stamps export
				// date and user.
				statusID = AppServer.getInstance().getStatusID("PO",
						"20", getSession().getLocale());
				purchaseOrderHeader.setExportDate(new java.sql.Date(System.currentTimeMillis()));
				purchaseOrderHeader.setExportUser_id(getSession().getSysUserProfile().getID());
			} else {
				statusID = AppServer.getInstance().getStatusID("PO",
						"10", getSession().getLocale());
			}
			purchaseOrderHeader.setStatus(new Status(statusID));
			purchaseOrderHeader.setApprovalDate(new java.sql.Date(System.currentTimeMillis()));
			purchaseOrderHeader.setApprovalUser_id(getSession().getSysUserProfile().getID());
			purchaseOrderHeader.setPlantCompany(plantCompany);
			// A missing or non-positive creation business unit defaults to the order's business
			// unit.
			if (purchaseOrderHeader.getCreationBusinessUnit()==null || 
					(purchaseOrderHeader.getCreationBusinessUnit()!=null && purchaseOrderHeader.getCreationBusinessUnit().getID()<=0)) {
				purchaseOrderHeader.setCreationBusinessUnit(new BusinessUnit(purchaseOrderHeader.getBusinessUnit().getID()));
			}
			pdPurchaseOrderHeader.store(trans, purchaseOrderHeader);
			if (purchaseOrderHeader.getAllPurchaseOrderLines() != null) {
				for (it = purchaseOrderHeader.getAllPurchaseOrderLines().iterator(); it.hasNext();) {
					purchaseOrderLine = (PurchaseOrderLine) it.next();
					// stockquantity and StockReservation per grade, if record passive stock is on
					if (purchaseOrderLine.getProduct().isRecordPassiveStock()) {
						// The customer-owned flag and customer ID come from the header, with -1
						// when there is none.
						long customerID = -1;
						boolean customerOwned = false;
						if (purchaseOrderHeader.getCustomer() != null) {
							customerID = purchaseOrderHeader.getCustomer().getID();
							customerOwned = true;
						}
						// The stock definition for stock room, product, size, customer and
						// supplier is found or created.
						long stockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(trans,
								purchaseOrderHeader.getStockRoom().getID(),
								purchaseOrderLine.getProduct().getID(),
								purchaseOrderLine.getSizeDefinition().getID(),
								customerID, customerOwned, true, purchaseOrderHeader.getSupplier().getID());
						
						long stockReservationPerGradeID = 0;
						// For supplier type 0 the new-garment grade replaces the line's grade.
						// With no existing row, the ID is 0.
						try {
							long qualityGradeID = purchaseOrderLine.getQualityGrade().getID();
							if (purchaseOrderHeader.getSupplier().getSupplierType() == 0) // garment
								qualityGradeID = qualityGradeNew.getID();
							
							stockReservationPerGradeID = HelperService.getIDByCode(trans,
									"STOCKRESERVATIONPERGRADE",	"STOCKRESERVATIONPERGRADE_ID", 
									"STOCKDEFINITIONPERITEM_ID", stockDefinitionPerItemID,
									"QUALITYGRADE_ID", qualityGradeID);
						}catch(ExhaustedResultSetException e) {
							stockReservationPerGradeID = 0;
						}
						
						stockReservationPerGrade = new StockReservationPerGrade(stockReservationPerGradeID);
						stockReservationPerGrade.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefinitionPerItemID));
						if (purchaseOrderHeader.getSupplier().getSupplierType() == 0) // garment
							stockReservationPerGrade.setQualityGrade(new QualityGrade(qualityGradeNew.getID()));
						else
							stockReservationPerGrade.setQualityGrade(new QualityGrade(purchaseOrderLine.getQualityGrade().getID()));
						
						// An existing row is loaded; a new one starts with zero reserved and
						// non-unique quantities.
						if (stockReservationPerGradeID > 0) {
							pdStockReservationPerGrade.loadInfo(trans, stockReservationPerGrade);
						}
						else {
							stockReservationPerGrade.setQtyUniqueReserved(0L);
							stockReservationPerGrade.setQtyNonUniqueReserved(0L);
							stockReservationPerGrade.setQtyUniqueWithModifReserved(0L);
							stockReservationPerGrade.setQtyNonUnique(0L);
						}
						
						// Ordered and direct-issue quantities are added to the unique or the
						// non-unique counters. Example: unique ordered 4 plus 3 gives 7.
						if (purchaseOrderLine.isUniqueitem()) {
							stockReservationPerGrade.setQtyUniqueOrdered(stockReservationPerGrade.getQtyUniqueOrdered()
								+ purchaseOrderLine.getQuantityOrdered());
							stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade
									.getQtyUniqueOrderedDirectIssue()
									+ purchaseOrderLine.getQuantityOrderedDirrectIssue());
						}
						else {
							stockReservationPerGrade.setQtyNonUniqueOrdered(stockReservationPerGrade.getQtyNonUniqueOrdered()
								+ purchaseOrderLine.getQuantityOrdered());
							stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade
									.getQtyNonUniqueOrderedDirectIssue()
									+ purchaseOrderLine.getQuantityOrderedDirrectIssue());
						}
						
						if (stockReservationPerGradeID > 0)
							pdStockReservationPerGrade.store(trans, stockReservationPerGrade);
						else
							pdStockReservationPerGrade.create(trans, stockReservationPerGrade);
					} // if record_passive_stock
					// Work orders are informed for every line, whether or not the product records
					// passive stock.
					pdWorkOrder.updateForPurchaseOrderApproval(trans, purchaseOrderLine.getID());
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Runs an internal purchase order through approval, status update without a file, optional
	 * shuttle export and confirmation.
	 */
	public void approveInternalPurchaseOrder(Transaction trans,
			PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException {
		try
		{
			// keep the confirm date, it is restored after approval and sending
			Date confirmationDate = purchaseOrderHeader.getConfirmDate();
			// Approval may change the confirm date on the object, which is why it was saved first.
			approvePurchaseOrder(trans, purchaseOrderHeader);
			ArrayList poList = new ArrayList();
			poList.add(purchaseOrderHeader);
			// With no listener and no export path, only the status moves to "20" with export date
			// and user.
			sendPurchaseOrdersByFile(trans, null, poList, false, null);
			purchaseOrderHeader.setConfirmDate(confirmationDate);
			// An exception in the shuttle export leaves this true, so the order is still
			// confirmed.
			boolean okShuttle = true;
			try{
				if(hasModuleKARDEXSHUTTLE())
					okShuttle = exportKardexShuttle(trans, purchaseOrderHeader);
			}catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			if (okShuttle) 
				confirmPurchaseOrder(trans, purchaseOrderHeader);
		}catch(Exception e)
		{ 
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Returns whether the server has the module named in the call; a failed lookup counts as
	 * absent.
	 */
	private boolean hasModuleKARDEXSHUTTLE(){
		boolean hasKARDEXSHUTTLE = false;
		try{
			hasKARDEXSHUTTLE = AppServer.getInstance().hasModule("KARDEXSHUTTLE");
		}catch(Exception e){
			hasKARDEXSHUTTLE = false;
		}
		return hasKARDEXSHUTTLE;
	}
	
	/**
	 * Deletes a product conversion. Status 0 is removed directly. Status 1 first undoes the
	 * phase-in: it removes garment wearer inventories, or inactivates standard delivery lines for
	 * other products. Exception codes 1, 3 or 4 block the deletion. Code 2 is thrown after a
	 * commit, to report that the phase-in was undone.
	 */
	public void deleteProductConversion(Transaction trans, long productConversionId) throws ServerArchipelException
	{		 
		ProductConversion pc=new ProductConversion(productConversionId);
		// Conversions with any other status are left untouched.
		pdProductConversion.loadInfo(trans, pc);
		// new? - just delete
		if (pc.getStatus()==0)
		{
			pdProductConversion.remove(trans, productConversionId);
		}
		else // need to check for history 
			if (pc.getStatus()==1)
			{ 
				// in case of garments the transfer was done on wearer inventories
				if (pc.getProductCategory()==0)
				{
					// first check for work orders for phase in products
					boolean hasOutstandingWorkOrders = pdProductConvWrInventory.hasOutstandingWorkOrdersForPhaseInProduct(trans, pc);
					// Outstanding work orders for phase-in products block the deletion with code
					// 3.
					if (hasOutstandingWorkOrders)
					{
						throw new DeleteProductConversionException(3);
					}
					// check for wearer inventories - they must not exist
					boolean hasWiInCirc = pdProductConvWrInventory.existsWearerInventoryChanesForPhaseInProducts(trans, productConversionId);
					// Changed phase-in wearer inventories block it with code 1.
					if (hasWiInCirc)
					{
						throw new DeleteProductConversionException(1);
					}
					// remove the phase in wearer inventories
					boolean allPowiProcessed=false;
					// Each phase-in wearer inventory is removed; a null list means none were
					// processed.
					ArrayList<Long> wearerInventoryds=pdProductConvWrInventory. getAllPhaseInWearerInventoriesForProductConversion(trans, productConversionId);
					if (wearerInventoryds!=null)
					{
						for (Long id : wearerInventoryds) {
							pdWearerInventory.remove(trans, id.longValue());
						}
						allPowiProcessed=true;
					}
					// no problem - delete productconversion
					pdProductConversion.remove(trans, productConversionId);
					// The commit comes before the exception, so a rollback by the caller no longer
					// undoes the deletion.
					if (allPowiProcessed) {
						trans.commit();
						throw new DeleteProductConversionException(2);
					}
				}
				else // PlantLinkedDistributionPoints
				{
					// Non-garment conversions first pass the rental and delivery-amount checks.
					checksForPhaseInProductsThatAreNotGarments(trans, productConversionId);
					boolean allSDLProcessed=false;
					// Phase-in standard delivery lines are made inactive as of today instead of
					// being removed.
					java.sql.Date currentDate=new java.sql.Date(System.currentTimeMillis());
					ArrayList<Long> standardDeliveryLineIds=pdProductConversionCPL.
									getAllPhaseInPLDPsForProductConversion(trans, productConversionId);
					if (standardDeliveryLineIds!=null)
					{
						for (Long id : standardDeliveryLineIds) {
							pdStandardDeliveryLine.updateColumn(trans, "STANDARDDELIVERYLINE", 
									"DATEINACTIVE", id.longValue(), currentDate);
						}
						allSDLProcessed=true;
					}
					
					// no problem - delete productconversion
					pdProductConversion.remove(trans, productConversionId);
					// As in the garment branch, code 2 is thrown only after the commit.
					if (allSDLProcessed) {
						trans.commit();
						throw new DeleteProductConversionException(2);
					}
					
					
				}
			}
	}
	
	/**
	 * Creates the phase-in wearer inventory for one phased-out inventory and records the pair. It
	 * copies the old inventory onto the destination product, size and new employment with zero
	 * quantities, and reuses existing rows when a unique constraint is hit. Other exceptions go to
	 * ExceptionHandlerServer.handle.
	 */
	public void createWIConversion(Transaction trans, WearerInventory wi, SizeDefinition destSize, long newCustomerID,
			ProductConversion pc_to, WearerEmployment newWE, ArrayList newWearerInventories) throws ServerArchipelException {
		try {
    		// retrieve the PLPC relevant for the wearer inventory to be converted
    		ProductListPerCustomer plpc=pdProductListPerCustomer.getProductListPerCustomer(trans, new Date(System.currentTimeMillis()), 
    			newCustomerID, wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
    		// The conversion line is found from the customer's entry active today for the old
    		// product, size and finishing method.
    		ProductConversionLine pcl=pdProductConversionLine.getProductLineToConvertTo(trans, plpc.getID(), pc_to.getID());
    		// now create inventory
    		WearerInventory wiConv=(WearerInventory) (wi.makeCopy());
    		// The copy takes the destination product and the destination entry's finishing method,
    		// and starts with all quantities at 0.
    		wiConv.setProduct(pc_to.getDestinationProduct());
    		wiConv.setWearerEmployment(newWE);
    		wiConv.setSizeDefinition(destSize);
    		wiConv.setFinishingMethod(pcl.getDestinationPLPC().getFinishingMethod());
    		wiConv.setMaxInventory(0);
    		wiConv.setMaxFreeOfCharge(0);
    		wiConv.setCircInventory(0);
    		wiConv.setFreeOfChargerQty(0);
    		wiConv.setChangesPerWeek(0);
    		wiConv.setReturnedQty(0);
    		wiConv.setDateActive(new Date(System.currentTimeMillis()));
    		wiConv.setEmblemTemplate(pc_to.getDestinationEmblemTemplate());
    		long idWICOnv = -1;
    		// A duplicate inventory is not an error: the ID of the existing one for employment,
    		// product and size is used instead.
    		try{
    			wiConv.setID(pdWearerInventory.create(trans, wiConv));
    		}catch(Exception e){
    			if(e instanceof UniqueConstrainedException){
    				idWICOnv = pdWearerInventory.getWearerInventoryID(trans, newWE.getID(), pc_to.getDestinationProduct().getID(), destSize.getID());
    				wiConv.setID(idWICOnv);
    			} else {
    				throw e;
    			}
    		}
    		// add to the new wearer inventories
    		newWearerInventories.add(wiConv);
            // add on PhaseOutWearerInventory if this is not already done
    		ProductConversionSize newPcs = null;
    		// The conversion size is kept only when its destination size equals the old
    		// inventory's size.
    		if (pc_to!=null) {
    			// don't store the ProductConversionSize on PowI if not the same size
    			ProductConversionSize pcs = pdProductConversionSize.
    						getProductConversionSize(trans, pc_to.getID(), wi.getSizeDefinition().getID());
      			if (pcs!=null && pcs.getDestinationSizeDefinition()!=null && 
      					pcs.getDestinationSizeDefinition().getID() == wi.getSizeDefinition().getID()) {
      				newPcs = pcs;
      			}
      		}
    		// The phase-out row uses the old inventory's ID.
    		PhaseOutWearerInventory phaseOutWearerInventory = new PhaseOutWearerInventory(wi.getID());
    		phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
    		
    		phaseOutWearerInventory.setProductConversionSize(newPcs);
    		try {
    			pdPhaseOutWearerInventory.create(trans, phaseOutWearerInventory);
    		} catch (Exception e) {
    			// On a duplicate, the existing phase-out row is loaded and pointed at the new
    			// inventory and conversion size.
    			if (e instanceof UniqueConstrainedException){
    				pdPhaseOutWearerInventory.load(trans, phaseOutWearerInventory);
    				phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
    				phaseOutWearerInventory.setProductConversionSize(newPcs);
    				pdPhaseOutWearerInventory.store(trans, phaseOutWearerInventory);
    			}
    		}
    	}
    	catch(Exception e) {ExceptionHandlerServer.handle(e); }
	}
	
	/**
	 * Delegates the flag lookup to the flag accessor.
	 */
	public Flag getFlagForAutomaticFlagID(Transaction trans, long autoFlagID) throws ServerArchipelException{
		return pdFlag.getFlagForAutomaticFlagID(trans, autoFlagID);
	}
	
	/**
	 * Returns the theoretical weight of a sales order from the database function. Any SQLException
	 * gives 0; other exceptions are rethrown. Only the statement is closed, because the connection
	 * belongs to the transaction.
	 */
	public double getSalesOrderLinesWeight(Transaction trans,long woID)throws ServerArchipelException {
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrderTheoreticalWeight(?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the transport costs from the database function for the work order and the session
	 * plant.
	 */
	public double getSalesOrderTransportCosts(Transaction trans,long woID,long plantID) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrderTransportCosts(?, ?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			// The plant sent is the current business unit's plant from the session.
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the delivery-term unit price for a work order, weight and date from the database
	 * function; any SQLException gives 0.
	 */
	public double getSalesOrderDeliveryTermUnitPrice(Transaction trans,long woID,double weight,Date date) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetDeliveryTermUnitPrice(?, ?, ?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			stmt.setDouble(idx++,weight);
			stmt.setDate(idx++, date);
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the total amount of the sales order lines. Unlike the sibling methods, a non-SQL
	 * exception rolls back the caller's transaction, is handled, and gives 0.
	 */
	public double getSalesOrderLinesTotalAmount(Transaction trans,long woID) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		{
			try {
				
				conn = trans.getConnection();
				stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrderLinesTotalAmount(?)}");
				int idx=1;
				stmt.registerOutParameter(idx++,Types.DOUBLE);
				stmt.setLong(idx++,woID);
				
				stmt.execute();
				result=stmt.getDouble(1);
				
			} catch (SQLException ex) {
				if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
					result = 0;
				}
	        } catch (Exception e) {
	            // This rollback affects all earlier work in the caller's transaction, not just
	            // this call.
	            if (trans != null) {
	                trans.rollback();
	            }
	            ExceptionHandlerServer.handle(e);
	            result = 0;
	        } finally {
				try {
	                if (stmt != null) {
	                    stmt.close();
	                }
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the total discount of the sales order lines from the database function; any
	 * SQLException gives 0.
	 */
	public double getSalesOrderLinesTotalDiscount(Transaction trans,long woID) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrdLinesTotalDisc(?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the total emblem amount of the sales order lines; any SQLException gives 0.
	 */
	public double getSalesOrderLinesEmblemTotalAmount(Transaction trans,long woID) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrderLinesEmblTotalAmt(?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
	
	/**
	 * Returns the total emblem discount for the work order; any SQLException gives 0.
	 */
	public double getSalesOrderLinesEmblemTotalDiscount(Transaction trans,long woID,long plantID) throws ServerArchipelException{
		double result=0;
		CallableStatement stmt = null;
		Connection conn =null;
		try {
			
			conn = trans.getConnection();
			stmt=conn.prepareCall("{? = call PACK_TRADE.GetSalesOrdLinesEmbTotDisc(?, ?)}");
			int idx=1;
			stmt.registerOutParameter(idx++,Types.DOUBLE);
			stmt.setLong(idx++,woID);
			// As in the transport-cost method, the plant comes from the session's business unit.
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
			
			stmt.execute();
			result=stmt.getDouble(1);
			
		} catch (SQLException ex) {
			if (ex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				result = 0;
			}
        } catch (Exception e) {
            throw e;
        } finally {
			try {
                if (stmt != null) {
                    stmt.close();
                }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

}
