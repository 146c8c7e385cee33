/*
 * Declares the persistence contract for UniqueItem on top of the generic IPersistenceDelegate. It
 * is made of method signatures that return ids, counts, flags, single objects, DTO maps or lists,
 * or return nothing. Apart from setActionTrigger and processAllUniqueItemsForInternalValue, every
 * method takes a Transaction as its first parameter, so the caller supplies it on each call. Most
 * methods declare only ServerArchipelException, while a few declare plain Exception or add
 * IOException. Many lists are raw ArrayList or Set types, and several operations come as overload
 * families that append flags or ids at the end of the parameter list.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOUniqueItemORPack;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.ra.GarmentIDDTO;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Binds IPersistenceDelegate to UniqueItem, so the inherited generic operations work on UniqueItem
 * and the methods below add item-specific signatures. A concrete implementation must provide every
 * method declared here.
 */
public interface IPDUniqueItem extends IPersistenceDelegate<UniqueItem> {
	
	/**
	 * Returns a raw ArrayList, as most list methods here do, so element types are not checked at
	 * compile time and callers cast each element. The two business unit ids are adjacent longs, so
	 * swapping them still compiles.
	 */
	public ArrayList getWearerInventoriesForConversion(
			Transaction transaction, 
			long businessUnitID, 
			long businessUnitID_Agreed) throws ServerArchipelException;
	
	/**
	 * Returns an int rather than void. The old and new finishing method ids are adjacent longs, so
	 * the compiler cannot catch a swap between them.
	 */
	public int updateFinishingMethodForWearerEmployment(
			Transaction transaction, 
			long wearerID, 
			long startingMethodID, 
			long finishingMethodID_old, 
			long finishingMethodID_new, 
			long plantID) throws ServerArchipelException;
	
	/**
	 * Same parameters as updateFinishingMethodForWearerEmployment with polID inserted before
	 * plantID. Since both are long, a call moved from one method to the other must put polID in
	 * that position.
	 */
	public int updateFinishingMethodFoUniqueItemPool(
			Transaction transaction, 
			long wearerID, 
			long startingMethodID, 
			long finishingMethodID_old, 
			long finishingMethodID_new, 
			long polID, 
			long plantID) throws ServerArchipelException;
		
	/**
	 * Same parameters as getUniqueGarmentsPerWearer plus a trailing long flags. category is a
	 * short, so an int literal such as 1 must be cast, as in (short) 1, because method invocation
	 * does not narrow constants.
	 */
	public ArrayList getUniqueGarmentsFlagsPerWearer(
			Transaction transaction, 
			long wearerID, 
			short category, 
			WearerInventory filterWearerInventory, 
			long flags) throws ServerArchipelException;

	/**
	 * One of two overloads. The other takes a person number part, a wearer id and a plant id, all
	 * long, so the compiler cannot check their order.
	 */
	public boolean uniqueItemNonPoolExists(
			Transaction transaction, 
			long wearerId) throws ServerArchipelException;
	
	/**
	 * First of eight getUniqueItemID overloads, all returning a long id. The longer forms share
	 * four booleans (temporary, includeStock, includeRag(s), includeCustomer) and then append
	 * plantID, sterile, includeLost and includeTemporaryCustomer, one more per form.
	 */
	public long getUniqueItemID(
			Transaction transaction, 
			String idCode) throws ServerArchipelException;


	/**
	 * The single boolean here is includeRags, but the first boolean of the four-flag form is
	 * temporary. Moving a call between the two forms therefore changes what its first boolean
	 * argument means.
	 */
	public long getUniqueItemID(
			Transaction transaction, 
			String idCode, 
			boolean includeRags) throws ServerArchipelException;
	
	/**
	 * The four adjacent booleans are matched by position only. For example, getUniqueItemID(tx,
	 * code, false, true, false, true) sets includeStock and includeCustomer and leaves temporary
	 * and includeRag false.
	 */
	public long getUniqueItemID(
			Transaction transaction, 
			String idCode, 
			boolean temporary, 
			boolean includeStock, 
			boolean includeRag, 
			boolean includeCustomer) throws ServerArchipelException;
	
	/**
	 * Has exactly the same parameter list as getNonUniqueGarmentsPerWearer and getRagsPerWearer,
	 * so all three accept the same arguments, including the short category.
	 */
	public ArrayList getUniqueGarmentsPerWearer(
			Transaction transaction, 
			long wearerID, 
			short category, 
			WearerInventory filterWearerInventory) throws ServerArchipelException;

	public ArrayList getNonUniqueGarmentsPerWearer(
			Transaction transaction, 
			long wearerID, 
			short category, 
			WearerInventory filterWearerInventory) throws ServerArchipelException;

	public ArrayList getRagsPerWearer(
			Transaction transaction, 
			long wearerID, 
			short category, 
			WearerInventory filterWearerInventory) throws ServerArchipelException;

	/**
	 * This count and noOfProductSizesInUniqueItems take only a SelectionCriteria and return long.
	 */
	public long noOfCustomersInUniqueItems(Transaction transaction, SelectionCriteria criteria)
	throws ServerArchipelException;

	public long noOfProductSizesInUniqueItems(Transaction transaction, SelectionCriteria criteria)
	throws ServerArchipelException;

	/**
	 * First of four getUniqueItemByIDCode overloads returning a UniqueItem. Each longer form
	 * appends one boolean, in the order fromTemporary, fromRags, includeCustomer.
	 */
	public UniqueItem getUniqueItemByIDCode(		
			Transaction transaction, 
			long businessUnitId, 
			String idCode) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(		
			Transaction transaction, 
			long businessUnitId, 
			String idCode,
			boolean fromTemporary) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(		
			Transaction transaction, 
			long businessUnitId, 
			String idCode, 
			boolean fromTemporary,
			boolean fromRags) throws ServerArchipelException;

	public UniqueItem getUniqueItemByIDCode(		
			Transaction transaction, 
			long businessUnitId, 
			String idCode, 
			boolean fromTemporary,
			boolean fromRags, 
			boolean includeCustomer) throws ServerArchipelException;
	
