/*
 * Declares the persistence contract for packing note lines, as a child delegate through
 * IPDPOChild<PackingNoteLine>. Each method takes the caller's Transaction first and throws
 * ServerArchipelException. Its calls cover building lines from delivery scans, collecting lines to
 * invoice and marking them invoiced, loans, bulk updates, export queries, and the per-line content
 * entries keyed by product, size definition and unique item. Many methods take long runs of object
 * ids of the same type, which the compiler cannot tell apart, and several overload families grow
 * by appending arguments. Date is java.sql.Date through the import.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Persistence delegate for packing note lines.
 */
public interface IPDPackingNoteLine 
	extends IPDPOChild<PackingNoteLine>
{
	/**
	 * The shorter form; the next overload takes the same arguments and appends
	 * calcOnlyForAddedDelNotes.
	 */
	ArrayList addDeliveryNoteLinesForCounting(Transaction tr, long projectObjectId, long destinationObjectId,
		long orderDestinationObjectId, int orderType, long orderObjectId, boolean suppressDestinationInObjektName,
		Date validFrom,int packingNoteStatusIssuedKey,long handcarryObjectId,long projectUserObjectId, 
		boolean createdByRouteConfirmation) throws ServerArchipelException;
	ArrayList addDeliveryNoteLinesForCounting(Transaction tr, long projectObjectId, long destinationObjectId,
		long orderDestinationObjectId, int orderType, long orderObjectId, boolean suppressDestinationInObjektName,
		Date validFrom,int packingNoteStatusIssuedKey,long handcarryObjectId,long projectUserObjectId, 
		boolean createdByRouteConfirmation, boolean calcOnlyForAddedDelNotes)throws ServerArchipelException;
	/**
	 * Takes a raw list of destinations, an invoice header id and a single start date. The next
	 * overload takes one order destination and a date range instead, with no invoice header.
	 */
	ArrayList getLinesToInvoice(Transaction tr, long projectObjectId,
		ArrayList destinationOL, long projectUserObjectId, long invoiceHeaderObjectId,Date fromDate)
		throws ServerArchipelException;
	ArrayList getLinesToInvoice(Transaction tr, long projectObjectId,
			long orderDestObjectId, long projectUserObjectId, Date delDateFrom, Date delDateTo) throws ServerArchipelException;
	/**
	 * A second overload also takes a list orderLinesForCorrection; both return void, so the caller
	 * gets no new list back.
	 */
	void fillLinesToInvoice(Transaction tr, ArrayList lines) throws ServerArchipelException;
	/**
	 * The base of four getLinesFromDeliveryScans overloads. Each longer one keeps these seven
	 * longs, countingType and dateCompleted, then appends one of: keepActualDeliveryAmountZero;
	 * isSalesOrder, handcarryObjectId, deliveryItemMountingObjectId and isDeleteScans; or all
	 * five. The seven leading longs share one type, so a swapped header id and detail id still
	 * compiles.
	 */
	ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId,
		long orderDestinationDetailObjectId,
		long destinationHeaderObjectId,
		long destinationDetailObjectId,
		long packingNoteHeaderObjectId,
		long packingNoteDetailObjectId,
		long invoiceHeaderObjectId,
		int     countingType,
		Date 	dateCompleted)
		throws ServerArchipelException;
	/**
	 * Adds only keepActualDeliveryAmountZero; a caller that also needs the sales order, handcarry
	 * or mounting arguments must use the longest form.
	 */
	ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId,
		long orderDestinationDetailObjectId,
		long destinationHeaderObjectId,
		long destinationDetailObjectId,
		long packingNoteHeaderObjectId,
		long packingNoteDetailObjectId,
		long invoiceHeaderObjectId,
		int     countingType,
		Date 	dateCompleted,
		boolean keepActualDeliveryAmountZero)
		throws ServerArchipelException;
	/**
	 * Returns an int, not a boolean, so callers must test the number themselves; the next method
	 * does the same, keyed by a delivery note line.
	 */
	int hasPackingNoteLineUniqueItems(Transaction tr,
			long packingNoteLineObjectId)
		throws ServerArchipelException;
	int hasPackingNoteLineUniqueItemsForDeliveryNote(Transaction tr,
			long deliveryNoteLineObjectId)
		throws ServerArchipelException;
	/**
	 * The unrelated loan takes Product and SizeDefinition objects, while the related loan below
	 * takes only validFrom and ids; both return a raw ArrayList.
	 */
	public ArrayList createUnrelatedLoan(Transaction tr,
		long customerObjectId, long projectObjectId, Product nProduct,SizeDefinition nSizeDefinition)
		throws ServerArchipelException;
	public ArrayList createRelatedLoan(Transaction tr,
		Date validFrom,
		long customerObjectId,
		long destinationObjectId,
		long ordererObjectId,
		long projectHeaderObjectId, 
		long projectDetailObjectId)
    throws ServerArchipelException;
	int getQuantityPackingNoteLines(Transaction tr,
		long deliveryCustomerObjectId,
		long orderDestinationHeaderObjectId,
		long destinationHeaderObjectId,
		long packingNoteTypeObjectId,
		Date fromValidation,
		Date endValidation	
		)	throws ServerArchipelException;
	String getDelSchemeCodeForPackingNoteLine(Transaction tr,
		long deliveryCustomerObjectId,
		long productObjectId,
		long orderDestinationObjectId,
		long packingNoteTypeObjectId,
		Date fromValidation)
    throws ServerArchipelException;
	/**
	 * The caller passes all three int counts (aemsSented, aemsDelivered, aemsDifference); nothing
	 * in the signature ties the third to the first two.
	 */
	void updateBulkPackingNoteLine(Transaction tr,long pnHeaderObjectId,
		long orderDestinationObjectId,long orderDestinationHeaderObjectId,
		long packingNoteTypeObjectId,
		int aemsSented,int aemsDelivered,int aemsDifference)
		throws ServerArchipelException;
	void removeLinesWithDeliveredAmountZero(Transaction tr,long pnHeaderObjectId)
		throws ServerArchipelException;
	void synchronizeBulkPackingNoteLine(Transaction tr,
		long deliveredItemsDetailObjectId,long pnHeaderObjectId,long pnTypeObjectId,
		long orderDestinationHeaderObjectId)
		throws ServerArchipelException;
	ArrayList getLinesForActiveStockDelivery(Transaction tr,
		long activeStockDeliveryMasterObjectId)
		throws ServerArchipelException;
	ArrayList getLinesForOutscanPerRoute(Transaction tr,long pnHObjectId)
		throws ServerArchipelException;
	/**
	 * Shares its first two ids with the three-id getPackingNoteLine, where the third long is
	 * projectObjectId, not productObjectId, so dropping pnTypeObjectId also changes what the third
	 * id means.
	 */
	long getPackingNoteLine(Transaction tr,long pnDetailObjectId,
		long pnHeaderObjectId,long productObjectId,long pnTypeObjectId)
		throws ServerArchipelException;
	ArrayList getDeliveryNoteLinesForAsciiPrinting(Transaction tr,
			long delPNHeaderId, long logUserId)
		throws ServerArchipelException;
	/**
	 * Takes a line and a plant id, and returns a PackingNoteLine.
	 */
	public PackingNoteLine getProductPlantSettings(Transaction tr, PackingNoteLine line, long plantObjectId)
		throws ServerArchipelException;
	public ArrayList getAllLinesForAverageCalcDelStd(Transaction tr, long deliveryCustomerObjectId,
		java.sql.Date fromDate, java.sql.Date toDate, 
		int averageCalcMethodType,int standardShippingWay)
		throws ServerArchipelException;
	ArrayList getAllLinesForStralforsDelNoteAppendix(Transaction tr,long packingNoteHeaderObjectId,
		long destinationObjectId,Language language)throws ServerArchipelException;
	RouteControl getRouteControlPerPackingNoteLine(Transaction tr,long pnddObjectId)
		throws ServerArchipelException;
	
	ArrayList getLinesForExportMatSortInfo(Transaction tr, long packingNoteHeaderObjectId)throws ServerArchipelException;
	/**
	 * The get and update variants share the plant, product, content spec and wDIObjectId keys. The
	 * update also takes project and handcarry ids and two double amounts, and returns an int.
	 */
	ArrayList getLinesForUNIAutoReplacement(Transaction tr, long deliveryCustomerPlantObjectId, long productObjectId, long deliveryCustomerContentSpecObjectId, 
			java.sql.Date validFrom, long wDIObjectId) throws ServerArchipelException;
	int updateLinesForUNIAutoReplacement(Transaction tr, 
			long deliveryCustomerPlantObjectId,
			long productObjectId,
			long deliveryCustomerContentSpecObjectId,
			long projectObjectId,
			long handcarryObjectId,
			double correctionAmount,
			double stockReplenishmentAmount,
			long wDIObjectId)
		throws ServerArchipelException;
	public ArrayList loadAll(Transaction tr, long recipientobjectId, String fathername) throws ServerArchipelException;
	/**
	 * Appends refreshLines, projectObjectId and validFrom to the same leading recipient id and
	 * fathername.
	 */
	public ArrayList loadAll(Transaction tr, long recipientobjectId, String fathername, boolean refreshLines, long projectObjectId, java.sql.Date validFrom) throws ServerArchipelException;
	public void fillLinesToInvoice(Transaction tr, ArrayList linesToInvoice, ArrayList orderLinesForCorrection) 
	throws ServerArchipelException;
	/**
	 * Takes a BufferedWriter, an Iterator and a raw list of stop codes from the caller, and
	 * returns a raw ArrayList.
	 */
	ArrayList getStopDeliveryNotesForExportPDS(Transaction tr, BufferedWriter writer, Iterator iterator, ArrayList delStopCodes) throws ServerArchipelException;
	ArrayList getPackingNoteLinesForMountingOrder(Transaction tr, long mountingOrderObjectId) throws ServerArchipelException;
	String getConsignmentNoteConnectedNotes(Transaction tr, long  projectObjectId, long projectDetailObjectId, long packingNoteHeaderObjectId, Language language)throws ServerArchipelException;
	long getPackingNoteLine(Transaction tr,long pnDetailObjectId, long pnHeaderObjectId, long projectObjectId) throws ServerArchipelException;
	ArrayList getAllORPackingNoteLineContents(Transaction tr, long packingNoteLineObjectId)throws ServerArchipelException;
	double getConsignmentNoteTotalAmount(Transaction tr, long projectObjectId, long projectDetailObjectId, long packingNoteHeaderObjectId) throws ServerArchipelException;
	PackingNoteLine loadAdditionalInfoPackingNoteLine(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException;
	/**
	 * Returns an int array; a Java signature does not fix its length, so callers depend on the
	 * implementation for it.
	 */
	int[] computePrevStdAndNormAmounts(Transaction tr, long orderDestPlantId, long deliveryCustomerContentSpecObjectId,
			long plantDeliveryCustomerObjectId, long warehouseObjectId, java.sql.Date validFrom) throws ServerArchipelException;
	/**
	 * Three booleans follow the header id in a row, so the compiler does not check their order.
	 */
	ArrayList loadAllForPackingAssistant(Transaction tr, long pnHeaderObjectId, boolean onLoadPackingAssistant, boolean isPacking, boolean isPackingAndAssemblingClientInModule) throws ServerArchipelException;
	boolean isPackingNoteEmpty(Transaction tr, long pnHeaderObjectId) throws ServerArchipelException;
	/**
	 * The isUpdate and isOrderLine flags sit on either side of the amount and the line id.
	 */
	void updateDeliveredQy(Transaction tr, boolean isUpdate, int deliveredAmount,long pnDetailLineObjectId, boolean isOrderLine) throws ServerArchipelException;
	/**
	 * Typed in and out: Long ids go in and String results come out, unlike the raw lists
	 * elsewhere.
	 */
	ArrayList<String> existsWeighingCategoryForPackingNoteLines(Transaction tr, ArrayList<Long> pnLineObjectIds) throws ServerArchipelException;
	ArrayList loadLinesForContainerShipping(Transaction tr, long containerShippingObjectId) throws ServerArchipelException;
	/**
	 * Appends the sales order, handcarry and mounting arguments and isDeleteScans; the next
	 * overload adds keepActualDeliveryAmountZero to this list.
	 */
	ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId,
			long orderDestinationDetailObjectId,
			long destinationHeaderObjectId,
			long destinationDetailObjectId,
			long packingNoteHeaderObjectId,
			long packingNoteDetailObjectId,
			long invoiceHeaderObjectId,
			int     countingType,
			Date 	dateCompleted,
			boolean isSalesOrder,
			long handcarryObjectId,
			long deliveryItemMountingObjectId,
			boolean isDeleteScans)
					throws ServerArchipelException;
	ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId,
			long orderDestinationDetailObjectId,
			long destinationHeaderObjectId,
			long destinationDetailObjectId,
			long packingNoteHeaderObjectId,
			long packingNoteDetailObjectId,
			long invoiceHeaderObjectId,
			int     countingType,
			Date 	dateCompleted,
			boolean isSalesOrder,
			long handcarryObjectId,
			long deliveryItemMountingObjectId,
			boolean isDeleteScans,
			boolean keepActualDeliveryAmountZero)
					throws ServerArchipelException;
		int getAssembledQtyForPNL(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException;
		/**
		 * pnHObjectIdList is a raw ArrayList, so its element type is unchecked, unlike the typed
		 * id list taken by existsWeighingCategoryForPackingNoteLines.
		 */
		ArrayList getLinesForExportMatSortInfoPositek(Transaction tr, ArrayList pnHObjectIdList)throws ServerArchipelException;
		int getDeliveredAmountForExportMatSortInfoPositek(Transaction tr, long pnDetailObjectId) throws ServerArchipelException;
	public ArrayList getPackingNoteLinesForSalesOrderDiscount(Transaction tr, ArrayList customerArray, java.sql.Date fromDate, java.sql.Date toDate, ArrayList financialArticleArray) throws ServerArchipelException;
	/**
	 * Takes the InvoiceHeader object, where getLinesToInvoice takes only an invoice header id.
	 */
	void setLinesToInvoicedForSalesOrder(Transaction tr, ArrayList linesToInvoice, InvoiceHeader header) throws ServerArchipelException;
	int getExtraBagsQty(Transaction tr,long orderDestinationObjectId) throws ServerArchipelException;
	boolean existsOtherProcessedPNWithAutoReplacement(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException;
	/**
	 * Returns a long rather than a boolean, unlike existsOtherProcessedPNWithAutoReplacement
	 * above.
	 */
	long existsPackingNoteLineForPNAndUI(Transaction tr, long uniqueItemObjectId, long pnHeaderObjectId, long projectObjectId, long handcarryObjectId)
			throws ServerArchipelException;
	ArrayList getPNLforPackingTS(Transaction tr, long pnHeaderObjectId, long productObjectId) throws ServerArchipelException;
	void load(Transaction tr, PersistentObject po, SelectionCriteria criteria, boolean loadDetails) throws ServerArchipelException;
	PackingNoteLine getSubstituteItemForPNLProduct(Transaction tr, long packingNoteLineObjectId, long productObjectId) throws ServerArchipelException;
	/**
	 * The create, quantity-update and exists methods for line contents take the same line with
	 * product, size definition and unique item ids, so the exists call can be used to choose
	 * between create and update.
	 */
	void createPackingNoteLineContents(Transaction tr, PackingNoteLine packingNoteLine, long productObjectId,
			long sizeDefinitionObjectId, long uniqueItemObjectId, int quantity) throws ServerArchipelException;
	void updatePackingNoteLineContentsQuantity(Transaction tr, PackingNoteLine packingNoteLine, long productObjectId,
			long sizeDefinitionObjectId, long uniqueItemObjectId, int quantity) throws ServerArchipelException;
	boolean existsPackingNoteLineContentForPNL(Transaction tr, long packingNoteLineObjectId, long productObjectId,
			long sizeDefinitionObjectId, long uniqueItemObjectId) throws ServerArchipelException;
	void updateCustomerPNline(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException;
	void updateDeliveredQtyOnLinkedPNline(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException;
	/**
	 * Takes a whole PackingNoteLine rather than an id and returns a boolean.
	 */
	boolean sameBundleQtyOnAllLinkedNotes(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException;
}
