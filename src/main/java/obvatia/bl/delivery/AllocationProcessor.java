/*
 * Records moves of stock between distribution points for a customer. Each replenishment, emergency
 * or return is stored as an allocation transaction of type 1, 2 or 3. The quantity is then shifted
 * between two delivery-history rows: a TO row for the receiving point and a FROM row for the
 * giving one. Web batches enter through processReallocateWeb, which also keeps a per-point
 * allocation status; single PDA entries use the PDA methods. searchOrCreateDeliveryHistory finds
 * or creates the rows with zero amounts, and when the plant setting RECORDONSITEINVENTORY is on,
 * each move is mirrored into on-site inventory adjustments, all inside the caller's Transaction.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDAllocationStatus;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every public method works only through the pd* data-access fields and the session; no per-call
 * state is kept between calls.
 */
public class AllocationProcessor extends MethodObject {
	/**
	 * These values select which branch searchOrCreateDeliveryHistory takes: TO builds the
	 * receiving point's row and FROM builds the giving point's row.
	 */
	public static final int DELIVERY_HISTORY_TYPE_TO    = 1;
	public static final int DELIVERY_HISTORY_TYPE_FROM  = 2;

	/**
	 * The session is used only to find the current business unit's plant when reading the
	 * RECORDONSITEINVENTORY setting.
	 */
	private Session session;
	/**
	 * Each data-access object handles one record type; every call passes the method's Transaction,
	 * except pdWebUser.load in updateAllocationStatus, which takes none.
	 */
	private IPDAllocationStatus pdAllocationStatus ;
	private IPDAllocationTransaction pdAllocationTransaction;
	private IPDProduct pdProduct;
	private IPDCustomer pdCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDWEBUser pdWebUser;

	public AllocationProcessor(Session session) {

		this.session = session;
	}
	/**
	 * Applies a web batch of counted lines for one distribution point. It first settles the
	 * allocation status, then sends each line's replenishment, emergency and return parts to
	 * processReallocate, processEmergency and processReturn with isForWeb true. One line can take
	 * several of these paths in the same pass.
	 */
	public void processReallocateWeb(Transaction trans,
			ArrayList<AllocationTransaction> qtysToAllocate, 
			long stockCountScheduleID,
			Date date,
			long distributionPointID,
			long fromDistributionPointID,
			long webUser,
			long customerID
	) throws Exception {

		// Counts the lines with a non-zero stocked value; when every line has one, the status is
		// created as counted (2) at once. Example: stocked values 5, 0 and 2 give 2 of 3, so
		// status 1 is used.
		int noOfStocked = 0;
		int i= 0;
		AllocationStatus as = null;
		for (AllocationTransaction at : qtysToAllocate) {
			if (at.getStocked() != 0) {
				noOfStocked++;
			}	
		}

		if (noOfStocked != qtysToAllocate.size()) { //still can receive more allocations
			as = findAndCreateAllocationStatus(trans, webUser, date, stockCountScheduleID, distributionPointID, 1, 1);
			// findAndCreateAllocationStatus returns an existing record unchanged and always sets a
			// web user on a new one, so only an already stored record without a user is stamped
			// here with status 1.
			if (as.getWebUser() == null) {
				updateAllocationStatus(trans, as.getID(), 1, webUser); 
			}
		}
		else {
			as = findAndCreateAllocationStatus(trans, webUser, date, stockCountScheduleID, distributionPointID, 2, 1);
		}

		for (AllocationTransaction at : qtysToAllocate) {
			// A line with all four quantities zero produces no transaction and does not add to i.
			if (at.getOnHand() == 0 && at.getStocked() == 0 && at.getEmergency() == 0 && at.getReturned() == 0) {
				continue;
			}

			// Any non-zero stocked or on-hand value, -999 included, counts as a replenishment, and
			// i counts these lines.
			if (at.getStocked() != 0 || at.getOnHand() != 0) { //replenishment
				processReallocate(trans,  
						at.getAllocationDate(), 
						stockCountScheduleID,
						distributionPointID, 
						fromDistributionPointID,
						at.getProduct().getID(), 
						at.getSizeDefinitionLink().getID(), 
						at.getFinishingMethod().getID(), 
						at.getParLevel(), 
						at.getOnHand(), 
						at.getStocked(), 
						webUser, 
						customerID,
						true);
				i++;
			}

			if (at.getEmergency() != 0) { //emergencies

				processEmergency(trans,
						at.getAllocationDate(), 
						stockCountScheduleID,
						distributionPointID, 
						fromDistributionPointID,
						at.getProduct().getID(), 
						at.getSizeDefinitionLink().getID(), 
						at.getFinishingMethod().getID(), 
						at.getEmergency(), 
						webUser,
						customerID,
						true);
			}

			if (at.getReturned() != 0) { //returns

				processReturn(trans,
						at.getAllocationDate(), 
						stockCountScheduleID,
						distributionPointID, 
						fromDistributionPointID,
						at.getProduct().getID(), 
						at.getSizeDefinitionLink().getID(), 
						at.getFinishingMethod().getID(), 
						at.getReturned(), 
						webUser,
						customerID,
						true);
			}
			// This is checked after each line, so i equals the list size only on the last line and
			// only if every line was a replenishment. In that case a status not yet at 2 is set to
			// 2; the lookup repeats the same date, schedule and point, and the update targets
			// as.getID().
			if (i == qtysToAllocate.size() && 
					as.getStatus() != 2) 
			{
				//all replenishments processed, mark the allocation status as counted
				AllocationStatus asDone = findAndCreateAllocationStatus(trans, webUser, date, stockCountScheduleID, distributionPointID, 2, 1);
				if (asDone != null) {
					updateAllocationStatus(trans, as.getID(), 2, webUser);
				}
			}

		}
	}
	/**
	 * Handles one PDA count. It ensures an allocation status exists (created with status 1 and
	 * origin 2), then records the entered quantity as the stocked value, with the standard
	 * delivery quantity as par level and the norm stock as on hand. Size and finishing method are
	 * passed as -1 because the non-web path reads them from the product record.
	 */
	public void processReallocatePDA(Transaction trans,
			LACountTransactionDTO ct,
			long webUser) throws Exception 
			{
		findAndCreateAllocationStatus(trans, webUser, ABSUtil.fromLongToDate(ct.getRequestedDelDate()), 
				ct.getReplenishmentSchedule(),
				ct.getConsumptionPointID(), 1, 2);

		processReallocate(trans, 
				ABSUtil.fromLongToDate(ct.getRequestedDelDate()), 
				ct.getReplenishmentSchedule(), 
				ct.getConsumptionPointID(), 
				ct.getFromConsumptionPointID(), 
				ct.getProductID(), 
				-1,
				-1,
				ct.getStandardDelQty(), 
				ct.getNormStockQty(), 
				ct.getEnteredQuantity(), 
				webUser, 
				ct.getCustomerID(),
				false);

			}