	/**
	 * Returns a long, whereas getConnectedBU takes the same idCode and returns a BusinessUnit
	 * object.
	 */
	public long getUniqueItemBUByIDCode(
			Transaction transaction, 
			String idCode) throws ServerArchipelException;

	/**
	 * Returns nothing, so failures can reach the caller only as the declared
	 * ServerArchipelException or as an unchecked exception.
	 */
	public void changeUniqueItemIDCode(
			Transaction transaction, 
			long uniqueItemID, 
			String oldIDCode, 
			boolean include) throws ServerArchipelException;

	/**
	 * Declares the broad Exception, so callers must catch or rethrow Exception rather than only
	 * ServerArchipelException.
	 */
	public long getUniqueItemLinkID(
			Transaction transaction, 
			String idCode, 
			long plantID) throws Exception;

	public LabelLayout getConfiguredLabelLayout(Transaction transaction,
			long plantID, long wearerID, int garmentType)
			throws ServerArchipelException;

	/**
	 * Two overloads. The second appends a long plantID after folderPath, and both take the id code
	 * and the folder path as Strings in that order.
	 */
	public void addSecondaryID(Transaction transaction, long uniqueItemID,
			String idCode, String folderPath) throws ServerArchipelException;

	public void addSecondaryID(Transaction transaction, long uniqueItemID,
			String idCode, String folderPath, long plantID)
			throws ServerArchipelException;

	/**
	 * Declared without public, but interface methods are implicitly public, so its visibility
	 * matches the others. Its overload takes a raw Set of ids, returns a raw ArrayList and names
	 * its boolean replaceID instead of secondary.
	 */
	String getPrimaryOrSecondaryID(Transaction transaction, long uiID, boolean secondary) throws ServerArchipelException;

	public ArrayList getPrimaryOrSecondaryID(Transaction transaction,
			Set uniqueItemIDs, boolean replaceID) throws ServerArchipelException;
	
	/**
	 * getRepairPointers, both updateRepairPointers forms and getNoOfRepairPointers all take the
	 * item id first and the customer id second, both long.
	 */
	public ArrayList getRepairPointers(
			Transaction transaction, 
			long uniqueItemID,
			long customerID) throws ServerArchipelException;

	/**
	 * The two updateRepairPointers overloads differ only by a trailing oldRange, and both ranges
	 * are raw ArrayLists.
	 */
	public void updateRepairPointers(
			Transaction transaction, 
			long uniqueItemID, 
			long customerID, 
			ArrayList range) throws ServerArchipelException;

	public void updateRepairPointers(
			Transaction transaction, 
			long uniqueItemID, 
			long customerID, 
			ArrayList range,  
			ArrayList oldRange) throws ServerArchipelException;

	/**
	 * Takes three adjacent long ids and returns a boolean, so the compiler cannot check the
	 * argument order.
	 */
	public boolean isPrintNameLabelOnEmblemTemplateLevel(
			Transaction transaction, 
			long productID,
			long productListPerPlantID, 
			long wearerId) throws ServerArchipelException;
	
	/**
	 * planDate is a java.sql.Date, per the import, so a java.util.Date argument needs conversion.
	 * The other parameters are long ids, two booleans, a String routeCode and an int styleCAD.
	 */
	public ArrayList getExpectedUniqueItems(
			Transaction transaction, 
			Date planDate,
			long plantID,
			long shift,
			long collectionPointLocation,
			boolean showRags,
			String routeCode,
			long productID,
			long wearerID,
			long outscanID,
			long dispatchID,
			int styleCAD,
			boolean unmarked) throws ServerArchipelException;
	

