/*
 * Declares the data-access contract for wearer inventory records, adding lookups, invoicing
 * selections and targeted updates to the generic operations inherited from
 * IPDPOChild<WearerInventory>. Almost every method takes a Transaction so that several calls can
 * share one unit of work. getShortWearerInventoryForCustomer, getDefaultEmblemTemplate and
 * existNotCompletedWorkOrderForWearerInventory take no Transaction, and
 * updateWearerInventoriesIssuedQuitAndEndDateForAllWearers takes a raw Connection instead. Every
 * method declares ServerArchipelException as its one failure type. Most list results come back as
 * a raw ArrayList, so callers must know the element type and cast it themselves.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementations get the child persistence operations from IPDPOChild, typed to WearerInventory;
 * the methods below are the additions specific to wearer inventories.
 */
public interface IPDWearerInventory extends IPDPOChild<WearerInventory> {
	/**
	 * No Transaction is passed, so this call is not tied to one the caller holds; the
	 * SelectionCriteria and the three boolean switches are the only inputs besides wearerID and
	 * getAllInventories.
	 */
	public ArrayList getShortWearerInventoryForCustomer(long wearerID, boolean getAllInventories, SelectionCriteria sc, boolean withUndefinedFM, boolean inclCredot, boolean inclReplaced)
		throws ServerArchipelException;
		