	/**
	 * Works like processReallocate but with fromWindowsPDA true, which only affects a newly
	 * created transaction: it gets origin 2 even when isForWeb is true.
	 */
	public void processReallocateWindowsPDA(Transaction trans, 
			Date requestedDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			long fromConsumptionPointID,
			long productID,
			long sizeDefinitionID,
			long finishingMethodID,
			long parLevel,
			long onHand,
			long enteredQty,

			long webUser,
			long customerID,
			boolean isForWeb
	)  throws Exception {

		processReallocate(trans, 
				requestedDate,
				replenishmentScheduleID,
				consumptionPointID,
				fromConsumptionPointID,
				productID,
				sizeDefinitionID,
				finishingMethodID,
				parLevel,
				onHand,
				enteredQty,
				webUser,
				customerID,
				isForWeb,
				true
		);

	}


	/**
	 * Process reallocation
	 * 
	 * @param trans
	 * @param requestedDate
	 * @param productID
	 * @param enteredQty
	 * @throws Exception
	 */
	public void processReallocate(Transaction trans, 
			Date requestedDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			long fromConsumptionPointID,
			long productID,
			long sizeDefinitionID,
			long finishingMethodID,
			long parLevel,
			long onHand,
			long enteredQty,
			long webUser,
			long customerID,
			boolean isForWeb
	)  throws Exception {

		// Delegates with fromWindowsPDA false, so a new web transaction gets origin 1 and a
		// non-web one gets origin 2.
		processReallocate(trans, 
				requestedDate, 
				replenishmentScheduleID, 
				consumptionPointID, 
				fromConsumptionPointID, 
				productID, 
				sizeDefinitionID, 
				finishingMethodID, 
				parLevel, 
				onHand, 
				enteredQty, 
				webUser, 
				customerID, 
				isForWeb, 
				false);
		
	}