	/**
	 * loadInfoForPrintQueue, loadInfoForIssue and loadSecondaryIDInfo return nothing and take the
	 * UniqueItem itself. Any loaded values can reach the caller only as changes to that object or
	 * to other state.
	 */
	public void loadInfoForPrintQueue(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;	

	public ArrayList loadAllModifications(Transaction transaction, long uniqueItemID) throws ServerArchipelException;	

	/**
	 * Returns a long, while clearPlannedDeliveryDate takes the same item id and returns nothing.
	 */
	public long clearReplacementWorkOrder(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	public void clearPlannedDeliveryDate(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns the value as a String and declares plain Exception.
	 */
	public String getStringSequenceNextVal(Transaction transaction, String sequenceCode) throws Exception;
	
	public void loadInfoForIssue(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;	

	/**
	 * putAutoReplacementFlag, putItemsInCirculation, putSeasonalFlag and loadDetailsForBNL accept
	 * the PersistentObject supertype rather than UniqueItem, so the compiler does not restrict
	 * which persistent object is passed.
	 */
	public void putAutoReplacementFlag(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException;

	public void putItemsInCirculation(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException;

	public long getUniqueItemIDCheckTemporary(Transaction transaction, String idCode) throws ServerArchipelException;

	public ArrayList getUniqueItemsInGarmentDispenser(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;

	public void loadSecondaryIDInfo(Transaction transaction,UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * Takes the route controls as a raw ArrayList, whereas getAllGartmentIDsForRA takes a typed
	 * List<RouteControl>.
	 */
	public ArrayList getBundleGarmentsForRouteControls(Transaction transaction, ArrayList routeControls) throws ServerArchipelException;

	public ArrayList getUniqueItemsToRag(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * dur is a java.sql.Date, and the three ids before it are adjacent longs.
	 */
	public void putFlagForWInvInCirculationGarments(Transaction transaction, long wearerId,	long wearerInventoryId, long productListPerPlantId, Date dur)
	throws ServerArchipelException;
	
	/**
	 * This overload and the one with a trailing boolean archive both return raw lists, and their
	 * parameters are otherwise the same.
	 */
	public ArrayList getNonPoolGarmentsPerCustomerForWEB(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria) throws ServerArchipelException;
	/**
	 * Returns a typed ArrayList<WebUniqueItemNonPool>. The count method below takes an identical
	 * parameter list, so a caller can pass the same criteria and archive flag to both.
	 */
	public ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria, boolean archive) throws ServerArchipelException;
	public int countNonPoolGarmentsPerCustomerForNewWeb(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria, boolean archive) throws ServerArchipelException;
	/**
	 * Returns one UniqueItemNonPool rather than a list, and takes the wearer id before the
	 * non-pool item id.
	 */
	public UniqueItemNonPool getNonPoolGarmentForWEB(Transaction transaction, long wearerId, long uniqueItemNonPoolID) throws ServerArchipelException;

	public ArrayList getUniqueItemsForActiveStockLocation(Transaction transaction, long customerID) throws ServerArchipelException;

	public ArrayList getUniqueItemsSmall(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;
	
	public ArrayList getExpectedItemsForActiveOutscan(Transaction transaction,
			long dispatchID, long companyLocationPointID, long wearerAtCompanyID)
		throws ServerArchipelException;

	/**
	 * The loss date bounds are Strings, not Date objects. Each from/to pair (customer, product,
	 * wearer, size, route code, cost center, department, id code) is followed by its own boolean,
	 * for twenty-nine arguments matched by position, and only their types are checked.
	 */
	public ArrayList getAllForResValuePerWearerReport(Transaction transaction, 
			String lossFromDate, String lossToDate, long wearerID, 
			long businessUnitID, long fromCustomerID, long toCustomerID,
			boolean customerRange, long fromProductID, long toProductID,
			boolean productRange, long fromWearerID, long toWearerID,
			boolean wearerRange, int fromSize, int toSize,
			boolean sizeRange, String fromRouteCode, String toRouteCode,
			boolean routeCodeRange, String fromCostCenter, String toCostCenter,
			boolean costCenterRange, String fromDepartment, String toDepartment,
			boolean departmentRange, String fromIDCode, String toIDCode,
			boolean idCodeRange)
	throws ServerArchipelException;						

	/**
	 * One of two overloads. The other takes an int location id followed by four long ids, and that
	 * int is the only int in its list.
	 */
	public void updateResidualValueForLease(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * countGarmentsInCirc, getGarmentsInCirc and countNONGarmentsInCirc share the same criteria
	 * and business unit id parameters.
	 */
	public long countGarmentsInCirc(Transaction transaction, SelectionCriteria criteria, long buID) 
	throws ServerArchipelException;	

	public ArrayList getGarmentsInCirc(Transaction transaction, SelectionCriteria criteria, long buID) 
		throws ServerArchipelException;

	public long countNONGarmentsInCirc(Transaction transaction,
			SelectionCriteria criteria, long buID) throws ServerArchipelException;

	/**
	 * getLeaseGarmentsToInvoice and getLeaseNONGarmentsToInvoice share a parameter list of four
	 * long ids after the transaction.
	 */
	public ArrayList getLeaseGarmentsToInvoice(Transaction transaction,
			long customerid, long leaseid, long invoiceid, long lastYearCustomerID) 
		throws ServerArchipelException;

	public ArrayList getLeaseNONGarmentsToInvoice(Transaction transaction,
			long customerid, long leaseid, long invoiceid, long lastYearCustomerID) 
		throws ServerArchipelException;

	public void updateResidualValueForLease(Transaction transaction, int locationid, long customerPermissionID, long businessUnitID,
			long customerID_previousYear, long wearerID) 
		throws ServerArchipelException;

	/**
	 * As in the residual value report, dates are Strings and each range pair is followed by a
	 * boolean. Here includeCOG comes right after the business unit id and the dates come last.
	 */
	public ArrayList getAllForLeaseBuyOutReport(Transaction transaction, 
			long businessUnitID, boolean includeCOG, long fromCustomerID, long toCustomerID,
			boolean customerRange, long fromWearerID, long toWearerID, boolean wearerRange,
			int fromSize, int toSize, boolean sizeRange, String fromRouteCode,
			String toRouteCode, boolean routeCodeRange, String fromCostCenter, String toCostCenter,
			boolean costCenterRange, String fromIDCode, String toIDCode, boolean idCodeRange,
			String fromDate, String toDate)
		throws ServerArchipelException;

	/**
	 * Declares plain Exception and takes ProductListPerCustomer and WearerInventory objects rather
	 * than their ids.
	 */
	public ArrayList getUniqueItemsForBuyOut(Transaction transaction, ProductListPerCustomer productListPerCustomer, WearerInventory wearerInventory) throws Exception;

	public long getFirstModification(Transaction transaction, long fromWearerInvID,	long uniqueItemID, long clientID) 
		throws ServerArchipelException;

	/**
	 * This method and getMaxFreeOfChargeFromUniqueItem take only a plant id and return long.
	 */
	public long getMaxInventoryFromUniqueItem(Transaction transaction, long plantID) throws ServerArchipelException;

	public long getMaxFreeOfChargeFromUniqueItem(Transaction transaction, long plantID) throws ServerArchipelException;

	public ArrayList getRelatedGarmentsPerWearer(Transaction transaction, long wearerID, short inCirculation) throws ServerArchipelException;

	public void moveWearerGarments(Transaction transaction, long wearerID, long personNumber) throws ServerArchipelException;

	public ArrayList getIdenticalUniqueItems(Transaction transaction, long uniqueItemID, long customerID, long wearerID, boolean includeCustomer)
		throws ServerArchipelException;

	public String getMinMaxID(Transaction transaction, long productID, long statusID, boolean star, boolean includePoolpers) throws ServerArchipelException;

	public void transferUniqueItemsToNewBU(Transaction transaction, long productFinalEndNewCustomerID,	long existingCustomerID, long eventID) throws ServerArchipelException;

	public boolean isUniqueItemConnectedToWearerWithGD(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * showCOG is a boxed Boolean, so callers can pass null for it, unlike the three primitive
	 * booleans that end the list.
	 */
	public ArrayList getUniqueItemsForCorrection(Transaction transaction,
			long businessUnitId, long wearerId, long locationId,
			Boolean showCOG, long wearerInventoryId, long customerId,
			boolean part, boolean unmarked, boolean includeRags) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, not a numeric value like the other count methods.
	 */
	public ArrayList countGarmentsMarkedForReplacement(Transaction transaction, long plantID) throws ServerArchipelException;

	public void putSeasonalFlag(Transaction transaction,	PersistentObject persistentObject) throws ServerArchipelException;

	/**
	 * Returns long and takes four long ids in the order customer, product, wearer, wearer
	 * inventory.
	 */
	public long countUniqueItemsInDepositStock(Transaction transaction, long customerID, long productID, long wearerID, long wearerInventoryID)
		throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList. reason and comments are the only String arguments and follow eight
	 * long ids.
	 */
	public ArrayList changeFinishingMethod(Transaction transaction,
			long productID, long finishingMethodID_Old,
			long finishingMethodID_New, long wearerID, long wearerInventoryID,
			long uniqueItemID, long laundryItemID, long businessUnitID, String reason,
			String comments) throws ServerArchipelException;

	/**
	 * getUniqueGarmentsPerPLPC and getUniqueGarmentsPerWePLPC have identical parameter lists.
	 */
	public ArrayList getUniqueGarmentsPerPLPC(Transaction transaction,
			long wearerID, long wearerInventoryID, long businessUnitID, long productListPerCustomerID)
		throws ServerArchipelException;

	public ArrayList getUniqueGarmentsPerWePLPC(Transaction transaction,
			long wearerID, long wearerInventoryID, long businessUnitID, long productListPerCustomerID)
		throws ServerArchipelException;

	/**
	 * Two overloads. The longer one appends wearerID, transCode and process, all long, after dur.
	 */
	public void putFlagForQuitMat(Transaction transaction,
			long productListPerPlantID, Date dur)
		throws ServerArchipelException;

	public void putFlagForQuitMat(Transaction transaction,
			long productListPerPlantID, Date dur, long wearerID, long transCode, long process)
		throws ServerArchipelException;

	/**
	 * Returns a long, and dur sits between the item id and the wearer id.
	 */
	public long countUniqueItemFlagForQuitMat(Transaction transaction,
			long uniqueItemID, Date dur, long wearerID,
			long wearerInventoryID, long prodID) throws ServerArchipelException;

	public long countUniqueItemsInLaundry(Transaction transaction,
			long productListPerPlantID, long finishingMethodID, long wearerID, long laundryItemID, long replacementWorkOrderID)
	throws ServerArchipelException;

	/**
	 * Two overloads. The shorter takes only the first long argument of the longer.
	 */
	public ArrayList getQuitMatUniqueItemsForActiveOutscan(
			Transaction transaction, long wearerAtCustomerID,
			long plantID, long customerID, long locationID) throws ServerArchipelException;

	public ArrayList getQuitMatUniqueItemsForActiveOutscan(Transaction transaction, long wearerAtCustomerID)
			throws ServerArchipelException;
	
	public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure(
			Transaction transaction, long customerId, long productId, long locationId) throws ServerArchipelException;

	/**
	 * Three ragInBatch overloads. Two take a raw ArrayList of items and return nothing, the longer
	 * of them adding isCorrection and a java.sql.Date. The third takes a WearerInventory with
	 * ScanProcedures and returns an int.
	 */
	public void ragInBatch(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, RagReason ragReason, boolean isCorrection, Date dtmofr) throws ServerArchipelException;

	public void ragInBatch(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException;

	public int ragInBatch(Transaction transaction, WearerInventory forWearInv, ReasonCode reasonCode, RagReason ragReason, ScanProcedures procedures) throws ServerArchipelException;

	/**
	 * This method calculates the Cost of Goods for completely settled customers
	 * 
	 * @param transaction
	 * @param uniqueItems
	 * 			ArrayList containg UniqueItem objects
	 * @param reasonCode
	 * @param isCorrection
	 * @param dateOfCorrection
	 * @throws ServerArchipelException
	 */
	public void makeCOGFromCompleteSettlement(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, boolean isCorrection, Date dateOfCorrection) throws ServerArchipelException;

	/**
	 * This method calculates the Cost of Goods for completely settled customers
	 * 
	 * @param transaction
	 * @param uniqueItems
	 * 			ArrayList containg UniqueItem objects
	 * @param reasonCode
	 * @throws ServerArchipelException
	 */
	public void makeCOGFromCompleteSettlement(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode) throws ServerArchipelException;

	/**
	 * Takes the FileWriter before the Transaction, unlike every other method here that takes a
	 * Transaction, and takes a typed list of CostPriceListPerPlant.
	 */
	public void processAllUniqueItemsForInternalValue(FileWriter messageWriter,
			Transaction transaction, Status status, long plantID,
			ArrayList<CostPriceListPerPlant> costPriceListPerPlants,
			InternalValueCalculationProcess procedure) throws ServerArchipelException;

	/**
	 * Takes a PlantProcess object rather than ids.
	 */
	public void temporaryWearerInventoryRentStop(Transaction transaction, PlantProcess sysTask) throws ServerArchipelException;

	public ArrayList getItemsForRecordLostCustomer(Transaction transaction, long customerID) throws ServerArchipelException;

	public void loadDetailsForBNL(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException;

	/**
	 * This method and the one below take identical parameters: criteria first, then the dispatch
	 * id.
	 */
	public ArrayList getNonPoolItemsForUnimat(Transaction transaction, SelectionCriteria criteria, long dispatchID) throws ServerArchipelException;

	public ArrayList getNonPoolItemsForUnimatCheckIn(Transaction transaction, SelectionCriteria criteria, long dispatchID)
		throws ServerArchipelException;

	public void updateToCleanInGarmDisp(Transaction transaction, long nonPoolId) throws ServerArchipelException;

	/**
	 * Takes twenty parameters after the transaction. The price, quantity, size and item-code
	 * bounds are Strings and deciDivider is an int. The booleans percent, useSpecificCost,
	 * useSizeCode, useFinishingMethod, swap and includeRags are scattered among them, so
	 * positional mistakes compile.
	 */
	public ArrayList getAllUniqueItemsForConversionItemsOwned(Transaction transaction, long businessUnitId, long productId, int deciDivider, String minPrice, String maxPrice, String minimumQty, boolean percent, String lowestPrice, String highestPrice, boolean useSpecificCost, String minSizeCode, String maxSizeCode, boolean useSizeCode, long finishingMethodID, long humanResourceID, boolean useFinishingMethod, String minITEMCode, String maxITEMCode, boolean swap, boolean includeRags)
	throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<Long>, so elements are boxed and are unboxed where used as long.
	 */
	public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(Transaction transaction, long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getAllUniqueItemsPerWearerInv(Transaction transaction, long fixNotExchHr, boolean wearerInventories) throws ServerArchipelException;

	/**
	 * The details variant adds a long[] of ids before the same SelectionCriteria. Both return
	 * typed DTOScansAndCountsPerRouteDate lists, while the per-route, per-customer and
	 * per-distribution-point methods return raw lists.
	 */
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(Transaction transaction, long[] ids, SelectionCriteria criteria) throws ServerArchipelException;

	public ArrayList getScansAndCountsPerRoute(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;

	public ArrayList getScansAndCountsPerCustomer(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;

	public ArrayList getScansAndCountsPerDistributionPoint(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException;
	
	public void updateUniqueItemLinkOnRag(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * ragDate is a java.sql.Date, and the result is a raw list.
	 */
	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(Transaction transaction, Date ragDate) throws ServerArchipelException;

	/**
	 * Takes one UniqueItemNonPool with the same ReasonCode, RagReason and ScanProcedures types as
	 * the WearerInventory form of ragInBatch, but returns nothing.
	 */
	public void ragUniqueItem(Transaction transaction, UniqueItemNonPool uniNonPool, ReasonCode reasonCode, RagReason ragReason, ScanProcedures procedures) throws ServerArchipelException;

	/**
	 * Two overloads, the longer appending buyOut. updateLossDecreaseInvoiceLine has the same
	 * parameters as the shorter one.
	 */
	public void updateLossInvoiceLine(Transaction transaction,
			ArrayList uniqueItems, Date dur) throws ServerArchipelException;

	public void updateLossInvoiceLine(Transaction transaction,
			ArrayList uniqueItems, Date dur, boolean buyOut)
		throws ServerArchipelException;

	/**
	 * Takes sixteen parameters after the transaction: four long ids, lost-date and id-code bounds
	 * as Strings, codeCOG as an int, five booleans split by locationID, and a final long id.
	 */
	public ArrayList getUniqueItemForProcessUniqueStock(Transaction transaction, 
			long uniqueItemId, 
			long wearerInventoryId, 
			long productid, 
			long wearerId, 
			String lostDateStart, 
			String lostDateEnd, 
			String idCodeStart, 
			String idCodeEnd, 
			int codeCOG, 
			boolean includeCustomer, 
			boolean includeRags, 
			long locationID, 
			boolean includeCorrection, 
			boolean includeStock, 
			boolean includePurchase, 
			long wearerWithTransactionId)
		throws ServerArchipelException;

	/**
	 * Returns a String, not a boolean, for one wearer inventory id.
	 */
	public String existsCustomerOwnedOrLeaseItemsInCirculation(Transaction transaction, long wearerInvID) throws ServerArchipelException;

	/**
	 * Returns an int and takes eight long arguments, so the compiler cannot detect positional
	 * mistakes.
	 */
	public int updateFinishingMethodForWearerInv(Transaction transaction, long productID, long finishingMethodID_Old, long finishingMethodID_New, long wearerID, long wearerInventoryID, long procLevel, long groupID, long plantID) 
		throws ServerArchipelException;

	public boolean checkRelatedCustomerForMoveUniqueItems(Transaction transaction, ArrayList uniqueItems, long toBusinessUnitID) throws ServerArchipelException;

	public void updateUIResValInfoForWearer(Transaction transaction, long wearerID)
		throws ServerArchipelException;

	/**
	 * Two overloads. This one returns a UniqueItem for an item id and a stock location id. The
	 * other returns a raw list and takes String product and size bounds, an int maxRows, two
	 * booleans, a stocking order line id, a raw list of items and an account id.
	 */
	public UniqueItem getInfoForMoveStockWithinStockRoom(Transaction transaction, long uniqueItemID, long stockLocationID)
		throws ServerArchipelException;

	public ArrayList getInfoForMoveStockWithinStockRoom(Transaction transaction, 
			long stockLocationID, 
			String fromProductCode, 
			String toProductCode, 
			String fromSizeCode, 
			String toSizeCode, 
			int maxRows, 
			boolean stay, 
			boolean includeReserved, 
			long stockingOrderLineID, 
			ArrayList uniqueItems, long accountID)
		throws ServerArchipelException;

	/**
	 * Two overloads, the longer appending includeTemporary and includeStock.
	 */
	public BusinessUnit getConnectedBU(Transaction transaction, String idCode) throws ServerArchipelException;

	public BusinessUnit getConnectedBU(Transaction transaction, 
			String idCode, 
			boolean includeTemporary, 
			boolean includeStock)
		throws ServerArchipelException;

	/**
	 * Two overloads, the longer appending a long business unit id.
	 */
	public boolean isRag(Transaction transaction, String idCode) throws ServerArchipelException;

	public boolean isRag(Transaction transaction, String idCode, long businessUnitID) throws ServerArchipelException;

	/**
	 * Returns a long, with the String sourceName placed between the item and the business unit id.
	 */
	public long createWebServiceTransaction(Transaction transaction, UniqueItem uniqueItem, String sourceName, long businessUnitID) throws ServerArchipelException;

	/**
	 * Returns int, while getNoOfExistingModifications returns long.
	 */
	public int getNumberOfModifications(Transaction transaction, long uniqueItemID, boolean only) throws ServerArchipelException;

	public long getUniqueItemID(Transaction transaction, String idCode, long plantID) throws ServerArchipelException;

	public long getUniqueItemID(Transaction transaction, String idCode, 
			boolean temporary,
			boolean includeStock,
			boolean includeRags, 
			boolean includeCustomer,
			long plantID) throws ServerArchipelException;

	/**
	 * Takes an OutputStreamWriter and declares IOException as well as ServerArchipelException, and
	 * returns a long.
	 */
	public long getUniqueItemsForExportToIndaut(Transaction transaction,
			long count, long customerID, OutputStreamWriter writer)
		throws ServerArchipelException, IOException;

	public String getStatusForUniqueItem(Transaction transaction, long uniqueFixedInfoID) throws ServerArchipelException;

	/**
	 * Declares IOException as well as ServerArchipelException, so callers must handle both. The
	 * product and size ranges are Strings, while minDate and maxDate are java.sql.Date.
	 */
	public void recalculateEndDateForRent(Transaction transaction, 
			long minCustomer,
			long maxCustomer,
			String minProduct,
			String maxProduct,
			String minSize,
			String maxSize,
			Date minDate,
			Date maxDate,
			long residualValueSchemeID,
			RecalculateEndDateForRentProcedures procedures)
	throws ServerArchipelException, IOException;

	
	public long getNumberOfChipsToBeAssignedForWorkOrder(Transaction transaction, long workOrderID) 
	throws ServerArchipelException;
		
	/**
	 * Takes a long tagID and a String code and returns a boolean.
	 */
	public boolean validateChipCodeForAssignChipCodeScan(Transaction transaction, long tagID, String code) 
	throws ServerArchipelException;

	public String getSortAdressForUniqueItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * The only method with neither a Transaction parameter nor a checked exception. It takes one
	 * boolean and returns nothing.
	 */
	public void setActionTrigger(boolean trigger);
	
	/**
	 * Two overloads with different return types: a long for an id code alone, and a
	 * UniqueItemFixedInfo when a business unit id and a band product id are added.
	 */
	public long getUniqueItemAMM(Transaction transaction, String idCode) 
	throws ServerArchipelException;

	public UniqueItemFixedInfo getUniqueItemAMM(Transaction transaction, String idCode, long businessUnitID, long bandProductID) 
	throws ServerArchipelException;

	/**
	 * Updates the ORPack status of the given UniqueItem
	 * 
	 * @param transaction
	 * @param uniqueItem
	 * @throws ServerArchipelException
	 */
	public void updateORPackStatus(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;
	
	/**
	 * Four overloads of getUniqueItemByIDCodeCheckForORBU share a leading long, idCode and four
	 * booleans (fromTemporary, wholeBusinessUnits, findRags, disconnectOrPacks). This form stops
	 * there and another appends outscanID. The two longest append toBusinessUnitId, catchAll and a
	 * Plant, and then optionally outscanId.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(
			Transaction transaction, 
			long businessUnitId, 
			String idCode,
			boolean fromTemporary,
			boolean wholeBusinessUnits,
			boolean findRags,
			boolean disconnectOrPacks) throws ServerArchipelException;
	
	
	/**
	 * The leading long is named wearerId here and businessUnitId in the shorter forms. Java picks
	 * the overload by parameter count and types only, so the parameter name provides no checking.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(
			Transaction transaction, 
			long wearerId, 
			String idCode,
			boolean fromTemporary,
			boolean wholeBusinessUnits,
			boolean findRags,
			boolean disconnectOrPacks,
			long toBusinessUnitId,
			boolean catchAll,
			Plant plant) throws ServerArchipelException;
	
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(
			Transaction transaction, 
			long wearerId, 
			String idCode,
			boolean fromTemporary,
			boolean wholeBusinessUnits,
			boolean findRags,
			boolean disconnectOrPacks,
			long toBusinessUnitId,
			boolean catchAll,
			Plant plant,
			long outscanId) throws ServerArchipelException;

	public boolean existsORPackSterileForUniqueItem(
			Transaction transaction,
			long uniqueItemId) throws ServerArchipelException;

	public void updateUniqueItemORPack(
			Transaction transaction,
			long uniqueItemId) throws ServerArchipelException;
	
	
	/**
	 * Takes a single long pack id and returns a raw list.
	 */
	public ArrayList getAllUniqueItemForORPackContent(
			Transaction transaction,
			long orPackID) throws ServerArchipelException;

	/**
	 * businessUnitID is an int here, while most methods take business unit ids as long, so a long
	 * variable must be cast to call it.
	 */
	public ArrayList getUniqueItemInfoORSForScan(Transaction transaction, String idCode, int businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a UniqueItemScanInfo alongside the id code and returns a raw list.
	 */
	public ArrayList getUniqueItemInfoORSForQuickAssembleScan(Transaction transaction, String idCode, UniqueItemScanInfo _info) 
		throws ServerArchipelException;

	/**
	 * businessUnitID is an int and reversed is a byte, so long or int variables need casts. The
	 * overload with one more boolean, orPackContentInfo, otherwise matches this one.
	 */
	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(
			Transaction transaction, 
			String idCode,
			int businessUnitID, 
			long locationID,
			byte reversed,
			boolean returnListOfORPacksInCaseOfAssemble,
			long plantID,
			long outscanID)  throws ServerArchipelException;

	public int getActualNumberOfWashes(Transaction transaction, long uniqueItemID) 
		throws ServerArchipelException;

	public ArrayList getNonPoolGarmentsPerCustomerForWEB(
			Transaction transaction, long wearerID, long plantID, SelectionCriteria criteria, boolean archive) throws ServerArchipelException;

	/**
	 * category is a short, as in the per-wearer garment methods, so int values need a cast.
	 */
	public boolean existsCustomerOwnedGarmentsPerWearer(Transaction transaction, long uniqueItemId, short category) throws ServerArchipelException;

	/**
	 * updateBusinessUnit takes the same item id and related customer id as this method, with the
	 * business unit id between them.
	 */
	public void updateRelatedCustomerID(Transaction transaction, long uniqueItemID, long relatedCustomerID) throws ServerArchipelException;

	public void updateBusinessUnit(Transaction transaction, long uniqueItemID, long businessUnitID, long relatedCustomerID) throws ServerArchipelException;

	public long getUniqueItemID(Transaction transaction, String idCode, 
			boolean temporary,
			boolean includeStock,
			boolean includeRags, 
			boolean includeCustomer,
			long plantID,
			boolean sterile) throws ServerArchipelException;

	public boolean uniqueItemNonPoolExists(Transaction transaction, long uniquePartOfPersonNumber, long wearerID, long plantID) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date, not a java.util.Date.
	 */
	public Date getPlannedDeliveryDate(Transaction transaction, long wearerID) throws ServerArchipelException;

	public void updateNoChargeLoss(Transaction transaction, long wearerID) throws ServerArchipelException;

	/**
	 * Takes a UniqueItemScanInfo and returns one of the same type. This signature does not fix
	 * whether it is the same object.
	 */
	public UniqueItemScanInfo getRouteInfo(Transaction transaction, UniqueItemScanInfo info) throws ServerArchipelException;

	/**
	 * Returns a long, while validateChipCodeForAssignChipCodeScan returns a boolean.
	 */
	public long validateChipCodeForIssuebagContentsScan(Transaction transaction, long wearerID, String sortCode) throws ServerArchipelException;

	/**
	 * The three dynamicGetCollection methods share one parameter list, a transaction and a
	 * SelectionCriteria, and all return raw lists.
	 */
	public ArrayList dynamicGetCollectionUnique(Transaction transaction, SelectionCriteria criteria)	throws ServerArchipelException;
	public ArrayList dynamicGetCollectionNonUnique(Transaction transaction, SelectionCriteria criteria)	throws ServerArchipelException;
	public ArrayList dynamicGetCollectionRags(Transaction transaction, SelectionCriteria criteria)	throws ServerArchipelException;

	/**
	 * Loads the Packing Note for UniqueItem. 
	 * 
	 * @param transaction
	 * @param fromWearerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public PackingNote getPackingNoteForUniqueItem(Transaction transaction, long fromWearerID) throws ServerArchipelException;

	/**
	 * Takes the scanned ids as ArrayList<Long>, two long ids and a java.sql.Date dispatch_time,
	 * and returns a typed list.
	 */
	public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(Transaction transaction, ArrayList<Long> scannedIDs, 
			long uniquepartofperasonnumber, long bu_pointer, Date dispatch_time) 
	throws ServerArchipelException;

	public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(Transaction transaction, String idCode, long buID)
	throws ServerArchipelException;

	/**
	 * Returns a long for an item id, whereas getPackingNoteForUniqueItem returns a PackingNote and
	 * takes a wearer id.
	 */
	public long getPackingNoteNumberForUniqueItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Checks if a uniqueItem with the given IDCode is in the DB.
	 * 
	 * @param transaction
	 * @param idCode
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean uniqueItemExists(Transaction transaction, String idCode,	long plantId) throws ServerArchipelException;

	/**
	 * Appends checkRags to the three-parameter uniqueItemExists form.
	 */
	public boolean uniqueItemExists(Transaction transaction, String idCode,	long plantId, boolean checkRags) throws ServerArchipelException;

	public long getFinishingMethodForNonUniqueItem(Transaction transaction, long nonUniqueNonPoolId) throws ServerArchipelException;

	public long getUniqueItemID(Transaction transaction, String idCode, 
			boolean temporary,
			boolean includeStock,
			boolean includeRags, 
			boolean includeCustomer,
			long plantID,
			boolean sterile,
			boolean includeLost) throws ServerArchipelException;

	public ArrayList getNonPoolItemsForRecall(Transaction transaction,	long wearerID)	throws ServerArchipelException;

	/**
	 * Takes a UniqueItem together with separate long business unit and wearer ids.
	 */
	public ArrayList getStandardStockroomLocations(Transaction transaction, UniqueItem uniqueItem, long buID, long wearerID) throws ServerArchipelException;

	/**
	 * whoStationary is a primitive boolean but isNewCleanUniqueItem is a boxed Boolean, so callers
	 * can pass null only for the latter.
	 */
	public void loadInfoReceiveFromPushOrder(Transaction transaction, UniqueItem uniqueItem, long businessUnitID, long whoInventoryID, boolean whoStationary, Boolean isNewCleanUniqueItem) 
		throws ServerArchipelException;

	/**
	 * Eight arguments select this form. An int literal such as 0 for outscanID widens to long.
	 */
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(
			Transaction transaction, 
			long businessUnitId, 
			String idCode,
			boolean fromTemporary,
			boolean wholeBusinessUnits,
			boolean findRags,
			boolean disconnectOrPacks,
			long outscanID) throws ServerArchipelException;

	/**
	 * deliveryLossDate is a java.sql.Date, and the method returns a long.
	 */
	public long countCOGGarmentsInCirc(Transaction transaction, long wearerID, Date deliveryLossDate, boolean checkRags) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of modified wearer inventories and a fixed-info id, and returns
	 * nothing.
	 */
	public void storeAllModificationsUpdateStock(Transaction transaction, UniqueItem uniqueItem, ArrayList modifiedWearerInvs, long uiFixedInfoID) 
		throws ServerArchipelException;

	public long getNoOfExistingModifications(Transaction transaction, long wearerID) throws ServerArchipelException;

	/**
	 * Loads a UniqueItem by its IDCode for the RouteAssistant
	 * 
	 * @return
	 */
	public UniqueItem getUniqueItemByIDCodeRouteAssistant(Transaction transaction, String idCode, long plantID) throws ServerArchipelException;
	
	/**
	 * Loads data for sending out information about scans done on BU
	 * 
	 * @return ArrayList<SendReportsByEmail.POEmailEntity>
	 */
	public ArrayList<SendReportsByEmail.POEmailEntity> getOnSiteScanToBeSendByEmail(Transaction transaction, long businessUnitID) throws ServerArchipelException;

	public int getNoOfRepairPointers(Transaction transaction, long uniqueItemID, long customerID) throws ServerArchipelException;

	/**
	 * delta is an int, and the result is a raw list.
	 */
	public ArrayList getAllUniqueItemForHolidayLogistics(Transaction transaction, int delta) throws ServerArchipelException;

	/**
	 * This method and getPoolItemsForInscanTransaction take the same plant id and Timestamp.
	 */
	public ArrayList getNonPoolItemsForInscanTransaction(Transaction transaction, long plantID, Timestamp forLastCorrection) throws ServerArchipelException;

	public ArrayList getPoolItemsForInscanTransaction(Transaction transaction, long plantID, Timestamp forLastCorrection) throws ServerArchipelException;

	public void updateDistributionPointForPoolItems(Transaction transaction, long distributionPointID, long wearerID) throws ServerArchipelException;

	public long getUniqueItemID(Transaction transaction, 
			String idCode, 
			boolean temporary,
			boolean includeStock,
			boolean includeRags, 
			boolean includeCustomer,
			long plantID,
			boolean sterile,
			boolean includeLost,
			boolean includeTemporaryCustomer) throws ServerArchipelException;

	public UniqueItem getUniqueItemForPickingAssistant(Transaction transaction, long id) throws ServerArchipelException;

	/**
	 * Two overloads, the longer appending onZeroTour.
	 */
	public ArrayList getExpectedUniqueItemsForPickingAssistant(	Transaction transaction, long distributionPointID, long shift) throws ServerArchipelException;

	public ArrayList getExpectedUniqueItemsForPickingAssistant(Transaction transaction, long distributionPointID, long shift, boolean onZeroTour) throws ServerArchipelException;

	public ArrayList getCGPMancoItemsForCustomer(Transaction transaction, long customerID) throws ServerArchipelException;

	/**
	 * Returns a HashMap keyed by Long. The map method for GAUniqueItemDTO takes a prefix and a
	 * finishing method id instead of customer and web user ids.
	 */
	public HashMap<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(Transaction transaction, long customerID, long webUserID) throws ServerArchipelException;

	/**
	 * Loads NonPoolItems with some crucial data needed for ExportABSStandard.
	 * 
	 * @param transaction
	 * @param wearerID
	 * @param plantID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getNonPoolItemsLinkedToWearerForExportABSStandard(Transaction transaction, long wearerID, long plantID) throws ServerArchipelException;

	public long getProductForUniqueItem(Transaction transaction, long wearerID) throws ServerArchipelException;

	public HashMap<Long, GAUniqueItemDTO> getUniqueItemsPerProductGA(Transaction transaction, long deliveryNoteNumberPrefix, long finishingMethodID) throws ServerArchipelException;

	public void updateLossDecreaseInvoiceLine(Transaction transaction, ArrayList uniqueItems, Date dur) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Timestamp rather than nothing.
	 */
	public Timestamp updateReplacementWoForUI(Transaction transaction, long workOrderID, long uniqueItemID) 
		throws ServerArchipelException;

	public ArrayList getSizeAndFinishingMethodCodes(Transaction transaction, long wearerID) 
		throws ServerArchipelException;

	/**
	 * Declares plain Exception and takes the PersistentObject supertype.
	 */
	public boolean hasEasyCareResidualValue(Transaction transaction, PersistentObject persistentObject) throws Exception;

	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(
			Transaction transaction, 
			String idCode,
			int businessUnitID, 
			long locationID,
			byte reversed,
			boolean returnListOfORPacksInCaseOfAssemble,
			long plantID,
			long outscanID, 
			boolean orPackContentInfo) throws ServerArchipelException;

	public void updateUniqueItemPreviousStatusAndStay(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * This collection method and getCountUniqueItemORPack share a SelectionCriteria parameter, and
	 * the count returns an int.
	 */
	public ArrayList getCollectionUniqueItemORPack(Transaction transaction, SelectionCriteria _criteria) throws ServerArchipelException;
	
	public int getCountUniqueItemORPack(Transaction transaction, SelectionCriteria _criteria) throws ServerArchipelException;

	public ArrayList<GarmentIDDTO> getAllGartmentIDsForRA(Transaction transaction, List<RouteControl> routeControls) throws ServerArchipelException;

	public boolean existsUIforDisconnectORPacks(Transaction transaction, String idCode, long plantID) throws ServerArchipelException;

	public DTOUniqueItemORPack getDTOUniqueItemORPackByIDCode(Transaction transaction, String idCode, long plantID) 
	throws ServerArchipelException;

	public void updateStayStatus(Transaction transaction, long befinningUniqueItemID) throws ServerArchipelException;
	
	public void changeUIFinishingMethodForMove(Transaction transaction, long uniqueItemId, long productId) throws ServerArchipelException;
	
	/**
	 * Checks if the uniqueItem is assigned to the customer
	 * 
	 * @param transaction
	 * @param uniqueItemId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isAtCustomer(Transaction transaction, long uniqueItemId) throws ServerArchipelException;

	public void loadSizeDescription(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;
	
	public void updateQtyToBeReturnedReplacementForUniqueItemWearerInventory(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException;
	
	/**
	 * Returns a boolean, while getPoolItem takes the same long item id and returns an int.
	 */
	public boolean isPoolItem(Transaction transaction, long uniqueItemId) throws ServerArchipelException;
	
	public boolean isValidForStockTransfer(Transaction transaction, long uniqueItemId, String idCode) throws ServerArchipelException;

	/**
	 * Returns information about the businessUnit for which this uniqueItem is in circulation.
	 * 
	 * @param transaction
	 * @param idCode
	 * @return
	 * @throws ServerArchipelException 
	 */
	public String getBusinessUnitInformationForUniqueItem(Transaction transaction, String idCode) throws ServerArchipelException;

	public int getPoolItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes a Timestamp after the item id and returns nothing.
	 */
	public void updateWashesTotal(Transaction transaction, long uniqueItemId, Timestamp oldDateInscanned)throws ServerArchipelException;	
	
}