	/**
	 * First of five overloads that share trans, customerID and invoiceDate. The others add, in
	 * various combinations, the zero-quantity switch, a wearerInvToExclude list, a previousMonth
	 * date and the getAlsoLogicalWI flag.
	 */
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate) 
		throws ServerArchipelException;

	/**
	 * This overload and the previousMonth one below both take five arguments ending in a boolean
	 * followed by either a raw ArrayList or a Date. Passing a literal null as the last argument
	 * therefore matches both and does not compile without a cast.
	 */
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, ArrayList wearerInvToExclude) 
		throws ServerArchipelException;

	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth) 
		throws ServerArchipelException;

	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth, boolean getAlsoLogicalWI) 
		throws ServerArchipelException;

	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth, boolean getAlsoLogicalWI, ArrayList wearerInvToExclude) 
		throws ServerArchipelException;

	/**
	 * Returns one int total for a wearer relative to previousMonth, while getMaxInventoryPerPSFM
	 * takes a changeDate instead and returns a list.
	 */
	public int getMaxInventory(Transaction trans, long wearerID, Date previousMonth) 
		throws ServerArchipelException;

	/**
	 * The int counterpart of getInCircInventoryPerPSFM, mirroring how getMaxInventory pairs with
	 * getMaxInventoryPerPSFM.
	 */
	public int getInCircInventory(Transaction trans, long wearerID, Date previousMonth) 
		throws ServerArchipelException;
 
	public ArrayList getInCircInventoryPerPSFM(Transaction trans, long wearerID, Date changeDate)
		throws ServerArchipelException;

	public ArrayList getMaxInventoryPerPSFM(Transaction trans, long wearerID, Date changeDate)
		throws ServerArchipelException;

	/**
	 * invoiceLine_ID and qty are Java shorts, so only values from -32768 to 32767 fit. A caller
	 * that narrows a larger value with a cast gets a silent wrap; for example, (short) 40000
	 * becomes -25536.
	 */
	public void updateSwingSuitSetCharged(Transaction trans, ArrayList swingSuitSets, short invoiceLine_ID, short qty) 
		throws ServerArchipelException;

	/**
	 * Four overloads share customerID, invoiceDate and minimumAge, and add the zero-quantity
	 * switch, the exclusion list, or both.
	 */
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge) 
		throws ServerArchipelException;

	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, boolean inclWearerInventoriesOf0Qty) 
		throws ServerArchipelException;

	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, ArrayList wearerInvToExclude) 
		throws ServerArchipelException;

	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, boolean inclWearerInventoriesOf0Qty, ArrayList wearerInvToExclude) 
		throws ServerArchipelException;

	/**
	 * Returns the general PersistentObject rather than EmblemTemplate, so callers cast the result.
	 * By contrast, getEmblemTemplateFromWearerFunctionOrPLPC is typed and also takes a Transaction
	 * and a gradeID.
	 */
	public PersistentObject getDefaultEmblemTemplate(long wearerID, long productID, long sizeID) 
		throws ServerArchipelException;

	/**
	 * The result is a long rather than a boolean, whatever the exist prefix suggests, so the
	 * caller receives a numeric value. The key is wistributeID, product, size and finishing
	 * method.
	 */
	public long existNotCompletedWorkOrderForWearerInventory(long wistributeID, long productID, long sizeID, long finishingMethodID)
		throws ServerArchipelException;

	public ArrayList getInfoWearerInventory(Transaction trans, long wearerInventory_ID)
		throws ServerArchipelException;

	/**
	 * create, update, delete and getUnique all identify a modification by the pair
	 * (wearerInventoryID, modType), with modType a short. loadAllModifications and
	 * deleteModifications take wearerInventoryID alone.
	 */
	public void deleteWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType)
		throws ServerArchipelException;
		
	public void createWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType, long quantity)
		throws ServerArchipelException;

	public void updateWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType, long quantity)
		throws ServerArchipelException;

	public WearerInventoryModification getUniqueWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType)
		throws ServerArchipelException;
		
	public ArrayList loadAllModifications(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;

	/**
	 * Returns void, so anything it loads can reach the caller only through changes to the passed
	 * WearerInventory or to the database.
	 */
	public void loadInfoForPrintQueue(Transaction trans, WearerInventory wInv, Language language) 
		throws ServerArchipelException; 

	/**
	 * The companion updateWearerInventoryForReturnToStockNonUnique replaces the
	 * returnToStockNothingQty flag with int counts and adds toBeCreredot and creditTo.
	 */
	public void updateWearerInventoryForReturnToStock(Transaction trans, long wearerInventoryID, boolean modify, boolean returnToStockNothingQty, boolean decrease,boolean workOrdersQty)
		throws ServerArchipelException; 

	public ArrayList getWearerInvToIssue(Transaction trans, long wistributeID, Date effectiveDate)
		throws ServerArchipelException; 

	public WearerInventory getWearerInvInfoToIssue(Transaction trans, long wearerInventoryID) 
		throws ServerArchipelException;

	public void updateWearerInventoryForReturnToStockNonUnique(Transaction trans, long wearerInventoryID, int returnQtyToStockNothing, 
				int toBeCreredot, int creditTo, boolean modify, boolean decrease, boolean workOrders) 
		throws ServerArchipelException;

	public void updateWearerInventoryForIssueWO(Transaction trans, long wearerInventoryID, int issued, boolean modifyIssued, boolean modifyNextIssue, long nextWorkOrderID, Date nextIssueDate, boolean modifyWorkOrder, boolean decrease) 
		throws ServerArchipelException;

	/**
	 * A single effectiveDate and tReturnDate are passed for the whole list of inventory IDs.
	 */
	public void updateWearerInventoryTemporaryRentStop(Transaction trans, ArrayList wearerInventoryIDs, Date effectiveDate, Date tReturnDate) 
		throws ServerArchipelException;

	public WearerInventory loadInfoOutscanWearerInventory(Transaction trans, long wistributeID, long productID, long sizeID, long finishingMethodID) 
		throws ServerArchipelException;

	/**
	 * original is a boxed Boolean, so besides true and false it can be passed as null, a third
	 * case the implementation has to handle.
	 */
	public void updateWearerInventoryForOutscan(Transaction trans, long wearerInventoryID, boolean outscan, Boolean original)
		throws ServerArchipelException;
		
	public ArrayList getWInvForInitialUpload(Transaction trans, long wistributeID)
		throws ServerArchipelException; 

	public ArrayList getCollectionForWEB(Transaction trans, long customerID, long wearerID)
		throws ServerArchipelException; 

	public void updateWearerInventoriesEndDate(Transaction trans, long wearerID, Date wearerEndDate)
		throws ServerArchipelException; 

	public boolean isWearerInventoryWFComplete(Transaction trans, long wearerEmpID, long wearerFunctionID)
		throws ServerArchipelException; 

	/**
	 * ids is the only generically typed list parameter in this interface, ArrayList<Long>, while
	 * the result stays a raw ArrayList.
	 */
	public ArrayList getAllProducts(Transaction trans, ArrayList<Long> ids, long wistributeID)
		throws ServerArchipelException;

	public void updateWearerInventoryChangesPerWeek(Transaction trans, long wearerInventoryID, long wearerID, int changesPerWeek)
		throws ServerArchipelException;

	public ArrayList getWearerInvForLeaseWashToInvoice(Transaction trans, long customerID, Date invoiceDate) 
		throws ServerArchipelException;

	public ArrayList getWearerInvForLeaseWashToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty) 
		throws ServerArchipelException;
		
	/**
	 * returnToCOG is an int, not a boolean, here and in
	 * getAllWearerInventoriesForStandardInventory and getNoOfNotAddedProducts;
	 * getWearerInventoryForGD takes a similar int named returnedToCOG.
	 */
	public boolean existsWearerInventoryForWearerFunction(Transaction trans, long wearerID, long wearerFunction, int returnToCOG)
		throws ServerArchipelException;

	public ArrayList getAllWearerInventoriesForStandardInventory(Transaction trans, long wearerID, long wearerFunctionID, int returnToCOG)
		throws ServerArchipelException;

	public int countWearerInventoryWithCircInventory(Transaction trans, long wearerID)
		throws ServerArchipelException;

	public void updateInventoriesForGDWearer(Transaction trans, long wearerID, Date workAssignmentStartDate, Date workAssignmentEndDate, Date issueDate, Date receivedDate)
		throws ServerArchipelException;
		
	public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory(Transaction trans, long wearerID, long productID, long sizeID, long finishingMethodID)
		throws ServerArchipelException;
		
	public boolean hasWearerInventorySubstitutes(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;
		
	public ArrayList getAllWInvForRagAfterGracePeriod(Transaction trans, Date minDate)
		throws ServerArchipelException;

	/**
	 * The second overload adds a rollBack flag; both take the inventories as a raw list.
	 */
	public void updateLossInvoiceLine(Transaction trans, ArrayList wInvs)
		throws ServerArchipelException;

	public void updateLossInvoiceLine(Transaction trans, ArrayList wInvs, boolean rollBack)
		throws ServerArchipelException;

	public ArrayList getAllWearerInventoriesWithCredits(Transaction trans, long customerID)
		throws ServerArchipelException;

	public ArrayList loadAllOpenCredits(Transaction trans, long wistributeID)
		throws ServerArchipelException;
	
	/**
	 * Matches loadAllOpenCredits by type: that method returns a raw ArrayList for one
	 * wistributeID, and this one takes such a list together with a customerID.
	 */
	public void updateOpenCredits(Transaction trans, ArrayList openCredits, long customerID)
		throws ServerArchipelException;

	/**
	 * item1 is a boolean here and in the two item lookups below it.
	 * createOrUpdateWearerInventoryForLctTransaction and getWearerInventoryForGD instead take
	 * item1 as a String.
	 */
	public ArrayList getAllWearerInventoriesForUpdateEmblem(Transaction trans, long customerID, long remakeWearerID, long productID,
							long sizeID, long remakeEmblemTempID, boolean item1, long newEmblemTempID, long finishingMethodID,
							boolean inclFM)
		throws ServerArchipelException;
	
	public boolean updateEmblem(Transaction trans, long wearerInventoryID, long emblemtTemplateID)
		throws ServerArchipelException;
	
	public String getUniqueItemForUpdateEmblem(Transaction trans, long wearerID, long productID, boolean item1)
		throws ServerArchipelException;
	
	public String getNonUniqueItemForUpdateEmblem(Transaction trans, long wearerID, long productID, boolean item1)
		throws ServerArchipelException;
	
	public int getNoOfNotAddedProducts(Transaction trans, long customerID, long wearerID, int returnToCOG)
		throws ServerArchipelException;

	public BusinessUnit getBUOfFirstInventoryLine(Transaction trans, long wearerID)
		throws ServerArchipelException;

	public boolean isSizeUsedByWearerInventory(Transaction trans, long sizeID)
		throws ServerArchipelException;

	/**
	 * Three lookups share the key (wearerID, productID, sizeID): this one returns the record,
	 * getWearerInventoryID returns only a long, and getFirstWearerInventory also returns a record.
	 */
	public WearerInventory getWearerInventory(Transaction trans, long wearerID, long productID, long sizeID)
		throws ServerArchipelException;

	public long getWearerInventoryID(Transaction trans, long wearerID, long productID, long sizeID)
		throws ServerArchipelException;

	public WearerInventory getFirstWearerInventory(Transaction trans, long wearerID, long productID, long sizeID)
		throws ServerArchipelException;
	
	public void updateWearerInventoryReturnedQty(Transaction trans, long wearerID, long productID, long sizeID, long finishedMethodID, long returnedQty)
		throws ServerArchipelException;
	
	public void updateWearerInventoriesDateInactive(Transaction trans, ArrayList wearerInventories, Date dateInactive)
		throws ServerArchipelException;
	
	public boolean hasInvoicableItemsInCirculation(Transaction trans, long customerID, Date toIssueDate)
		throws ServerArchipelException;

	/**
	 * Takes the same isSwingSuit flag as getReplacementWearerInventoryID, the only other method
	 * here with that parameter.
	 */
	public int getquantityCOG(Transaction trans, long wearerInventoryID, boolean isSwingSuit)
		throws ServerArchipelException;
	
	/**
	 * The only method here that takes a java.sql.Connection rather than a Transaction, so the
	 * caller supplies and manages that connection directly.
	 */
	public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(Connection conn, long customerID)
		throws ServerArchipelException;

	/**
	 * Like loadDetailForPLPCDefined, this takes the general PersistentObject and returns void.
	 * Both can therefore work only through the passed object or the database.
	 */
	public void loadAdditionalInfoForMoveUniqueItems(Transaction trans, PersistentObject po)
		throws ServerArchipelException;
	
	public boolean isSales(Transaction trans, long wearerInventoryID, long customerRelationID)
		throws ServerArchipelException;

	public long getInventoryQtyPerWearerEmployment(Transaction trans, long wistributeID)
		throws ServerArchipelException;

	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(Transaction trans, long customerID, long wearerID, long productID, long sizeID,
		long gradeID)
		throws ServerArchipelException;
	
	public ArrayList getAllInventoriesForProductConversion(Transaction trans, long customerID, long productID, long sizeID, long wistributeID,
		long finishingMethodID)
		throws ServerArchipelException;
	
	public ArrayList getAllInventoriesForInvoiceCategory(Transaction trans, long customerID)
		throws ServerArchipelException;
	
	/**
	 * Two overloads share this name but have different results: this one returns an int and takes
	 * an extra toBeInvoiced flag, and the other returns a raw ArrayList. With the same seven
	 * leading arguments, the call is chosen by that final boolean alone.
	 */
	public int getInventoryForCustomerProductSizeFM(Transaction trans, long customerID, long productID, long sizeID, long finishingMethodID, 
		Date endDate, boolean onInvoice, boolean toBeInvoiced)
		throws ServerArchipelException;
	
	public long getCustomerIDFromWearerInventory(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;
	
	public void loadDetailForPLPCDefined(Transaction trans, PersistentObject po, long wearerID)
		throws ServerArchipelException;
	
	public int loadLossChargedQty(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;
	
	/**
	 * Returns a String rather than a boolean. customerRelationID and garmentID extend the key
	 * beyond wistributeID, product, size and finishing method.
	 */
	public String existsWearerInventoryWithDifferentFinishMethod(Transaction trans, long wistributeID, long productID, long sizeID,
		long finishingMethodID, long customerRelationID, long garmentID)
		throws ServerArchipelException;

	public SizeDefinition getSizeFromWI(Transaction trans, long wearerInventoryID, long businessUnitID)
		throws ServerArchipelException;

	public FinishingMethod getFinishingMethodFromWI(Transaction trans, long wearerInventoryID, long businessUnitID)
		throws ServerArchipelException;

	public ArrayList getInfoCollection2(Transaction trans, long customerID, long wearerID, boolean wistributeWithFinishingMethods)
		throws ServerArchipelException;

	public WearerInventory getWearerInventoryAndEmployment(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;

	/**
	 * Returns a WearerInventory rather than a boolean, so the caller receives the matching record
	 * itself.
	 */
	public WearerInventory hasAlreadyWearerInventory(
		Transaction trans,
		long wistributeID,
		long productID,
		long sizeID)
		throws ServerArchipelException;
	
	public ArrayList fillInfoForWearerInv(Transaction trans, ArrayList wearerInvs)
		throws ServerArchipelException;

	public void updateQtyToBeReturnedDecreaseMaxForOldWI(Transaction trans, long wearerInventory_ID, WorkOrderLine workOrderLine, int qtyToBeReturned)
		throws ServerArchipelException;

	/**
	 * The returned HashMap has the same raw type as the ordered parameter of
	 * getAmountsCollectionWearerInventory, so it can be passed straight into that method for the
	 * same inventory list.
	 */
	public HashMap getOrderedQtyForWearerInventory(Transaction trans, ArrayList wearerInventories)
		throws ServerArchipelException;

	/**
	 * Returns void, so amounts can reach the caller only through the passed list, its elements,
	 * the ordered map or the database.
	 */
	public void getAmountsCollectionWearerInventory(Transaction trans, ArrayList wearerInventories, HashMap ordered)
		throws ServerArchipelException;

	public boolean existsOtherWearerInvEmployment(Transaction trans, long employmentID, Date startDate, Date endDate, Date startDateIssuing)
		throws ServerArchipelException;

	public void createOrUpdateWearerInventoryForLctTransaction(Transaction trans, long wistributeID, long productID, long sizeID, long finishingMethodID, String item1, Date issueDate)
		throws ServerArchipelException;

	public ArrayList getWearerInventoriesForIssueBagContents(Transaction trans, long wistributeID)
		throws ServerArchipelException;
	
	public void updateWearerInventoryForIssuebagContentsScan(Transaction trans, long wearerInventoryID, String transactionID, WearerInventory wInv)
		throws ServerArchipelException;
	
	public int countWearerInventories(Transaction trans, long wistributeID)
		throws ServerArchipelException;
		
	public long getFirstProductWithoutInvLine(Transaction trans, long wistributeID, String transactionID, long businessUnitID)
		throws ServerArchipelException;
	
	public ArrayList getInfoWearerInventoryForPDA(Transaction trans, long wistributeID, Date effectiveDate)
		throws ServerArchipelException;
	
	/**
	 * The second overload adds currentLanguage; both return a raw list for one wistributeID and
	 * effectiveDate.
	 */
	public ArrayList getInfoWearerInventoryForPDA(Transaction trans, long wistributeID, Date effectiveDate, Language currentLanguage)
		throws ServerArchipelException;
	
	/**
	 * withDecrease is a boxed Boolean, so null is possible besides true and false. This method
	 * takes the whole WearerInventory and Wearer objects rather than IDs.
	 */
	public void attachOrRemoveFlagUniqueItem(Transaction trans, WearerInventory wearerInventory, boolean creating, Boolean withDecrease, Wearer wearer)
		throws ServerArchipelException;
	
	public void deleteModifications(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;

	public void updateWearerInventoryForSwingSuitInvoicing(Transaction trans, long wearerInventory_ID)
		throws ServerArchipelException;

	public ArrayList getWearerInventoryInfoForDefaultGrade(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;

	public void updateWIMaxInventory(Transaction trans, long wearerID, int maxInventory)
		throws ServerArchipelException;
		
	public long getReplacementWearerInventoryID(Transaction trans, long orgWearerInventoryID, boolean isSwingSuit)
		throws ServerArchipelException;

	public void updateReplStillToBeCharged(Transaction trans, ArrayList wearerInventories)
		throws ServerArchipelException;

	public void deleteWearerInventory(Transaction trans, long wearerInventoryID)
		throws ServerArchipelException;
	
	public ArrayList getInventoryForCustomerProductSizeFM(Transaction trans, long customerID, long productID, long sizeID, long finishingMethodID, 
		Date endDate, boolean onInvoice)
		throws ServerArchipelException;
	
	public ArrayList getWearerInventoryToInvoiceDepreciationLoss(Transaction trans, ArrayList statuses, Date invoiceDate, long customerRelationID)
		throws ServerArchipelException;
	
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(Transaction trans, ArrayList statuses, Date invoiceDate, long customerRelationID, long productID)
		throws ServerArchipelException;
	
	/**
	 * Unlike attachOrRemoveFlagUniqueItem, which takes the whole WearerInventory, this one takes
	 * only an ID and an int decreaseQty.
	 */
	public void attachDecreaseFlagNonUniqueItem(Transaction trans, long wearerInventoryID, int decreaseQty)
		throws ServerArchipelException;

	/**
	 * Keyed by wistributeID, product, two String item values, a business unit and the int
	 * returnedToCOG. updateWearerInventoryForGD takes an inventory ID with a product and a single
	 * String item.
	 */
	public WearerInventory getWearerInventoryForGD(Transaction trans, long wistributeID, long productID, String item1, String item2, long businessUnitID, int returnedToCOG)
		throws ServerArchipelException;
	
	public void updateWearerInventoryForGD(Transaction trans, long wearerInventoryID, long productID, String item)
		throws ServerArchipelException;
	
	public void updateWearerInventoriesDateInactiveInSettlement(Transaction trans, ArrayList wearerInventories)
		throws ServerArchipelException;

	public long addWearerInventoryWithProductConversion(Transaction trans, WearerInventory newWearerInventory, PersistentObject partlyPO, boolean forCPW)
		throws ServerArchipelException;
	
	public long getProcessingBUForWI(Transaction trans, long orgBUID, long wearerInventoryID)
		throws ServerArchipelException;

	public void removeAllOtherSimilarPhaseout(Transaction trans, long wearerInventory_ID, long garmentID)
		throws ServerArchipelException;
}