	/**
	 * Process reallocation
	 * 
	 * @param trans
	 * @param requestedDate
	 * @param productID
	 * @param enteredQty
	 * @throws Exception
	 */
	public void processReallocate(Transaction trans, 
			Date requestedDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			long fromConsumptionPointID,
			long productID,
			long sizeDefinitionID,
			long finishingMethodID,
			long parLevel,
			long onHand,
			long enteredQty,
			long webUser,
			long customerID,
			boolean isForWeb,
			boolean fromWindowsPDA
	)  throws Exception {

		// Looks for an existing replenishment (type 1) with the same date, schedule, points and
		// product key; a re-sent count replaces its values rather than adding to them.
		AllocationTransaction allocationTransaction  = pdAllocationTransaction.getAllocationTransactionForTransactionType(trans, requestedDate, replenishmentScheduleID, consumptionPointID, fromConsumptionPointID, productID, sizeDefinitionID, finishingMethodID, 1, isForWeb);
		// When isForWeb is false, this lookup must return a product, because its product, size and
		// finishing-method IDs are read directly below and in the delivery-history calls.
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(trans, productID);
		
		if (allocationTransaction != null) {
			pdAllocationTransaction.load(trans, allocationTransaction);
			
			// The long quantities are narrowed to int here.
			allocationTransaction.setParLevel((int)parLevel);
			allocationTransaction.setOnHand((int)onHand);
			allocationTransaction.setStocked((int)enteredQty);
			// A web user ID of 0 or less stores no user.
			allocationTransaction.setWebUser( webUser > 0 ? new WEBUser(webUser) : null);
			
			pdAllocationTransaction.store(trans ,allocationTransaction);
		}
		else {
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			// A schedule ID of 0 or less leaves the transaction without a schedule link.
			if (replenishmentScheduleID > 0)
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			// Web callers pass the full product key, while PDA callers pass only a product ID and
			// the key comes from the product record.
			if (isForWeb) {
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}
			else { //comes from PDA
				allocationTransaction.setProduct(new ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			allocationTransaction.setTransactionType(1);
			allocationTransaction.setParLevel((int)parLevel);
			allocationTransaction.setOnHand((int)onHand);
			allocationTransaction.setStocked((int)enteredQty);
			// -999 marks the emergency and returned fields as unused on a replenishment row;
			// emergency and return rows do the same for the fields they don't carry.
			allocationTransaction.setEmergency(-999);
			allocationTransaction.setReturned(-999);
			
			// Origin is 1 only for a web entry that does not come from the Windows PDA; every
			// other combination gives 2.
			int origin = -1;
			if (isForWeb)
				if (fromWindowsPDA)
					origin = 2;
				else
					origin = 1;
			else
				origin = 2;
			
			allocationTransaction.setOrigin(origin);
			allocationTransaction.setWebUser(webUser > 0 ? new WEBUser(webUser)  : null);
			allocationTransaction.setUploadedTimestamp(new Date(System.currentTimeMillis()));
			pdAllocationTransaction.create(trans, allocationTransaction);
		}
		
		//recompute amounts for deliveryHistory
		
		//consumption point
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		// The consumption point is loaded to get its department, which keys the TO delivery
		// history.
		pdDistributionPoint.loadInfo(trans, dp);
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(trans, (isForWeb ? productID : product.getProductID()), (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()), (isForWeb ? finishingMethodID : product.getFinishingMethodID()), 
				customerID, requestedDate.getTime(), dp.getDepartment().getID(), consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_TO);

		//from distribution point
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		// The FROM row is looked up under the giving point's department, and
		// fromConsumptionPointID sets its distribution-point link when it is above 0.
		pdDistributionPoint.loadInfo(trans, fromDp);
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(trans, isForWeb ? productID : product.getProductID(),  (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()),  
				(isForWeb ? finishingMethodID : product.getFinishingMethodID()), customerID, requestedDate.getTime(), fromDp.getDepartment().getID(),
				consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_FROM);

		// The entered quantity moves from the giving point to the receiving one. Example: an
		// entered 6 lowers FROM by 6 and raises TO by 6.
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, fromDH, -1 * enteredQty);
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, toDH, enteredQty);

		// With on-site recording on, the source adjustment gets on hand and minus the quantity,
		// and the target gets on hand plus the quantity and the quantity. Example: on hand 4 and
		// entered 6 give 4 and -6 at the source, and 10 and 6 at the target. The leading 1 is the
		// transaction type, and every adjustment call in this class passes 12.
		if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
			// disparity is to be recorded
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(trans, 1, onHand, (int) (-1 * enteredQty), fromDH.getDistributionPointLink().getID(), customerID, fromDH.getProductLink().getID(), fromDH.getSizeDefinitionLink().getID(), fromDH.getFinishingMethod().getID(), requestedDate, 12);
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentTarget(trans, 1, (onHand + enteredQty), (int) (enteredQty), toDH.getDistributionPointLink().getID(), customerID, toDH.getProductLink().getID(), toDH.getSizeDefinitionLink().getID(), toDH.getFinishingMethod().getID(), requestedDate, 12);
		}
	}

	/**
	 * Process emergency
	 * 
	 * @param trans
	 * @param ct
	 * @throws Exception
	 */
	public void processEmergencyPDA(Transaction trans,
			LACountTransactionDTO ct,
			long webUser) throws Exception 
			{
		// Handles one PDA emergency by passing -1 for size and finishing method, so
		// processEmergency takes the product key from the product record; no allocation status is
		// touched.
		processEmergency(trans, 
				ABSUtil.fromLongToDate(ct.getRequestedDelDate()), 
				ct.getReplenishmentSchedule(),
				ct.getConsumptionPointID(), 
				ct.getFromConsumptionPointID(),
				ct.getProductID(), 
				-1, 
				-1,
				ct.getEnteredQuantity(), 
				webUser,
				ct.getCustomerID(),
				false
		);
			}

	/**
	 * Process emergency
	 * 
	 * @param trans
	 * @param requestedDate
	 * @param consumptionPointID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param enteredQty
	 * @throws Exception
	 */
	public void processEmergency(Transaction trans, 
			Date requestedDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			long fromConsumptionPointID,
			long productID,
			long sizeDefinitionID,
			long finishingMethodID,
			long enteredQty,
			long webUser,
			long customerID,
			boolean isForWeb
	) throws Exception {
		// Looks for an existing emergency row (type 2). For web entries the new quantity replaces
		// the stored one; for PDA entries it is added to it, so PDA scans of 3 and then 2 leave 5.
		AllocationTransaction allocationTransaction  = pdAllocationTransaction.getAllocationTransactionForTransactionType(trans, requestedDate, replenishmentScheduleID, consumptionPointID, fromConsumptionPointID, productID, sizeDefinitionID, finishingMethodID, 2, isForWeb);
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(trans, productID);
		if (allocationTransaction != null) {
			pdAllocationTransaction.load(trans, allocationTransaction);
			allocationTransaction.setEmergency(isForWeb ? (int)enteredQty : (int)(allocationTransaction.getEmergency() + enteredQty));
			// Unlike replenishments, the web user is set even when its ID is 0 or less.
			allocationTransaction.setWebUser(new WEBUser(webUser));
			pdAllocationTransaction.store(trans ,allocationTransaction);
		}
		else {
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			if (replenishmentScheduleID > 0)
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			// A null product record also falls back to the IDs passed in, which for PDA calls
			// means -1 for size and finishing method.
			if (isForWeb || product== null) {
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}
			else {
				allocationTransaction.setProduct(new ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			allocationTransaction.setTransactionType(2);
			// -999 fills the replenishment and return fields that an emergency row does not carry.
			allocationTransaction.setParLevel(-999);
			allocationTransaction.setOnHand(-999);
			allocationTransaction.setStocked(-999);
			allocationTransaction.setEmergency(isForWeb ? (int)enteredQty : (int)(allocationTransaction.getEmergency() + enteredQty));
			allocationTransaction.setReturned(-999);
			// Emergency rows have no Windows PDA case: web gives origin 1 and anything else gives
			// 2.
			allocationTransaction.setOrigin(isForWeb ? 1 : 2);
			allocationTransaction.setWebUser(new WEBUser(webUser));
			allocationTransaction.setUploadedTimestamp(new Date(System.currentTimeMillis()));
			pdAllocationTransaction.create(trans, allocationTransaction);
		}

		//recompute amounts for deliveryHistory

		//consumption point 
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		pdDistributionPoint.loadInfo(trans, dp);
		// Delivery-history rows are keyed as for replenishments: TO under the consumption point's
		// department, and FROM under the giving point's department.
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(trans, isForWeb ? productID : product.getProductID(), (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()), (isForWeb ? finishingMethodID : product.getFinishingMethodID()), 
				customerID, requestedDate.getTime(), dp.getDepartment().getID(), consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_TO);

		//from distribution point
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		pdDistributionPoint.loadInfo(trans, fromDp);
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(trans, (isForWeb ? productID : product.getProductID()),  (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()),  
				(isForWeb ? finishingMethodID : product.getFinishingMethodID()), customerID, requestedDate.getTime(), fromDp.getDepartment().getID(),
				consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_FROM);

		// An emergency moves stock in the same direction as a replenishment: FROM loses the
		// quantity and TO gains it.
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, fromDH, -1 * enteredQty);
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, toDH, enteredQty);

		// With on-site recording on, the source side gets type 2, on hand 0 and minus the
		// quantity, while the receiving point gets a plain adjustment of plus the quantity with no
		// reference.
		if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
			// disparity is to be recorded
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(trans, 2, 0, (int) (-1 * enteredQty), fromDH.getDistributionPointLink().getID(), customerID, fromDH.getProductLink().getID(), fromDH.getSizeDefinitionLink().getID(), fromDH.getFinishingMethod().getID(), requestedDate, 12);
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans, requestedDate, customerID, toDH.getDistributionPointLink().getID(), toDH.getProductLink().getID(), toDH.getSizeDefinitionLink().getID(), toDH.getFinishingMethod().getID(), 12, null, (int) enteredQty);
		}
	}

	/**
	 * Process return
	 * 
	 * @param trans
	 * @param ct
	 * @throws Exception
	 */
	public void processReturnPDA(Transaction trans,
			LACountTransactionDTO ct,
			long webUser) throws Exception 
			{
		// Handles one PDA return with size and finishing method -1, so processReturn takes the
		// product key from the product record; no allocation status is touched.
		processReturn(trans, 
				ABSUtil.fromLongToDate(ct.getRequestedDelDate()), 
				ct.getReplenishmentSchedule(),
				ct.getConsumptionPointID(), 
				ct.getFromConsumptionPointID(),
				ct.getProductID(), 
				-1, 
				-1,
				ct.getEnteredQuantity(), 
				webUser,
				ct.getCustomerID(),
				false
		);

			}

	/**
	 * Process return
	 * 
	 * @param trans
	 * @param requestedDate
	 * @param consumptionPointID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param enteredQty
	 * @throws Exception
	 */
	public void processReturn(Transaction trans, 
			Date requestedDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			long fromConsumptionPointID,
			long productID,
			long sizeDefinitionID,
			long finishingMethodID,
			long enteredQty,
			long webUser,
			long customerID,
			boolean isForWeb
	) throws Exception {
		// Type 3 marks a return; as with emergencies, web entries replace the stored quantity and
		// PDA entries add to it.
		AllocationTransaction allocationTransaction  = pdAllocationTransaction.getAllocationTransactionForTransactionType(trans, requestedDate, replenishmentScheduleID, consumptionPointID, fromConsumptionPointID, productID, sizeDefinitionID, finishingMethodID, 3, isForWeb);
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(trans, productID);
		if (allocationTransaction != null) {
			pdAllocationTransaction.load(trans, allocationTransaction);

			allocationTransaction.setReturned(isForWeb ? (int)enteredQty : (int)(allocationTransaction.getReturned() + enteredQty));
			allocationTransaction.setWebUser(new WEBUser(webUser));
			pdAllocationTransaction.store(trans ,allocationTransaction);			
		}
		else {
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			if (replenishmentScheduleID > 0)
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			if (isForWeb || product== null) {
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));			
			}
			else {
				allocationTransaction.setProduct(new ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));			
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			// Every quantity field other than returned gets -999 as unused.
			allocationTransaction.setTransactionType(3);
			allocationTransaction.setParLevel(-999);
			allocationTransaction.setOnHand(-999);
			allocationTransaction.setStocked(-999);
			allocationTransaction.setEmergency(-999);
			allocationTransaction.setReturned(isForWeb ?  (int)enteredQty : (int)(allocationTransaction.getReturned() + enteredQty));
			allocationTransaction.setOrigin(isForWeb ? 1 : 2);
			allocationTransaction.setWebUser(new WEBUser(webUser));
			allocationTransaction.setUploadedTimestamp(new Date(System.currentTimeMillis()));
			pdAllocationTransaction.create(trans, allocationTransaction);
		}

		//recompute amounts for deliveryHistory

		//consumption point
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		pdDistributionPoint.loadInfo(trans, dp);
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(trans,(isForWeb ? productID : product.getProductID()),  (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()),  (isForWeb ? finishingMethodID : product.getFinishingMethodID()),
				customerID, requestedDate.getTime(), dp.getDepartment().getID(), consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_TO);

		//from distribution point
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		pdDistributionPoint.loadInfo(trans, fromDp);
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(trans, (isForWeb ? productID : product.getProductID()),  (isForWeb ? sizeDefinitionID : product.getSizeDefinitionID()),  
				(isForWeb ? finishingMethodID : product.getFinishingMethodID()), customerID, requestedDate.getTime(), fromDp.getDepartment().getID(),
				consumptionPointID, fromConsumptionPointID, DELIVERY_HISTORY_TYPE_FROM);

		// A return runs the other way: the giving point gains the quantity and the receiving point
		// loses it. Example: returning 3 adds 3 to FROM and takes 3 from TO.
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, fromDH, enteredQty);
		pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, toDH, -1 * enteredQty);

		// The source adjustment gets type 3 and plus the quantity, and the receiving point's
		// adjustment gets minus the quantity.
		if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
			// disparity is to be recorded
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(trans, 3, 0, (int) enteredQty, fromDH.getDistributionPointLink().getID(), customerID, fromDH.getProductLink().getID(), fromDH.getSizeDefinitionLink().getID(), fromDH.getFinishingMethod().getID(), requestedDate, 12);
			pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans, requestedDate, customerID, toDH.getDistributionPointLink().getID(), toDH.getProductLink().getID(), toDH.getSizeDefinitionLink().getID(), toDH.getFinishingMethod().getID(), 12, null, (int) (-1 * enteredQty));
		}
	}

	/**
	 * update dh's for each reallocation
	 * 
	 * We are working on 2 dh's:
	 * -amount added to dh->consumption point
	 * -amount substracted from dh->coming from
	 * 
	 * then save deliveryHistories
	 * 
	 * @param deliveryHistories
	 * @throws ServerArchipelException
	 */
	public void updateRellocatedDeliveries(Transaction trans, long customerID, long delDate, long depID, long dipID,
			ArrayList<DeliveryHistory> deliveryHistories, long fromDepID) throws ServerArchipelException {
		// Null or empty input changes nothing.
		if (deliveryHistories == null || deliveryHistories.size() == 0) {
			return;
		}
		DeliveryHistory fromDH = null;
		DeliveryHistory toDH = null;

		Date date = new Date(delDate);
		for (Iterator<DeliveryHistory> it = deliveryHistories.iterator(); it.hasNext();) {
			DeliveryHistory dh = it.next();
			// Both rows are reset for each entry, so a row found for one entry is never reused for
			// the next.
			fromDH = null;
			toDH = null;
			// Only entries with a stored ID are loaded: an entry with day number 1 is taken as the
			// TO row and one with day number 2 as the FROM row. Each is loaded through a copy, so
			// the list entry itself is not passed to loadInfo.
			if (dh.getID() != -1) {
				if (dh.getDayNumber() == 1) {
					toDH = (DeliveryHistory)dh.makeCopy();
					pdDeliveryHistory.loadInfo(trans, toDH);
				}
				if (dh.getDayNumber() == 2) {
					fromDH = (DeliveryHistory)dh.makeCopy();
					pdDeliveryHistory.loadInfo(trans, fromDH);
				}
			}

			//create missing dh
			if (toDH == null) {
				// Any side not taken from the entry is found or created: TO at dipID under depID,
				// and FROM at the first distribution point of fromDepID, because -1 is passed as
				// its point.
				toDH = searchOrCreateDeliveryHistory(trans, dh.getProductLink().getID(),
						dh.getSizeDefinitionLink().getID(),
						dh.getFinishingMethod().getID(),
						customerID, delDate, depID, dipID, -1, DELIVERY_HISTORY_TYPE_TO);
			}
			if (fromDH == null) {
				fromDH = searchOrCreateDeliveryHistory(trans, dh.getProductLink().getID(),
						dh.getSizeDefinitionLink().getID(),
						dh.getFinishingMethod().getID(),
						customerID, delDate, fromDepID, -1, -1, DELIVERY_HISTORY_TYPE_FROM);
			}

			// The entry's standard amount is the quantity moved: TO gains it and FROM loses it.
			// Example: an amount of 8 gives +8 and -8.
			long toReallocate = dh.getAmountStandard();
			//update records
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, toDH, toReallocate);
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(trans, fromDH, -1 * toReallocate);

			// The same amount as an int feeds the on-site adjustments, which mirror the move:
			// minus the amount at FROM's point and plus the amount at TO's.
			int qtyOnSite = dh.getAmountStandard();
		    
			if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
				// disparity is to be recorded
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans, date, customerID, fromDH.getDistributionPointLink().getID(), fromDH.getProductLink().getID(), fromDH.getSizeDefinitionLink().getID(), fromDH.getFinishingMethod().getID(), 12, null, -1 * qtyOnSite);
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(trans, date, customerID, toDH.getDistributionPointLink().getID(), toDH.getProductLink().getID(), toDH.getSizeDefinitionLink().getID(), toDH.getFinishingMethod().getID(), 12, null, qtyOnSite);
			}
		}
	}
	
	/**
	 * Finds the delivery history for a given product, creating it when none exists
	 * 
	 * @param productID
	 * @param sizeID
	 * @param finishingMethodID
	 * @param customerID
	 * @param delDate
	 * @param depID
	 * @param dipID
	 * @param fromDipID
	 * @param toOrFrom
	 * @return
	 * @throws ServerArchipelException
	 */
	private DeliveryHistory searchOrCreateDeliveryHistory(Transaction trans,  long productID, long sizeID, long finishingMethodID, 
			long customerID, long delDate, long depID, long dipID, long fromDipID, int toOrFrom) throws  ServerArchipelException {

		// Piece weight is computed only when the database code is ANG; otherwise new rows get 0.
		boolean angDatabase = AppServer.getInstance().getDatabaseCode().equals("ANG");
		Date date = new Date(delDate);
		double pieceWeight = 0;
		boolean weigthComputed = false;
		DeliveryHistory dh = null;

		// Customer and product are loaded first because a new row copies the currency, default
		// business unit, parent product and pack flag from them.
		Customer c = new Customer(customerID);
		pdCustomer.loadInfo(trans, c);

		Product p = new Product(productID);
		pdProduct.loadInfo(trans, p);

		if (toOrFrom == DELIVERY_HISTORY_TYPE_TO) {
			DistributionPoint distribuitonPoint = new DistributionPoint(dipID);
			pdDistributionPoint.loadInfo(trans, distribuitonPoint);
			// TO rows are matched on customer, the point's department, the point itself, the
			// product key and the date.
			dh = pdDeliveryHistory.findDH(trans, customerID, distribuitonPoint.getDepartment().getID(), dipID, productID, sizeID, finishingMethodID, date);
			if (dh == null) {
				// A new row starts with every amount, price and discount at zero; the callers'
				// updateRellocatedDeliveryForWeb calls then apply the moved quantity.
				dh = new DeliveryHistory();

				dh.setCustomerLink(new CustomerLink(customerID));

				dh.setDepartmentLink(new DepartmentLink(distribuitonPoint.getDepartment().getID()));
				dh.setDistributionPointLink(new DistributionPointLink(dipID));
				dh.setProductLink(new ProductLink(productID));
				dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
				dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
				dh.setDeliveryDate(date);
				// Day, week and year come from ABSUtil's week calculations for the delivery date.
				dh.setDayNumber(ABSUtil.getABSDayOfWeek(date));
				dh.setWeek(ABSUtil.getWeekNumber(date));
				dh.setYear(ABSUtil.getYearNumberOfWeek(date));
				dh.setParentPackProductID(productID);
				dh.setParentProductID(p.getParentProduct().getID());

				dh.setCurrency(c.getCurrency());
				dh.setAmountOrdered(0);
				dh.setAmountDelivered(0);
				dh.setAmountStandard(0);
				dh.setAmountShortage(0);
				dh.setPrice(0.0);
				dh.setDiscount(0.0);
				dh.setInternalPrice(0.0);
				// Pack indication is 3 for a pack product and 1 otherwise.
				if (p.isPack()) {
					dh.setPackIndication((short)3);
				}
				else {
					dh.setPackIndication((short)1);
				}
				dh.setProcessBusinessUnit(c.getDefaultBU());
				dh.setInvoiceBusinessUnit(c.getDefaultBU());
				
				if (angDatabase) {
					// The customer's product-list soil weight is used when present and non-zero;
					// otherwise the product's theoretical weight is used.
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, date, customerID, dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID());
					if (plpc != null && plpc.getSoilWeight() != 0)
						pieceWeight = plpc.getSoilWeight();
					else
						pieceWeight = p.getTheoreticalWeight();
					   
					weigthComputed = true;
				}
				dh.setPieceWeight(pieceWeight);
				
				pdDeliveryHistory.create(trans, dh);
			}
		}
		else {
			DepartmentLink departmentLinkForDeliveryHistory = null;
			DistributionPointLink distributionPointLinkForDeliveryHistroy = null;
			// When the giving point ID is above 0, the new row links to that point and its
			// department; otherwise it links to depID and the first distribution point of that
			// department.
			if (fromDipID > 0) {
				DistributionPoint fromDistributionPoint = new DistributionPoint(fromDipID);
				pdDistributionPoint.loadInfo(trans, fromDistributionPoint);
				departmentLinkForDeliveryHistory = new DepartmentLink(fromDistributionPoint.getDepartment().getID());
				distributionPointLinkForDeliveryHistroy = new DistributionPointLink(fromDistributionPoint.getID());
			}
			else {
				departmentLinkForDeliveryHistory = new DepartmentLink(depID);
				distributionPointLinkForDeliveryHistroy = new DistributionPointLink(pdDistributionPoint.getFirstDistributionPointOfDepartment(trans, depID));
			}



			// FROM rows are looked up by customer, depID, product key and date, with -1 in place
			// of a distribution point.
			dh = pdDeliveryHistory.findDH(trans, customerID, depID, -1, productID, sizeID, finishingMethodID, date);
			if (dh == null) {
				dh = new DeliveryHistory();

				dh.setCustomerLink(new CustomerLink(customerID));
				dh.setDepartmentLink(departmentLinkForDeliveryHistory);
				dh.setDistributionPointLink(distributionPointLinkForDeliveryHistroy);
				dh.setProductLink(new ProductLink(productID));
				dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
				dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
				dh.setDeliveryDate(date);
				dh.setDayNumber(ABSUtil.getABSDayOfWeek(date));
				dh.setWeek(ABSUtil.getWeekNumber(date));
				dh.setYear(ABSUtil.getYearNumberOfWeek(date));
				dh.setParentPackProductID(productID);
				dh.setParentProductID(p.getParentProduct().getID());

				dh.setCurrency(c.getCurrency());
				dh.setAmountOrdered(0);
				dh.setAmountDelivered(0);
				dh.setAmountStandard(0);
				dh.setAmountShortage(0);
				dh.setPrice(0.0);
				dh.setDiscount(0.0);
				dh.setInternalPrice(0.0);
				if (p.isPack()) {
					dh.setPackIndication((short)3);
				}
				else {
					dh.setPackIndication((short)1);
				}
				dh.setProcessBusinessUnit(c.getDefaultBU());
				dh.setInvoiceBusinessUnit(c.getDefaultBU());
				// The weight is chosen the same way as for TO rows: the soil weight if non-zero,
				// else the theoretical weight.
				if (angDatabase && !weigthComputed) {
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, date, customerID, dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID());
					if (plpc != null && plpc.getSoilWeight() != 0)
						pieceWeight = plpc.getSoilWeight();
					else
						pieceWeight = p.getTheoreticalWeight();

					weigthComputed = true;
				}
				dh.setPieceWeight(pieceWeight);
				pdDeliveryHistory.create(trans, dh);
			}
		}
		// The result is never null: it is either the stored row or the one just created.
		return dh;
	}

	/**
	 * Returns the allocation status for a date, schedule and consumption point, creating it when
	 * the lookup returns -1. status, origin and webUser are used only on creation; a found record
	 * comes back as stored, so callers that need a new status must call updateAllocationStatus.
	 */
	public AllocationStatus findAndCreateAllocationStatus(Transaction trans, 
			long webUser,
			Date requestedDeliveryDate,
			long replenishmentScheduleID,
			long consumptionPointID,
			int status,
			int origin) throws Exception
	{
		long allocationStatusID = pdAllocationStatus.getAllocationStatusForConsumptionPoint(trans, requestedDeliveryDate, replenishmentScheduleID, consumptionPointID);
		AllocationStatus as = null;
		if (allocationStatusID == -1) { //not found
			as = new AllocationStatus();
			as.setAllocationDate(requestedDeliveryDate);
			// Here a schedule ID of 0 still gets a link, since only IDs of -1 and below are left
			// out.
			if (replenishmentScheduleID > -1)
				as.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			as.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			as.setStatus(status);
			as.setOrigin(origin);
			as.setWebUser(new WEBUser(webUser));
			as.setUploadTimestamp(new Date(System.currentTimeMillis()));
			pdAllocationStatus.create(trans,as);
		}
		else { //found it
			as = new AllocationStatus(allocationStatusID);
			pdAllocationStatus.load(trans, as);
		}
		return as;
	}

	/**
	 * Reloads the status by ID and overwrites its status, web user and upload time before storing
	 * it; the web user is loaded before being attached.
	 */
	public void updateAllocationStatus(Transaction trans,
			long allocationStatusID,
			int status,
			long webUser
	) throws ServerArchipelException {
		AllocationStatus allocationStatus = new AllocationStatus(allocationStatusID);
		pdAllocationStatus.load(trans, allocationStatus);
		WEBUser webuser = new WEBUser(webUser);
		pdWebUser.load(webuser);
		allocationStatus.setWebUser(webuser);
		allocationStatus.setStatus(status);
		allocationStatus.setUploadTimestamp(new Date(System.currentTimeMillis()));
		pdAllocationStatus.store(trans, allocationStatus);
	}
}
