/*
 * Contract for residential scanning: looking up a unique residential item by ID code at presort,
 * inscan, outscan and the sort device; processing those scans against client delivery notes;
 * creating notes and their route info; keeping flags and product data in step; and printing labels
 * and exporting sort files. Most methods take the caller's Transaction and raise
 * ServerArchipelException. Lists are raw ArrayLists whose element types the signatures leave open.
 * PwbService calls methods with these same signatures on PWBProcedures.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.SpecialScan;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public interface IPWBProcedures {

	/**
	 * Weighing data, address, remark and route stop are all passed in. PwbService supplies null
	 * for every object and 0 for every number among them, so implementations have to accept those
	 * empties.
	 */
	ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN, Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType, boolean fromOutscan, boolean bulk, boolean presort) throws ServerArchipelException;

	/**
	 * Same inputs plus the processing business unit and a create flag; the next overload adds a
	 * Product.
	 */
	ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN, Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType, boolean fromOutscan, boolean bulk, boolean presort, BusinessUnit processBu, boolean create) throws ServerArchipelException;

	ClientDeliveryNote createClientDeliveryNote(Transaction tr, Batch b, Client c, String dclN, Address addrDestination, String dsRemark, WeighingCategory wc, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNumber, Timestamp weightTimestamp, RouteStop rs, int originType, boolean fromOutscan, boolean bulk, boolean presort, BusinessUnit processBu, boolean create, Product p) throws ServerArchipelException;

	/**
	 * Returns nothing, so any route info it works out must reach the caller through cdn or the
	 * transaction. This form starts from a Client, the next from explicit department, distribution
	 * point and delivery point ids.
	 */
	void computeRouteInfoUsingPackDeliveryBasics(Transaction tr, Batch b, Client c, boolean fromO, ClientDeliveryNote cdn) throws ServerArchipelException;

	void computeRouteInfoUsingPackDeliveryBasics(Transaction tr, Batch b, long departmentID, long distributionPointID, long deliveryPointID, boolean fromO, ClientDeliveryNote cdn) throws ServerArchipelException;

	/**
	 * Takes a batch id, presort number and delivery date, the same three values a PresortBatch
	 * holds, and returns a long.
	 */
	long createPresortBatchIfNotExists(Transaction tr, long iBatchID, int iPresortNumber, Date tsDeliveryDate) throws ServerArchipelException;

	/**
	 * The outscan form needs customer, batch and department; the inscan form also takes a Route
	 * and a Client.
	 */
	Date getNextDeliveryDateAtOutscan(Transaction tr, Customer customer, Batch b, Department department) throws ServerArchipelException;

	Date getNextDeliveryDateAtInscan(Transaction tr, Customer customer, Batch b, Route retRoute, Client client, Department department) throws ServerArchipelException;

	/**
	 * Date helper with no Transaction and no checked exception.
	 */
	Date getReceiveDate(Date d, ArrayList deliveryDays);

	URIScanInfo getURIforPRESORT(Transaction tr, String idCode, ArrayList allowedFlags) throws ServerArchipelException;

	/**
	 * PwbService always passes true for shouldTriggerUnknownIDException.
	 */
	URIScanInfo getURIforINSCAN(Transaction tr, String idCode, long batchID, boolean bulk, ArrayList allowedFlags, boolean shouldTriggerUnknownIDException) throws ServerArchipelException;

	/**
	 * Processing methods take an item id plus both the full scan flag list and the allowed flag
	 * list.
	 */
	void processURIforPRESORT(Transaction tr, long uriID, ArrayList allscanFlags, ArrayList allowedFlags) throws ServerArchipelException;

	void processURIforSpecialScan(Transaction tr, long uriID, ArrayList allScanFlags, ArrayList allowedFlags, SpecialScan specialScan) throws ServerArchipelException;

	void processURIforINSCANClient(Transaction tr, long uriID, long cdnID, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException;

	/**
	 * The bulk form adds the batch, customer and route alongside the note id.
	 */
	void processURIforINSCANBulk(Transaction tr, long uriID, long batchID, long customerID, long routeID, long cdnID, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException;

	ClientDeliveryNote getClientDeliveryNoteForBulk(Transaction tr, long clientID, long masterBatchID, long routeID) throws ServerArchipelException;

	/**
	 * The outscan lookup adds late and presort number; the sort-device form takes a sort session
	 * id in place of the exception flag.
	 */
	URIScanInfo getURIforOUTSCAN(Transaction tr, String idCode, long batchID, boolean bulk, boolean late, int presortNumber, ArrayList allowedFlags, boolean throwUnknownIDException) throws ServerArchipelException;

	URIScanInfo getURIforOUTSCANSORTDEVICE(Transaction tr, String IDCode, long selectedBatchID, boolean bulk, boolean late, int presortNumber, ArrayList allowedFlags, long sortSessionID) throws ServerArchipelException;

	/**
	 * Three overloads, each adding to the one before: cdnIDToUse with reopenPresortBatch, then
	 * moveToClientID.
	 */
	ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags) throws ServerArchipelException;

	ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch) throws ServerArchipelException;

	ClientDeliveryNote processURIForOUTSCAN(Transaction tr, long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch, long moveToClientID) throws ServerArchipelException;

	Client getClientToMove(Transaction tr, long uriID, boolean late) throws ServerArchipelException;

	/**
	 * Read and write the flag list of one item, each given the allowed flags.
	 */
	ArrayList getFlagsList(Transaction tr, long uniqueItemID, ArrayList allowedFlags) throws ServerArchipelException;

	void updateFlagsList(Transaction tr, long uiID, ArrayList scanFlags, ArrayList allowedFlags) throws ServerArchipelException;

	/**
	 * Unlike assignProduct, modifyProduct also takes a note id and an outscan flag.
	 */
	void modifyProduct(Transaction tr, long uiID, long productID, long sizeDefinitionID, long finMethID, long wpID, long colorID, long cdnID, boolean outscan) throws ServerArchipelException;

	void assignProduct(Transaction tr, long uiID, long productID, long sizeDefinitionID, long finMethID, long wpID, long colorID) throws ServerArchipelException;

	/**
	 * Declares plain Exception, wider than its siblings, so callers must catch or rethrow
	 * Exception.
	 */
	ArrayList generateLabel(Transaction tr, long labelPrinterID, long clientID, long productID, long sizeDefinitionID, long finMethID, long washProcessID, long colorID, long cdnID, boolean userSaysToInvoice, String IDCode, int dialogType) throws Exception;

	/**
	 * Takes new product, size and finishing method for a note line, with scanIN and outscan flags,
	 * and returns a ClientDeliveryNoteLine; the next two overloads start from an item id instead.
	 */
	ClientDeliveryNoteLine updateClientDeliveryNoteLineForProductionInfo(Transaction tr, ClientDeliveryNoteLine cdl, Product np, SizeDefinition newSizeDefinition, FinishingMethod newFinishingMethod, boolean scanIN, boolean outscan) throws ServerArchipelException;

	ClientDeliveryNoteLine updateProductionInfoForResidentialItem(Transaction tr, long uniqueResidentialItem_ID, Product np, SizeDefinition newSizeDefinition, FinishingMethod newFinishingMethod) throws ServerArchipelException;

	ClientDeliveryNoteLine updateProductionInfoForResidentialItem(Transaction tr, long uniqueResidentialItem_ID, Product np, SizeDefinition newSizeDefinition, FinishingMethod newFinishingMethod, boolean outscan) throws ServerArchipelException;

	/**
	 * Returns a byte for a path; PwbService hands it back unchanged.
	 */
	byte checkExportPathForLCTSort(String path) throws ServerArchipelException;

	/**
	 * File helpers with no Transaction and no checked exception.
	 */
	boolean hasFiles(File parent);

	void deleteFiles(File parent);

	void exportLCTSort(URIScanInfo uisi, String path, String charset) throws ServerArchipelException;

	void cancelSortDeviceScan(Transaction tr, long uriID) throws ServerArchipelException;

	/**
	 * Two-argument inscan lookup, with no batch, bulk flag or allowed flags.
	 */
	URIScanInfo getURIforINSCAN(Transaction tr, String idCode) throws ServerArchipelException;
}
