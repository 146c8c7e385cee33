/*
 * Turns replacement selections for one customer into work orders. Each ReplacementRenewal is
 * matched to wearer employments, then to their wearer inventories, then to the unique and
 * non-unique garments eligible for replacement. A destination inventory may then be created or
 * topped up, and work order lines are added to a found or new work order per employment. The
 * replace overloads fill in defaults and end in replaceSelectionsOnTransProcess, whose result list
 * holds an error message and, on success, the work orders. Settings are read once in the
 * constructor; createWorkOrder sets appendToExistingWorkOrder, which createWorkOrderLine reads, so
 * a line must follow its work order.
 */
package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantMgr;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * A run overwrites the fields wearerInvList, logFileName, appendToExistingWorkOrder and dialogID,
 * so two runs sharing one instance at the same moment would mix their values.
 */
public class ReplacementRenewalProcedure extends MethodObject {
    /**
     * ProcessLogFile writes this after every message, so log lines end in carriage return plus
     * line feed whatever the server platform is.
     */
    protected static final String NEWLINE = "\r\n";
    /**
     * Message bundle for the session locale, loaded in the constructor; user messages, log lines
     * and header labels are read from it by key.
     */
    ResourceBundle res;
	Session session;
	/**
	 * Looks up work order statuses by type and code; both the approval check and createWorkOrder
	 * take their status objects from here.
	 */
	private DeliveryService deliveryService;
	/**
	 * Supplies the highest priority stock room of a business unit when the central stock module is
	 * off and neither the caller nor the customer names a stock room.
	 */
	private StockRoomService stockRoomService;
	/**
	 * Data access objects for the replacement steps; they are dereferenced without null checks, so
	 * they have to be in place before a run starts.
	 */
	IPDPlant pdPlant;
	IPDCustomer pdCustomer;
	IPDWearerInventory pdWearerInventory;
	IPDWearerInvPrice pdWearerInvPrice;
	IPDWorkOrder pdWorkOrder;
	IPDWorkOrderLine pdWorkOrderLine;
	IPDEmblemTemplate pdEmblemTemplate;
	IPDProductListPerCustomer pdPLPC;
	IPDNonUniqueItem pdNonUniqueItem;
	IPDUniqueItemFlag pdUniqueItemFlag;
	IPDUniqueItem pdUniqueItem;
	IPDWearerEmployment pdWearerEmployment;
	IPDQualityGrade pdQualityGrade;
	IPDWearer pdWearer;
	IPDDialogs pdDialogs;
	IPDProduct pdProduct;
	IPDSizeDefinition pdSizeDefinition;
	IPDProductConversion pdProductConversion;
	IPDProductConversionSize pdProductConversionSize;
	IPDProductConversionLine pdProductConversionLine;
	IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
	IPDFinishingMethod pdFinishingMethod;
	IPDBusinessUnit pdBusinessUnit;
	IPDPlantProductSettings pdPlantProductSettings;
	IPDCustomerInternetOptions pdCustomerInternetOptions;
	private IPDStockRoom pdStockRoom;
	private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;
	private IPDPlantDepartment pdPlantDepartment;
	IPDModification pdModification;
	
	/**
	 * Read from WEARERINVENTPRICE and left false if the lookup fails; it only decides whether
	 * displayHeader prints the flat-rate price row.
	 */
	boolean settingWearerInventPrice;
	
	/**
	 * Filled in the constructor from the EXPORTCHARSET setting; ProcessLogFile.start opens the log
	 * writer with this charset.
	 */
	protected String charsetName ="";
	
	/**
	 * Reset to false and possibly set true by createWorkOrder, then read by createWorkOrderLine
	 * and by the messages after each inventory. When a work order is reused from the run's own
	 * list, no reset happens and the value of the last createWorkOrder call remains.
	 */
	boolean appendToExistingWorkOrder;
	/**
	 * Module PHASEINOUTPLPC; when true, every selection is first checked for a product conversion
	 * that rewrites its destination.
	 */
	private boolean hasProductConvertModule;
	/**
	 * Set at the start of every run to the name of that run's log file, so a caller can find the
	 * log after the run.
	 */
	public String logFileName;
	/**
	 * ID of automatic flag 7, left at -1 when the flag is not configured; both garment queries
	 * exclude garments carrying this flag or flagS.
	 */
	long flagDMI = -1;
	long flagS = -1;
	/**
	 * Starts at 1 and stays there if the setting lookup fails; createWorkOrder compares it with 2
	 * and 3.
	 */
	int replacementWO = 1;
	/**
	 * Set by createWorkOrder from the dialog code; if the lookup throws, the value from an earlier
	 * work order (or 0) is written to the new one.
	 */
	long dialogID;
	
	/**
	 * Destination inventories created or reused during the latest run, without duplicates; null
	 * until the first run, because it is only created in replaceSelectionsOnTransProcess.
	 */
	ArrayList wearerInvList;
	
	/**
	 * Returns the live list, not a copy; the next run replaces it with a new list.
	 */
	public ArrayList getGeneratedWearerInvByReplacement() {
		return wearerInvList;
	}
	
	/**
	 * contains relies on WearerInventory equality, so adding the same destination twice, for
	 * instance for two selections, keeps one entry.
	 */
	public void addGenerateWearerInvByReplacement(WearerInventory wInv) {
		if (!wearerInvList.contains(wInv))
			wearerInvList.add(wInv);
	}

	/**
	 * Constructor
	 */
	public ReplacementRenewalProcedure(Session session) {
		// Every setting and module lookup below has its own try block, so one failing lookup
		// leaves only its own field at the default set here or in the declaration. All lookups
		// read the plant of the session's current business unit.
		this.session = session;
		// ResourceBundle.getBundle throws MissingResourceException if no bundle of this base name
		// can be found for the locale, before any setting is read.
		res = ResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
		try
		{
			// Boolean plant setting; combined with the customer's wearer total price option in
			// displayHeader.
			settingWearerInventPrice = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		// by setting the replacement work order setting you can decide how to process the replacement
		// settings: 1 = append to existing work order (default), 2 = create a new work order, 3 = append to existing work order if work order is not printed, else create a new work order
		try
		{
			// Plant-level integer setting; its values are described just above.
			replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		
		//get the system setting
		int chset = 0;
		try {
			// Charset code of the plant; on failure 0 is kept and handed to
			// ABSUtil.getCharsetForSystemSetting, which maps it to the name the log writer uses.
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
			chset = 0;
		}
		//get the module
		hasProductConvertModule = false;
		try {
			// Module check by plant code; on failure the run behaves as if no product conversions
			// exist.
			hasProductConvertModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PHASEINOUTPLPC");
		}catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module PHASEINOUTPLPC");
			hasProductConvertModule = false;
		}
		//get the charset name
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		//log file name
		logFileName = "";
		//get automatic flags
		try{
			// Return to Stock for Decrease Maximum Inventory
			if (AppServer.getInstance().getAutoFlag(7, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID()) != null)
				flagDMI = AppServer.getInstance().getAutoFlag(7, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID()).getID();
			else
				ExceptionHandlerServer.addToLog("Automatic flag return to stock for decrease max inventory not found !");
			
			// Both automatic flag lookups pass -1 as plant ID when the session has no plant. A
			// flag that is not found leaves its field at -1, and that -1 is what the garment
			// queries then compare against.
			if (AppServer.getInstance().getAutoFlag(12, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID()) != null)
				flagS = AppServer.getInstance().getAutoFlag(12, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID()).getID();
			else
				ExceptionHandlerServer.addToLog("Automatic flag for substitute not found !");
		}
		catch (Exception e) {
			// One try block covers both flags, so an exception while reading the first one also
			// skips the second and leaves flagS at -1.
			ExceptionHandlerServer.handleWithLogOnly(e, "Automatic flag for decrease max inventory, substitute not found !");
		}
		
		try
		{
			// Together with NODELIVERYREASONS this decides whether a WorkOrderLineReplacement row
			// is written for each flagged unique garment.
			hasBatchJob = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		hasModuleNODELIVERYREASONS = false;
		try
		{
			// Changes the argument of the outscan sort batch undo and enables the work order line
			// replacement rows for sorted and flagged garments.
			hasModuleNODELIVERYREASONS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "NODELIVERYREASONS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module NODELIVERYREASONS");
			hasModuleNODELIVERYREASONS = false;
		}
		hasCentralStock = false;
		try
		{
			// With central stock, createWorkOrder takes the default stock room of the product list
			// per customer, the processing stock room is checked against the business unit, and
			// web orders skip automatic approval.
			hasCentralStock = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		}
		catch(Exception ex)
		{
			hasCentralStock = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		hasINTERNALCALC = false;
		try
		{
			// Lets createWorkOrder move a work order to the business unit of the first selected
			// unique garment, keeping the run's unit as internal processing unit.
			hasINTERNALCALC = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		}
		catch(Exception ex)
		{
			hasINTERNALCALC = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		chargeReplacedProduct = false;

		try {
			// When true, replacing into a destination inventory saves the source's old changes per
			// week or old max inventory, depending on the billing method of its product list
			// entry, and marks the source as still to be charged.
			chargeReplacedProduct = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGEREPLACEDPRODUCT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
		}
	}

	/**
	 * 
	 * @param dialogCode 	the dialog from which the involed action was started
	 */
	
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, boolean isExpressOrder, 
			long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException
	{
		// Fills in wearerID -1 (no business unit taken from a wearer), ragAfterReplacement false
		// and no web login name, and keeps the given expected date.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test, 
				customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1, false, null, isExpressOrder, priorityID, workOrderReferenceNumberID, expectedDate);
	}
	
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, long wearerID, boolean isExpressOrder, 
			long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException
	{
		// Takes a wearer but no expected date, so the maximum system date is passed as expected
		// completion date.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test, 
				customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, false, null, isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
	}

	/**
	 * Opens its own transaction, asks for a commit and passes origin 1 with the caller's phased
	 * delivery choice. The requested date becomes the expected completion date only when both
	 * CENTRALSTOCK and EXTENDEDCUSTOMERSERVICE are present; otherwise the maximum system date is
	 * used.
	 */
	public ArrayList replaceSelectionsWithPhasedDelivery(CallbackObject pl, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
			boolean isExpressOrder, boolean allowPhasedDelivery, long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge) throws ServerArchipelException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionManager.getInstance().getTransaction(session);
			boolean hasEXTENDEDCUSTOMERSERVICE = false;
			try {
				// A failed module lookup counts as module absent, which falls back to the maximum
				// system date as expected date.
				hasEXTENDEDCUSTOMERSERVICE = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
			}catch(Exception ex) {
				hasEXTENDEDCUSTOMERSERVICE = false;
			}
			
			boolean hasCENTRALSTOCK = false;
			try {
				hasCENTRALSTOCK = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
			}catch(Exception ex) {
				hasCENTRALSTOCK = false;
			}
			return(replaceSelectionsOnTrans(pl, trans, true, customerID, selections, test, 
					customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
					customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1, false, null, isExpressOrder, 1, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, businessUnit, reasonCodeFreeOfCharge, 
					hasCENTRALSTOCK && hasEXTENDEDCUSTOMERSERVICE? requestedDate : ABSUtil.getABSMaxDate()));
		}	finally
		{
			// Released in finally, so the transaction goes back to the manager even when
			// processing throws.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Opens and releases its own transaction and lets the run commit; the caller gets the work
	 * order list or null, as returned by the unwrapping overload.
	 */
	public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
			boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionManager.getInstance().getTransaction(session);
			return(replaceSelectionsOnTrans(pl, trans, true, customerID, selections, test, 
					customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
					customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, isExpressOrder,  priorityID, workOrderReferenceNumberID, expectedDate));
		}	finally
		{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
	
	/**
	 * Calls the process variant directly, so the web caller receives the raw result list (error
	 * message first, work orders second), not the unwrapped list. It passes origin 1, no phased
	 * delivery, no reference number (-1), the given business unit and the web user ID, which
	 * enables the automatic approval check.
	 */
	public ArrayList replaceSelectionsForWebApp(CallbackObject pl, long customerID, long wearerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
			boolean isExpressOrder, long priorityID, BusinessUnit businessUnit, long webUserID, String webUserLoginName)
					throws ServerArchipelException {
		Transaction trans = null;
		try
		{			
			trans = TransactionManager.getInstance().getTransaction(session);
			return(replaceSelectionsOnTransProcess(pl, trans, true, customerID, selections, test, 
					customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
					customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, false, webUserLoginName, isExpressOrder, 1, false, priorityID, -1, businessUnit, null, webUserID, ABSUtil.getABSMaxDate()));
		}	finally
		{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Like the transaction-owning variant above, but lets the caller ask for a rag scan after
	 * replacement, which turns off the automatic replacement flags on unique garments.
	 */
	public ArrayList replaceSelections(CallbackObject pl, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, long stockroomID, 
			boolean ragAfterReplacement, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException
	{
		Transaction trans = null;
		try
		{
			trans = TransactionManager.getInstance().getTransaction(session);
			return(replaceSelectionsOnTrans(pl, trans, true, customerID, selections, test, 
					customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, 
					customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, -1, ragAfterReplacement, null, isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate()));
		}	finally
		{
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/**
	 * Runs on the given transaction
	 * @param dialogCode 	the dialog from which the actio was made
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException
	{
		// Passes no web login name and uses the maximum system date as expected completion date.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test,
				customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, customerRelated, activateReplacementFlag,
				remark, fromOutscanSortBatch, dialogCode,
				stockroomID, wearerID, ragAfterReplacement, null, isExpressOrder, priorityID, workOrderReferenceNumberID, ABSUtil.getABSMaxDate());
	}

	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
        	String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
        	boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
        	long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, 
        	long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException
	{
		// Adds 1 as the default order origin.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test,
				customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned, customerRelated, activateReplacementFlag,
				remark, fromOutscanSortBatch, dialogCode,
				stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, 1, priorityID, workOrderReferenceNumberID, expectedDate);
	}

	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, 
			long priorityID, long workOrderReferenceNumberID, Date expectedDate) throws ServerArchipelException
	{
		// Phased delivery off and no business unit, so the session's current business unit is used
		// unless a wearer leads to another one.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned,
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, origin,
				false, priorityID, workOrderReferenceNumberID, null, expectedDate);
	}

	
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit, Date expectedDate) throws ServerArchipelException
	{
		// No free-of-charge reason code, so free extra garments stay on the normal line.
		return replaceSelectionsOnTrans(pl, trans, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned,
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, origin,
				allowPhasedDelivery, priorityID, workOrderReferenceNumberID, businessUnit, null, expectedDate);
	}

	
	/**
	 * Unwraps the process result. A one-element list means the run stopped with an error or a work
	 * order line failed, and null is returned; a two-element list yields its work order list. A
	 * test run or an unexpected exception already gives null from the process, and therefore null
	 * here as well.
	 */
	public ArrayList replaceSelectionsOnTrans(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge, Date expectedDate) throws ServerArchipelException
	{
		ArrayList result;
		
		result = replaceSelectionsOnTransProcess(pl, trans, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned,
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, origin,
				allowPhasedDelivery, priorityID, workOrderReferenceNumberID, businessUnit, reasonCodeFreeOfCharge, expectedDate);
		
		if(result != null) {
			if(result.size() == 1) {
				// only error message
				return null;
			} else 	{
			    if(result.size() == 2) {
			    	//work orders list
			    	return (ArrayList)result.get(1);	
			    }
			}
		}
		return null;
		
	}
	
	/**
	 * Variant without a free-of-charge reason code, using the maximum system date as expected
	 * date.
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit) throws ServerArchipelException
	{
		return replaceSelectionsOnTransProcess(pl, trans, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned,
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, origin,
				allowPhasedDelivery, priorityID, workOrderReferenceNumberID, businessUnit, null, ABSUtil.getABSMaxDate());
	}

	/**
	 * No web user (-1), so the automatic approval check for web work orders is skipped.
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge, Date expectedDate) throws ServerArchipelException
	{
		return replaceSelectionsOnTransProcess(pl, trans, bCommitTrans, customerID, selections, test, customerReference, orderedDate, requestedDate, reasonCode, delivery_from, customerOwned,
				customerRelated, activateReplacementFlag, remark, fromOutscanSortBatch, dialogCode, stockroomID, wearerID, ragAfterReplacement, webUserLoginName, isExpressOrder, origin,
				allowPhasedDelivery, priorityID, workOrderReferenceNumberID, businessUnit, reasonCodeFreeOfCharge, -1, expectedDate);
	}

	/**
	 * Runs the whole replacement on the given transaction. Problems at selection, employment or
	 * inventory level go to the listener and the log, the first one becomes the error message, and
	 * processing moves on. A missing automatic flag or a business unit that cannot be determined
	 * ends the run early with a one-element result.
	 */
	public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, Transaction trans, boolean bCommitTrans, long customerID, ArrayList selections, boolean test, 
			String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean customerOwned, 
			boolean customerRelated, int activateReplacementFlag, String remark, boolean fromOutscanSortBatch, String dialogCode, 
			long stockroomID, long wearerID, boolean ragAfterReplacement, String webUserLoginName, boolean isExpressOrder, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, BusinessUnit businessUnit, ReasonCode reasonCodeFreeOfCharge, long webUserID, Date expectedDate) throws ServerArchipelException
	{
		// Stays null without a listener; much of the code below branches on it to write to both
		// listener and log, or to the log alone.
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		// Holds the first problem message of the run; later ones only reach listener and log. It
		// becomes element 0 of the result and stays null when nothing was recorded.
		String errorMessage = null;
		ArrayList workOrders = new ArrayList();
		// Result layout: index 0 is the error message, index 1 is the work order list, and index 1
		// is only added when no line creation failed.
		ArrayList result = new ArrayList(2);
		// Set when creating a work order line throws OutOfServiceException. It is reset for each
		// employment, and its value at the end of the run chooses between rollback and commit.
		boolean woFailedToCreate = false;
		
		if (pl!=null)
		{
			// The label TestRun or FinalRun goes with the dialog code to the logging listener.
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,dialogCode,test?"TestRun":"FinalRun",session,true);
		}
            ProcessLogFile logFile = null;
            // A new list per run, so getGeneratedWearerInvByReplacement reports the destinations
            // of the latest run only.
            wearerInvList = new ArrayList();
            boolean isServicingBU = false;
            try
            {
            	// Built from the ID alone; loadInfo fills in the remaining customer data further
            	// down.
            	Customer customer = new Customer(customerID);
            	//create the log for this process
            	logFile = new ProcessLogFile(res.getString("msg_repl_Replacement_")+customer.getNumber());
            	// Copied into the public field so callers can find this run's log afterwards.
            	logFileName = logFile.fileName;
            	// start must run before any addLine, because it opens the writer that addLine and
            	// end use.
            	logFile.start();
                
            	String message = "";
            	if (proxyPL != null)
            		proxyPL.startProcess();
            	//get the flag to set on
            	Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(trans, 20, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID());
            	// Automatic flag 20 is needed for activation modes 2 and 3. If it is absent, the
            	// run stops with a one-element result before anything is changed.
            	if (flagShowOnRepl==null){
            		//build the message
                    message = res.getString("msg_repl_There_is_not_autoflag_before_replace");
                    if (proxyPL!=null)
                    	proxyPL.setErrorMessage(message);
                    //add to the log
                    logFile.addLine(message);
                    
                    //build the exception
                    if (errorMessage==null)
                        errorMessage = message;
                    
                    result.add(errorMessage);
	            	return result;
            	}
            	
               // For a run started from an outscan sort batch, the first unique ID of the first
               // selection identifies the garment whose sort batch is undone before replacing. The
               // second argument depends on the NODELIVERYREASONS module.
               if (fromOutscanSortBatch) {
                    long id = ((Long)((ReplacementRenewal)selections.get(0)).getUniqueIDs().get(0)).longValue();
                    UniqueItemNonPool uinp = new UniqueItemNonPool();
                    uinp.setID(id);
                    pdUniqueItem.loadInfo(trans,uinp);
                    scanService.undoOutscanSortBatch(trans, uinp.getPrimaryID(), hasModuleNODELIVERYREASONS ? 6 : 0);
                }
            	
            	//load the customer info
            	pdCustomer.loadInfo(trans, customer);
            	
            	// For web runs of an internet-ordering customer, the internet options are loaded
            	// so automatic approval can be checked later; a missing options row is ignored and
            	// the object keeps only its ID.
            	if(webUserID>0 && customer.isInternetOrdering()) {
            		CustomerInternetOptions cio = new CustomerInternetOptions();
            		cio.setID(customer.getID());
            		customer.setCustomerInternetOptions(cio);
            		try {
            			pdCustomerInternetOptions.loadInfo(trans, customer.getCustomerInternetOptions(), false);
            		}catch(NoDataFoundException e) {}
            	}
                
            	//load the quality grades
            	if (customer.getFirstDaysGrade()!=null)
            		pdQualityGrade.loadInfo(trans, customer.getFirstDaysGrade());
            	// Each grade object the customer references is loaded in place; grades that are
            	// not set are skipped.
            	if (customer.getFirstIssueGrade()!=null)
            		pdQualityGrade.loadInfo(trans, customer.getFirstIssueGrade());
            	if (customer.getQualityGrade()!=null)
            		pdQualityGrade.loadInfo(trans, customer.getQualityGrade());

                // get the flag
                Flag flag = AppServer.getInstance().getAutoFlag(trans, 4, session==null || session.getCurrentBusinessUnit()==null || session.getCurrentBusinessUnit().getPlant()== null ?-1: session.getCurrentBusinessUnit().getPlant().getID());
                // Automatic flag 4 is the flag put on replaced garments and non-unique items;
                // without it the run stops the same way as for flag 20.
                if (flag == null)
                {
                        //build the message
                        message = res.getString("msg_repl_There_is_not_autoflag_replace");
                        if (proxyPL!=null)
                        	proxyPL.setErrorMessage(message);
                        //add to the log
                        logFile.addLine(message);
                        
                        //build the exception
                        if (errorMessage==null)
                            errorMessage = message;
                        
                        result.add(errorMessage);
		            	return result;
                }
                
                // business unit to use: the given one or the session's
                BusinessUnit bu = businessUnit != null ? businessUnit : session.getCurrentBusinessUnit();
                //get BU by delegation
                if(wearerID >= 0) {
                	// With a wearer given, the business unit comes from that wearer's first
                	// inventory line and replaces the one passed in. A null result stops the run
                	// with a one-element result; ID -1 falls back to the customer's default unit.
                	bu = pdWearerInventory.getBUOfFirstInventoryLine(trans, wearerID);
                	
                	if(bu == null)  {
                		message = res.getString("msg_BU_NotDetermine") +" : "+wearerID;
                		if (proxyPL!=null) {
                			proxyPL.setErrorMessage(message);
                		}
                		//add to the log
                        logFile.addLine(message);
                        
                        //build the exception
                        if (errorMessage==null)
                            errorMessage = 
                            		res.getString("msg_web_generatewo2")+
                                    res.getString("msg_web_generatewo3");
                        
                        result.add(errorMessage);
                        return result;
                	}
                	
                	if(bu.getID() == -1) {
                		//when there's no delegation
                		bu = customer.getDefaultBU();
                	}
                	
                	// Loads the chosen unit and its plant, which the sequence check and
                	// createWorkOrder read.
                	pdBusinessUnit.loadInfo(trans, bu);
                	pdPlant.load(trans, bu.getPlant());
                	
                	logFile.addLine(res.getString("msg_BU_Determine") + " : "+wearerID + " BU Code " + bu.getCode());
                    //get the replacement settings
                    if(bu.getID() != session.getCurrentBusinessUnit().getID()) {
                        // When the chosen unit is not the session's, REPLACEMENTWORKORDER is read
                        // again, from the session's plant.
                        try
                    	{
                    		replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
                    	}
                    	catch(Exception e)
                    	{
                    		ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    	}
                    }
                }
                
                
                if(!test) {
                	// A final run needs the work order sequence of the chosen unit, named
                	// SEQ_WORKORDER_ plus the unit code; the exception thrown here leaves the loop
                	// through the catch blocks at the end.
                	if(!pdWorkOrder.existsSequence(trans, "SEQ_WORKORDER_"+bu.getCode())) {
    					throw new SequenceNotFound(res.getString("msgWorkOrder"), "");
                	}
                }
                
                // Status WO 05, which is assigned to a work order whose web line exceeds an
                // approval quantity.
                Status statusWaitForApprove = deliveryService.getStatus(trans, "WO", "05");
                
                // get all employments
                Iterator it = selections.iterator();
                
                //set the progress bar nr of items
                if (proxyPL!=null)
                    proxyPL.setNoOfUnitsBar(selections.size());
                
                // The bar gets one unit per selection: the first selection does not increment, and
                // one more increment follows the loop. For 3 selections, increments come before
                // the second and third selections and once after the loop, matching the 3 units
                // set above.
                boolean firstSelection = true;
                
                while (it.hasNext())
                {
                	//increment bar only if we are not saving the first selection
                	if (!firstSelection){
                		if (proxyPL!=null)
	            			proxyPL.incrementBar();
                	}
	                firstSelection = false;
                    ReplacementRenewal replace = (ReplacementRenewal)it.next();

                    // The conversion rewrites the destination fields of the selection object
                    // itself, so the header, the destination lookup and the inventory creation
                    // below all see the converted product.
                    boolean isConvertedProduct = false;
                    //check in src product is otuphazed
                    if (hasProductConvertModule) {
                    	// Change destination product/size and finishing method
                    	isConvertedProduct = setDestinationProductAsConvertedProduct(trans, replace, customerID);
                    }
                    // The selection header is only printed when a listener is present; log-only
                    // runs start directly with the employment rows.
                    if (proxyPL!=null)
                    	displayHeader(customer, replace, proxyPL, logFile, test);
                    // get the employments belonging to this replacement selection
                    ArrayList employments = getAllEmployments(trans, customerID, replace);
                    // No matching employment only produces a warning. The footer and the
                    // per-selection commit sit in the other branch, so they are skipped for this
                    // selection.
                    if (employments==null || employments.size()==0)
                    {
                        message = res.getString("msg_repl_No_Wearer_found_that");
                        if (proxyPL!=null)
                            proxyPL.setWarningMessage(message);
                        logFile.addLine(message);
                        if (errorMessage==null)
                            errorMessage = message;
                    }
                    else
                    {
                    	if (proxyPL!=null)
                    		displayHeaderTable(proxyPL, logFile);
                        Iterator it2 = employments.iterator();
                        //loop for each employment found
                        while (it2.hasNext())
                        {
                        	// Makes sure the wearer row is printed once, before the first error
                        	// row of this employment.
                        	boolean displayWearer = false;
                        	woFailedToCreate = false;
                            WearerEmployment we = (WearerEmployment)it2.next();
                            // Loads the full employment and wearer over the partial data set by
                            // getAllEmployments.
                            pdWearerEmployment.load(trans, we);
                            pdWearer.loadInfo(trans, we.getWearer());
                            // One work order per employment: once set, wo is reused for the
                            // remaining inventories of this employment.
                            WorkOrder wo = null;
                            // get valid wearer inventories for this employment
                            ArrayList inventories = getAllInventories(trans,we.getID(),replace);
                            // An employment without matching inventories is reported, with an
                            // extra note when the wearer's inactive date is today or earlier, and
                            // the loop moves to the next employment.
                            if (inventories==null || inventories.size()==0)
                            {
                            	if (pl!=null)
                            		displayWearerInformation(we, proxyPL, logFile, "-");
                            	else
                            		displayWearerInformation(we, null, logFile, "-");
                            	message = res.getString("msg_repl_No_wearer_inventories") + " " + we.getWearer().getWearerNumber() + " " + res.getString("Employment") + " " + we.getSequenceNumber();
                            	//add warning if the wearer is inactive
                            	if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {

                            		message += res.getString("msg_inactive_Wearer");
                            	}
                            	if (proxyPL!=null)
                            		proxyPL.setWarningMessage(message);
                            	logFile.addLine(message);
                            	if (errorMessage==null)
                            		errorMessage = message;
                            }
                            else
                            {
                            	Iterator it3 = inventories.iterator();
                            	// Set when an inventory holding free-of-charge quantity is
                            	// replaced; a single warning follows after all inventories of the
                            	// employment.
                            	boolean bOldWearerInventoryContainsFOC = false;
                            	// loop for each invetory
                                while (it3.hasNext())
                                {
                                	WearerInventory wi = (WearerInventory)it3.next();
                                	
                                	// Garments of a wearer who is not a pool dummy must be
                                	// personalized; a non-personalized inventory is reported as an
                                	// error and left untouched.
                                	if(!(we.getWearer().isDummyForPool() || wi.isPersonalizedGarment())) {
                                		if (!displayWearer)
                                		{
                                			displayWearerInformation(we, proxyPL, logFile, "-");
                                			displayWearer = true;
                                		}
                                		
                                		if (pl!=null)
                                			displayWearerInventorySource(wi,  0, wi.getMaxInventory(), proxyPL, logFile);
                                		else
                                			displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null, logFile);
                                		message = res.getString("msg_repl_not_personalized");
                                		if (proxyPL!=null)
                                			proxyPL.setErrorMessage(message);
                                		logFile.addLine(message);
                                		if (errorMessage==null)
                                			errorMessage = 
                                				res.getString("msg_web_generatewo7") + " " +
                                				wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + "/" + wi.getFinishingMethod().getCode() + " " +
                                				res.getString("msg_web_generatewo8")+ " " +
                            			res.getString("msg_web_generatewo3");
                                		continue; // to next inventory, no action for this garment
                                	}
                                	
                                    // Checked before this inventory is changed. The result gives a
                                    // warning after processing if a work order is open for the
                                    // same product, size and finishing method and the run did not
                                    // append to an existing one.
                                    boolean existsWorkOrders = existsWorkOrdersInProgress(trans, we.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());

                                	// get other replacement selections belong to this inventory
                                    ArrayList uniques = getAllUniqueGarments(trans,wi,replace);
                                    // Each of the two garment lists can be null when the selection
                                    // lists IDs of the other garment kind only, so both are
                                    // null-checked below.
                                    ArrayList nonUniques = getAllNonUniqueGarments(trans,wi.getID(),replace);
                                    
                                    // Nothing eligible to replace: the source is shown with a
                                    // warning and the loop goes to the next inventory.
                                    if ((uniques==null || uniques.size()==0) && (nonUniques==null || nonUniques.size()==0))
                                    {
                                    	if (!displayWearer)
                                    	{
                                    		displayWearerInformation(we, proxyPL, logFile, "-");
                                			displayWearer = true;
                                    	}
                                    	
                                    	if (pl!=null)
                                   			displayWearerInventorySource(wi,  0, wi.getMaxInventory(), proxyPL, logFile);
                                   		else
                                   			displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null, logFile);
                                    	
                                    	message = res.getString("msg_repl_Wearer") + " " + 
                                    		we.getWearer().getWearerNumber() + 
                                    		res.getString("msg_repl__employment_number") +
                                    		" " + we.getSequenceNumber() + " " +
                                    		res.getString("msg_repl__no_itmes_found_for_replace");
                                    	//add warning if the wearer is inactive
                                    	if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                    		message += res.getString("msg_inactive_Wearer");
                                    	}
                                    	if (proxyPL!=null)
	                                    	proxyPL.setWarningMessage(message);
	                                    logFile.addLine(message);
	                                    if (errorMessage==null)
	                                        errorMessage = 
	                                        	res.getString("msg_repl_Wearer") + " " + 
	                                        	we.getWearer().getWearerNumber() + 
	                            				res.getString("msg_repl__employment_number") +
	                            				" " + we.getSequenceNumber() + " " +
	                                        	res.getString("msg_web_generatewo13");
	                                        continue; // to next inventory, no action for this garment
                                    }

                                    // Number of garments found; for example two unique and one
                                    // non-unique garment give 3.
                                    int replacedQty = (uniques==null?0:uniques.size()) + (nonUniques==null?0:nonUniques.size());
                                    
                                    // If the inventory contains FOC+ lines and this inventory will be replaced, give a warning message
                                    if(wi.getFreeOfChargerQty() > 0 && (replacedQty > 1 || wi.getMaxInventory() == 1)) {
                                    	// Flags the free-of-charge warning when the inventory has
                                    	// free-of-charge quantity and either more than one garment
                                    	// is replaced or its max inventory is 1.
                                    	bOldWearerInventoryContainsFOC = true;
                                    }

                                    //Replace only quantity - new WI replacement case!
                                    if (wearerID == -1 && replace.isReplaceOnlyQty()) {
                                    	//Keep the old quantity as new quantity if this has been found lower
                                    	replacedQty = (wi.getMaxInventory() <= replace.getDestMaxInventory())? wi.getMaxInventory() : replace.getDestMaxInventory();
                                    	//Update also the ReplacementRenewal object for later retrieval!
                                    	replace.setDestMaxInventory(replacedQty);
                                    	// In a replace-only-quantity run without a wearer, the
                                    	// garment count gives way to the smaller of the old max
                                    	// inventory and the requested destination max. Old 4 and
                                    	// requested 6 give 4; old 5 and requested 3 give 3. The
                                    	// selection keeps that figure as destination max and
                                    	// changes per week.
                                    	replace.setDestChangesPerWeek(replacedQty);
                                    }
                                    
                                    // if there are, create a destination wearer inventory if needed
                                    WearerInventory destWi = null;
                                    boolean updatedDestWi = false;
                                    //if products convertion then check if destination wearer inventory is already existing
                                    if (hasProductConvertModule && isConvertedProduct) {
                                    	destWi = getDestinationInventory(trans, we.getID(), replace);
                                    	if (destWi != null) {
                                    		destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
                                    		
                                    		//check for product conversion; if exist, do not change changes per week
                                    		ProductConversion pc = pdProductConversion.getProductConversionForWearerInventory(trans, destWi.getID(), pdSizeDefinition.getSizeStarID(trans), true);
                                    		if (pc == null)
                                    			destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
                                    		
                                    		pdWearerInventory.store(trans, destWi);
                                    		updatedDestWi = true;
                                    	}
                                    	else {
	                                    	//add the replaced quantity to new WI cases
                                    		replace.setDestMaxInventory(replacedQty);
                                    		replace.setDestChangesPerWeek(replacedQty);
                                    	}
                                    }
                                   
                                    // A new destination is built when none was found and the
                                    // destination product or size differs from the source.
                                    // Otherwise the source inventory itself is edited in the else
                                    // branch below.
                                    if((destWi == null) && 
                                    		((replace.getDestProduct()!=null && replace.getDestProduct().getID()!=wi.getProduct().getID()) || 
                                    				(replace.getDestSize()!=null && replace.getDestSize().getID()!=wi.getSizeDefinition().getID())))
                                    {
                                        // Only builds the object; one of the branches below stores
                                        // it.
                                        destWi = createDestinationWearerInventory(trans,wi,we,replace, replacedQty);
                                        
                                        //create destination record - with product conversion check
                                        try
                                        {
                                        	// Looks for an inventory of this employment with the
                                        	// destination product and size.
                                        	WearerInventory wiOld = pdWearerInventory.hasAlreadyWearerInventory(trans,destWi.getProduct().getID(),destWi.getSizeDefinition().getID(), we.getID());
                                        	
                                        	// delete the combination if dateInactive is in past
                                        	// only when it's not replacement only quantity
                                        	if (!replace.isReplaceOnlyQty()) {
	                                        	// Outside replace-only-quantity runs, an old
	                                        	// combination whose inactive date is today or
	                                        	// earlier and that has nothing in circulation is
	                                        	// deleted, so a new one can be created in its place.
	                                        	Date currentDate = new Date(System.currentTimeMillis());
	                                        	if (wiOld != null && wiOld.getDateInactive().compareTo(currentDate) <= 0 && wiOld.getCircInventory() == 0) {
	                                        		pdWearerInventory.deleteWearerInventory(trans, wiOld.getID());
	                                        		wiOld = null;
	                                        	}
                                        	}
                                        	
                                        	//retrieve a powi that correspond to the selected wearer inventory
                                        	DTOPhaseOutWearerInventory dtoPhaseoutWi = null;
                                        	// Stays true unless the phase-in inventory proposed by
                                        	// the conversion already exists on the selection's
                                        	// employment.
                                        	boolean createPhaseInWi = true;
                                        	
                                        	//Check if there is already an existing WearerInventory for this product combination
                                        	if(wiOld == null) {
	                                        	//check if exist product conversion only when no phase in wearer inventory was found for destWi
	                                        	dtoPhaseoutWi = buildPhaseOutWearerInventoryDTO(trans, destWi, replace.getAlternativePhaseInDestSizeID(), 
	                                        			replace.getAlternativePhaseInDestEmblemTemplateID());
	                                        	
	                                        	// if powi is found, then check if wi to be phaseout(wi) is in the lines of employment(we)
	                                        	// if powi is not found then create destWi directly
	                                        	if (dtoPhaseoutWi != null) {
	                                        		long powiPhaseInProdID = dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getID();
	                                        		long powiPhaseInSizeID = dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getID();
	                                        		
	                                        		// Searches the inventories of the selection's
	                                        		// employment, not those of the employment being
	                                        		// processed; a match on product and size gives its
	                                        		// ID to the proposed phase-in inventory.
	                                        		Iterator wiIt = (replace.getWearerEmployment() == null || replace.getWearerEmployment().getWearerInventories() == null) ? new ArrayList().iterator() : replace.getWearerEmployment().getWearerInventories().iterator();
	                                        		while (wiIt.hasNext()) {
	                                        			WearerInventory nextWi = (WearerInventory)wiIt.next();
	                                        			
	                                        			// check for existing wi that is in the line of employment, change the powi.phaseinwi to this
	                                        			if (nextWi.getProduct().getID() == powiPhaseInProdID && nextWi.getSizeDefinition().getID() == powiPhaseInSizeID) {
	                                        				dtoPhaseoutWi.getPhaseInWearerInventory().setID(nextWi.getID());
	                                        				// meaning, phase in wi exists in the lines of employment so there is no need to create new wi
	                                        				createPhaseInWi = false;
			                                				break;
	                                        			}	
	                                        		}
	                                        		
	                                        		// Stores the destination with its phase-out link,
	                                        		// and the phase-in inventory when createPhaseInWi is
	                                        		// true, and returns the new destination ID.
	                                        		destWi.setID(pdWearerInventory.addWearerInventoryWithProductConversion(trans, destWi, dtoPhaseoutWi, createPhaseInWi));
	                                        		// keep the phase in product and size codes on the destination
	                                        		destWi.setPhaseInProductCode(dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getCode());
	                                        		// The phase-in codes let the linking loop below
	                                        		// match source inventories against this destination.
	                                        		destWi.setPhaseInSizeCode(dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getCode());
	                                        	}
	                                        	else {
	                                        		//create the wearerinvetory
	                                        		destWi.setID(pdWearerInventory.create(trans,destWi));
	                                        	}
                                        	}
                                        	else {
                                        		//Combination already exists as irstinventory line for this employment: handles replacement only quantity
                                        		if((ABSUtil.compareSQLDates(wiOld.getDateInactive(), ABSUtil.getABSMaxDate()) == 0)) {
	                                        		// An existing combination that is still open-ended
	                                        		// (inactive on the maximum system date) becomes the
	                                        		// destination and is topped up by the replaced
	                                        		// quantity, e.g. max 2 with 3 replaced gives 5. A
	                                        		// different inactive date raises
	                                        		// UniqueConstrainedException, which is caught below.
	                                        		destWi = wiOld; //Treating the existing wi as the updated destWi!
	                                        		
	                                        		destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
	                                        		destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
	                                        		pdWearerInventory.store(trans, destWi);
	                                        		updatedDestWi = true;
	                                        	}
                                        		else throw new UniqueConstrainedException("",res.getString("msg_repl_uses_already_the"));
                                        	}
                                        	// Adds the destination to the in-memory employment so
                                        	// it is part of that employment's inventory list for
                                        	// the rest of the run.
                                        	we.getWearerInventories().add(destWi);
                                        	
                                        	if (dtoPhaseoutWi != null && createPhaseInWi)
                                        		we.getWearerInventories().add(dtoPhaseoutWi.getPhaseInWearerInventory());
                                        	
                                        	//add the pairwearerinv to the list
                        					if (replace.getWearerEmployment()!=null){
                        						// Links source inventories of the selection's
                        						// employment to the new destination. One whose
                        						// phase-in codes name the destination gets a
                        						// phase-out record if it has none yet. One whose
                        						// phase-in codes name the selection's source product
                        						// and size, and whose product converts to the
                        						// destination product, has its record stored.
                        						if (replace.getWearerEmployment().getWearerInventories()!=null){
                        							Iterator wiIt = replace.getWearerEmployment().getWearerInventories().iterator();
                        							while (wiIt.hasNext()){
                        								WearerInventory nextWi = (WearerInventory)wiIt.next();
                        								// check if not linked yet
                        								// and used by original wi product combination
                        								if (destWi.getProduct().getCode().equals(nextWi.getPhaseInProductCode()) &&
                        										destWi.getSizeDefinition().getCode().equals(nextWi.getPhaseInSizeCode())
                        										){
                        									try
                        									{
                        										// NoDataFoundException means no phase-out record
                        										// exists yet; only then is a new one created.
                        										pdPhaseOutWearerInventory.loadInfo(trans, new PhaseOutWearerInventory(nextWi.getID()));
                        									} catch (NoDataFoundException notfoundEx) {
	                        									//save the pairwearerinvetory
	                        									linkByPhaseOutWearerInventory(trans, customer.getID(), nextWi, destWi, true);
                        									}
                        								}
                        								//or search wi by user's (from add wearerinventory) input (check for conversion for the source product)
                        								if (replace.getProduct().getCode().equals(nextWi.getPhaseInProductCode()) &&
                            										replace.getSize().getCode().equals(nextWi.getPhaseInSizeCode()) &&
                            										// Check product conversion by source product of replacement rule and dest product of Wi(just created)
                            										pdProductConversion.existsProductConversion(trans, customer.getID(), nextWi.getProduct().getID(), destWi.getProduct().getID())
                            										){
                        									//save the pairwearerinvetory
                        									linkByPhaseOutWearerInventory(trans, customer.getID(), nextWi, destWi, false);
                        								}
                        							}
                        						}
                        					}
                        					// keep the generated wearer inventory in the list
                        					addGenerateWearerInvByReplacement(destWi);
                                        } catch (UniqueConstrainedException e)
                                        {
                                       		// The destination combination is already in use:
                                       		// source and proposed destination are shown with an
                                       		// error, and the inventory is skipped without changes.
                                       		if (!displayWearer)
	                                    	{
	                                    		displayWearerInformation(we, proxyPL, logFile, "-");
	                                			displayWearer = true;
	                                    	}
	                                    	
                                       		if (pl!=null)
                                       		{
                                       			displayWearerInventorySource(wi, 0, wi.getMaxInventory(), proxyPL, logFile);
                                       			displayWearerInventoryDest(destWi, 0, proxyPL, logFile);
                                       		}
                                       		else
                                       		{
                                       			displayWearerInventorySource(wi, 0, wi.getMaxInventory(), null, logFile);
                                       			displayWearerInventoryDest(destWi, 0, null, logFile);
                                       		}
                                       		message = res.getString("msg_repl_Wearer")+" "+
                                                we.getWearer().getWearerNumber()+" " + 
                                                res.getString("msg_repl_uses_already_the");
                                       		if (proxyPL!=null)
                                       			proxyPL.setErrorMessage(message);
                                       		logFile.addLine(message);
                                       		if (errorMessage==null)
                                       			errorMessage = message;
                                            continue; // to next inventory, no action for this garment
                                        }
                                    }
                                    else
                                    {
		                                
                                    	// Else, update/set only the source or the dest. inventory
                                    	
                                    	// if an emblem template was entered in destination only
                                        // we set this on the wearer inventory
                                        if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()>0)
                                        {
                                            //set the emblem template
                                            wi.setEmblemTemplate(replace.getDestEmblemTemplate());
                                        }
                                        //if value is -1, this means the user wants to empty the emblem template
                                        if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()<0)
                                        {
                                            //set the emblem template
                                            wi.setEmblemTemplate(null);
                                        }                                       
                                        
                                        //modifications
                                        ArrayList modifications = new ArrayList();
                                        // Three modification slots with sequence numbers 1 to 3.
                                        // ID -2 leaves the slot out. ID -1 copies the source's
                                        // modification for that slot when it is valid for the
                                        // source product. Any other ID becomes a new modification
                                        // marked for insert. The list then replaces the source's
                                        // modifications.
                                        for (int j=0;j<3;j++)
                                        {
                                            if (replace.getDestModification(j).getID()!=-2L)
                                            {
                                                // if modification is the same as to be replaced,
                                                // then find modification for this seq and product
                                                if (replace.getDestModification(j).getID()==-1L)
                                                {
                                                    WearerInventoryModification wim = getModification(trans,wi.getID(),wi.getProduct().getID(),(short)(j+1));
                                                    if (wim!=null)
                                                        modifications.add(wim);
                                                }
                                                else
                                                {
                                                    WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                                                    wim.setSequenceNumber((short)(j+1));
                                                    wim.setDbFlag('I');
                                                    modifications.add(wim);
                                                }
                                            }
                                        }
                                        wi.setAllModifications(modifications);
                                    }
                                    // The order is capped at the source's max inventory when that
                                    // is positive, e.g. 3 replaced against max 2 orders 2; a max
                                    // of 0 leaves it uncapped.
                                    int orderedQty = replacedQty;
                                    // Max inventory before any change, kept for the display rows
                                    // and for the returnable count further down.
                                    int maxInventory = wi.getMaxInventory();
                                    // do not order more than the max inventory of the old wearer inventory
                                    if (orderedQty > wi.getMaxInventory() && wi.getMaxInventory() > 0)
                                        orderedQty = wi.getMaxInventory();
                                    
                                    // With a destination, the source loses the replaced quantity,
                                    // floored at 0 and set to 0 outright when difCircMethod is 1.
                                    // The order is the replaced quantity when difCircMethod is 2
                                    // or the destination was topped up; otherwise it is the new
                                    // destination's max. Example: source 5, replaced 2, new
                                    // destination max 4, method 0: source becomes 3 and 4 are
                                    // ordered.
                                    if(destWi != null) {
                                    	//Destination WearerInventory
                                    	ProductListPerCustomer wiPLPC = pdPLPC.getFirstActiveProductListPerCustomer(trans, customerID, wi.getProduct().getID(), -1, wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), null);
                                    	
                                    	// Uses the source's product list entry for its product,
                                    	// size and finishing method. Billing method 1 with changes
                                    	// counting saves the old changes per week; billing method
                                    	// 3 with inventory billing type 2 saves the old max
                                    	// inventory. Either case marks the source as still to be
                                    	// charged.
                                    	if(chargeReplacedProduct) {
                                    		//Check whether the item should be charged
                                    		if (wiPLPC.getBillingMethod() == 1 && wiPLPC.isChangesPerWeek()) {
                                    			//Pieces + Count changes - Changes per Week
                                    			wi.setOldChangesPerWeek(wi.getChangesPerWeek());
                                    			wi.setReplStillToBeCharged("Y");
                                    			
                                    		} else if (wiPLPC.getBillingMethod() == 3 && wiPLPC.getInventoryBillingType() == 2) {
                                    			//Inventory Billing per piece/day - Max Inventory
                                    			wi.setOldMaxInventory(wi.getMaxInventory());
                                    			wi.setReplStillToBeCharged("Y");
                                    			
                                    		}
                                    	}
                                    	
                                    	//Update old WearerInventory
                                    	wi.setMaxInventory(wi.getMaxInventory() - replacedQty);
                                    	
                                    	// prevent negative quantity
                                    	if (wi.getMaxInventory() < 0 || difCircMethod == 1)
                                    		wi.setMaxInventory(0);
                                    	
                                    	// use the replaced quantity
                                    	if(difCircMethod == 2)
                                    		orderedQty = replacedQty;
                                    	else
                                    		// keep destination wearer inventory max inventory as work order quantity
                                    		orderedQty = updatedDestWi? replacedQty : destWi.getMaxInventory();
                                    }
                                    else if (difCircMethod == 2) {
                                    	// Without a destination and with method 2, a circulating
                                    	// inventory above max is ordered, otherwise the replaced
                                    	// count. Circ 6 with max 4 orders 6; circ 3 with max 4 and
                                    	// 2 replaced orders 2. Method 1 orders the max inventory.
                                    	if (wi.getCircInventory() > wi.getMaxInventory())
                                    		// Keep Circ Inventory as work order quantity
                                    		orderedQty = wi.getCircInventory();
                                    	else
                                    		// Ask replaced quantity
                                    		orderedQty = replacedQty;
                                    }
                                    else if (difCircMethod == 1)
                                    	orderedQty = wi.getMaxInventory();
                                    
                                    // Lookup order: the work order already held for this
                                    // employment, then one made earlier in this run for the same
                                    // employment, then createWorkOrder, which may append to an
                                    // existing work order in the database.
                                    if(wo == null) {
                                        // if we created this work order already in this process, append to this one
	                                    wo = isWorkOrderCreatedBefore(workOrders, we);
	                                    if (wo==null)
	                                    {
	                                	    // create the work order if not already created
	                                        try
	                                        {
	                                            // Uses the free-of-charge reason code when no normal
	                                            // one was given, and orders for the destination
	                                            // inventory when there is one, else for the source.
	                                            wo = createWorkOrder(trans,customer,wi,customerReference,
	                                            		orderedDate, requestedDate, (reasonCode!=null?reasonCode:reasonCodeFreeOfCharge), 
	                                            		delivery_from, customerOwned, customerRelated, 
	                                                test, remark, replace, activateReplacementFlag, dialogCode, stockroomID, bu, webUserLoginName, isExpressOrder, destWi == null? wi : destWi, origin, allowPhasedDelivery, priorityID, workOrderReferenceNumberID, webUserID, expectedDate);
	                                            workOrders.add(wo);
	                                        }
	                                        catch (Exception e)
	                                        {
		                                        //display the wearer, source, dest info
		                                        displayWearerInformation(we, proxyPL, logFile, "-");
		                                        displayWearer = true;
		                                        displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
		                                        displayWearerInventoryDest(destWi==null?wi:destWi, orderedQty, proxyPL, logFile);
		                                        message = res.getString("msg_repl_Failed_to_create_wo")+" "+e.getMessage();
		                                        if (proxyPL!=null)
		                                            proxyPL.setErrorMessage(message);
		                                        logFile.addLine(message);
		                                        if (errorMessage==null)
		                                            errorMessage = message;
	                                            // A failed work order removes the destination
	                                            // inventory in a final run before moving on; the
	                                            // source is not stored for this garment.
	                                            if (destWi!=null && !test)
	                                            {
	                                                pdWearerInventory.remove(trans, destWi.getID());
	                                            }
	                                            continue; // to next inventory, no action for this garment
	                                        }
	                                    }
                                    }

                                    WorkOrderLine wol = null;
                                    WorkOrderLine wolFreeOfCharge = null;
                                    UniqueItemFlag uif;
                                    int freeOrderedQty = 0;
                                    // create the work order lines
                                    try
                                    {
                                        // free extra garments go to a separate free of charge line
                                        if ((uniques!=null)&&(reasonCodeFreeOfCharge!=null)) {
                                        	// With a free-of-charge reason code, each free extra
                                        	// unique garment moves one unit from the normal order
                                        	// to the free line, e.g. 3 ordered with one free extra
                                        	// garment gives lines of 2 and 1. Non-unique garments
                                        	// stay on the normal line.
                                        	Iterator it4 = uniques.iterator();
                                        	while (it4.hasNext() ){
                                        		UniqueItemNonPool uinp = (UniqueItemNonPool)it4.next();
                                        		if (uinp.isFreeExtraGarment()){
                                        			freeOrderedQty++;
                                        			orderedQty--;
                                        		}
                                        	}
                                        }
                                        if (orderedQty>0){
                                        	// An OutOfServiceException does not skip the garment;
                                        	// it marks the run failed, which leads to a rollback
                                        	// if the mark is still set at the end.
                                        	try {
	                                        	wol = createWorkOrderLine(trans,customer,we,wo,destWi==null?wi:destWi,orderedQty, reasonCode, test, replace.isReplaceOnlyQty(), replace.getReplaceOption(), wi.getID());
	                                        }catch(OutOfServiceException ex) {
	                                        	woFailedToCreate = true;
	                                        	if (proxyPL!=null)
	                                        		proxyPL.setErrorMessage(ex.getMessage());
	                                        }
                                        }
                                        if (freeOrderedQty>0){
                                        	try {
	                                        	wolFreeOfCharge = createWorkOrderLine(trans,customer,we,wo,destWi==null?wi:destWi,freeOrderedQty, reasonCodeFreeOfCharge, test, replace.isReplaceOnlyQty(), replace.getReplaceOption(), wi.getID());
                                        	}catch(OutOfServiceException ex) {
	                                        	woFailedToCreate = true;
	                                        	if (proxyPL!=null)
	                                        		proxyPL.setErrorMessage(ex.getMessage());
                                        	}
                                        }
                                        
                                     // check if processing stockroom is linked to businessunit of work order
                                        if(hasCentralStock && wo.getProcessingStockRoom() != null) {
                                        	// Only reports: the work order keeps a processing
                                        	// stock room that does not serve its business unit,
                                        	// and processing goes on.
                                        	isServicingBU = pdStockRoom.isBUServicingStockroom(trans, wo.getProcessingStockRoom().getID(), wo.getBusinessUnit().getID());
                                        	if(!isServicingBU) {
                                        		//build the message
                                                message = res.getString("msg_repl_Processing_stockroom")+" "+wo.getProcessingStockRoom().getCode()+" "+res.getString("msg_repl_does_not_service_BU");
                                                if (proxyPL!=null)
                                                	proxyPL.setErrorMessage(message);
                                                //build the error message
                                                if (errorMessage==null)
                                                    errorMessage = message+res.getString("msg_web_generatewo3");
                                                //add to the log
                                                logFile.addLine(message);
                                        	}
                                        }
                                        // A reused or new work order may have no line list yet.
                                        if(wo.getAllWorkOrderLines()==null)
                                        	wo.setAllWorkOrderLines(new ArrayList());
                                        if (wol!=null){
                                        	// check for automatic approval of web work orders
                                        	if (webUserID>0 && !hasCentralStock && 
                                        			customer.getCustomerInternetOptions()!=null &&
                                        			customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder()==1){

                                        		// Approval check for web orders with automatic
                                        		// approval. Plant product settings apply when their
                                        		// minimum is above 0; otherwise the product's
                                        		// minimum applies. Plant minimum 10 with 12 ordered
                                        		// sets the waiting status; plant 0, product 5 and 3
                                        		// ordered keeps the status.
                                        		PlantProductSettings pps = new PlantProductSettings();
                                        		pps.setProduct(wi.getProduct());
                                        		pps.setPlant(session.getCurrentBusinessUnit().getPlant());
                                        		try
                                        		{
                                        			// Without a settings row, the object built above is
                                        			// used as it is.
                                        			pdPlantProductSettings.load(trans, pps);
                                        		}catch (NoDataFoundException e){
                                        			// nothing
                                        		}

                                        		if ((pps.getMinApprovalQty()>0 && wol.getQuantityOrdered()>pps.getMinApprovalQty()) ||	// check of plant product settings
                                        				(pps.getMinApprovalQty()==0 && wol.getProduct().getMinApprovalQty()>0 && wol.getQuantityOrdered()>wol.getProduct().getMinApprovalQty())){ // check product
                                        			wo.setStatus(statusWaitForApprove);
                                        			pdWorkOrder.updateWorkOrderStatus(trans, wo);
                                        		}
                                        	}
                                            
                                            wo.getAllWorkOrderLines().add(wol);
                                        }
                                        if (wolFreeOfCharge!=null){
                                            wo.getAllWorkOrderLines().add(wolFreeOfCharge);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    	
                                    	// Any other failure while handling the lines is reported
                                    	// with the work order number (blank in a test run) and
                                    	// skips the garment; in a final run the destination
                                    	// inventory is removed.
                                    	if (proxyPL==null)
                                    		ExceptionHandlerServer.addToLog(e.getMessage());
                                    	else
                                    		ExceptionHandlerServer.handleWithLogOnly(e, "");
                                        //display the wearer, source, dest info
                                        displayWearerInformation(we, proxyPL, logFile, test?"":wo.getWorkOrderNumber()+"");
                                        displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                                        displayWearerInventoryDest(destWi==null?wi:destWi, orderedQty, proxyPL, logFile);
                                        message = res.getString("msg_repl_Failed_to_create_wol")+" "+e.getMessage();
                                        if (proxyPL!=null)
                                            proxyPL.setErrorMessage(message);
                                        logFile.addLine(message);
                                        if (errorMessage==null)
                                            errorMessage = message;
                                        if (destWi!=null && !test)
                                        {
                                            pdWearerInventory.remove(trans, destWi.getID());
                                        }
                                        continue; // to next inventory, no action for this garment
                                    }
                                    // now already created the wol, can change tobeReturned quantity
                                    int noItems = 0;
                                    // Garments that may be returned now: the source max before the
                                    // change minus the destination max when that is smaller, e.g.
                                    // 5 and 3 give 2. The count drops for each unique flag
                                    // activated today and for each non-unique garment given
                                    // today's start date.
                                    if (destWi!=null && (destWi.getMaxInventory() < maxInventory))
                                        noItems = maxInventory-destWi.getMaxInventory();
                                    // For a sorted garment with NODELIVERYREASONS, the first
                                    // unique garment of the first selection is linked to the
                                    // normal line of this inventory.
                                    if(fromOutscanSortBatch && hasModuleNODELIVERYREASONS) { 
                                        long id = ((Long)((ReplacementRenewal)selections.get(0)).getUniqueIDs().get(0)).longValue();
                                        UniqueItemNonPool uinp = new UniqueItemNonPool(id);
                                        WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                                        wolr.setWorkOrderLine(wol);
                                        wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                                        wolr.setReplacementUniqueitemLink(null);
                                        pdWorkOrderLineReplacement.create(trans, wolr);
                                    }
                                    // for each unique check auto flag and add flag to it if defined (no flag on replace only quantity. i.e. replace oldest)
                                    // if ragAfterReplacement is set, a rag scan will happen (no automatic flag or rag return anymore)
                                    if (!ragAfterReplacement && (!replace.isReplaceOnlyQty() || replace.getReplaceOption() != 1) && uniques!=null)
                                    {
                                    	
                                    	// In replace-only-quantity runs, flagging stops after as
                                    	// many garments as the destination max, or the selection's
                                    	// destination max when there is no destination. Unique
                                    	// garments arrive sorted by replace option, so option 2
                                    	// with a destination max of 2 flags the two with the most
                                    	// circulation days.
                                    	Iterator it5 = uniques.iterator();
                                    	for ( int index = 1; it5.hasNext() &&
                                    			(!replace.isReplaceOnlyQty() || (destWi != null && index <= destWi.getMaxInventory()) || (destWi == null && index <= replace.getDestMaxInventory()));
                                    			index++ )
                                    	{
                                    		UniqueItemNonPool uinp = (UniqueItemNonPool)it5.next();
                                    		// Upsert marker: 'U' when the garment already carries
                                    		// the flag, else 'I'.
                                    		uif = new UniqueItemFlag(flag.getID());
                                    		if(pdUniqueItemFlag.existsFlagForUniqueItem(trans,flag.getID(),uinp.getID()))
                                    			uif.setDbFlag('U');
                                    		else uif.setDbFlag('I');
                                    		
                                    		// Activation 1 starts the flag today; any other value
                                    		// sets the maximum system date.
                                    		if (activateReplacementFlag == 1)
                                    		{
                                    			uif.setStartDate(new Date(System.currentTimeMillis()));
                                    			noItems--;
                                    		}
                                    		else
                                    		{
                                    			uif.setStartDate(ABSUtil.getABSMaxDate());
                                    		}
                                    		String descr = "";
                                    		// Free text: resource prefix, work order number,
                                    		// reason code with its description in the user's
                                    		// language, and the work order entry date. Free extra
                                    		// garments cite the free-of-charge reason instead.
                                    		if(uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null){
                                    			if (reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage())!=null)
                                    				descr = reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()).getDescription();
                                    			uif.setFreeText(
                                        				res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">"
                                                        +  "," + "<" + reasonCodeFreeOfCharge.getCode() + " " + descr + ">" + " "
                                                        + ABSUtil.getABSDateFormatted(session.getLocale(),wo.getEntryDate()));
                                    		}
                                    		else {
	                                    		if (reasonCode.getDescription(session.getCurrentLanguage())!=null)
	                                    			descr = reasonCode.getDescription(session.getCurrentLanguage()).getDescription();
	                                    		uif.setFreeText(
	                                    				res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">"
	                                                        +  "," + "<" + reasonCode.getCode() + " " + descr + ">" + " "
	                                                        + ABSUtil.getABSDateFormatted(session.getLocale(),wo.getEntryDate()));
                                    		}

                                            // Free text is cut to 80 characters.
                                            if (uif.getFreeText().length()>80)
                                        		uif.setFreeText(uif.getFreeText().substring(0,80));

                                            ArrayList allflags = new ArrayList();
                                            allflags.add(uif);

                                            if (!test)
                                    		{
                                    			// Activation 2 or 3 also adds automatic flag 20,
                                    			// started today and stamped with user and time, next
                                    			// to the replacement flag.
                                    			if(activateReplacementFlag == 2 || activateReplacementFlag == 3)
                                    			{
                                    				UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagShowOnRepl.getID());
                                    				uniqueItemFlag.setCode(flagShowOnRepl.getCode());
                                    				uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
                                    				uniqueItemFlag.setStartDate(new Date(System.currentTimeMillis()));
                                    				uniqueItemFlag.setSystemUserID(session.getSysUserProfile().getID());
                                    				uniqueItemFlag.setTimestamp(new Timestamp(System.currentTimeMillis()));
                                    				uniqueItemFlag.setUniqueItemID(uinp.getID());
                                    				if(pdUniqueItemFlag.existsFlagForUniqueItem(trans,flagShowOnRepl.getID(),uinp.getID()))
                                    					uniqueItemFlag.setDbFlag('U');
                                    				else uniqueItemFlag.setDbFlag('I');

                                    				if(uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null){
                                    					uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">"
                                            					+  "," + "<" + reasonCodeFreeOfCharge.getCode() + " " + descr + ">" + " "
                                            					+ ABSUtil.getABSDateFormatted(session.getLocale(),wo.getEntryDate()));
                                    				}
                                    				else {
                                    					uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">"
                                            					+  "," + "<" + reasonCode.getCode() + " " + descr + ">" + " "
                                            					+ ABSUtil.getABSDateFormatted(session.getLocale(),wo.getEntryDate()));
                                    				}

                                    				if (uniqueItemFlag.getFreeText().length() > 80)
                                    					uniqueItemFlag.setFreeText(uniqueItemFlag.getFreeText().substring(0, 80));
                                    				allflags.add(uniqueItemFlag);
                                    			}

                                    			// Both flags of the garment are written in one call.
                                    			pdUniqueItemFlag.storeAll(trans,uinp.getID(),allflags);

                                    			// Ties the garment to its line through
                                    			// REPLACEMENTWORKORDERLINE_ID. The garment queries
                                    			// exclude linked garments, so a later run does not
                                    			// pick this one again. The work order's timestamp
                                    			// and user are refreshed after the update.
                                    			if (reasonCodeFreeOfCharge!=null && uinp.isFreeExtraGarment() && wolFreeOfCharge!=null){
                                    				pdUniqueItemFlag.updateColumn(
                                        					trans,
                                        					"UNIQUEITEMNONPOOL",
                                        					"UNIQUEITEM_ID",
                                        					uinp.getID(),
                                        					"REPLACEMENTWORKORDERLINE_ID",wolFreeOfCharge.getID(),2);
                                    				wolFreeOfCharge.getWorkOrder().setTimestamp(pdUniqueItem.updateReplacementWoForUI(
                                            				trans,
                                            				wolFreeOfCharge.getWorkOrder().getID(),
                                                            uinp.getID()));
                                    				wolFreeOfCharge.getWorkOrder().setSystemUserID(((Long)trans.getSysUserID()).longValue());
                                    			}
                                    			else if (wol != null) {
                                    				pdUniqueItemFlag.updateColumn(
                                        					trans,
                                        					"UNIQUEITEMNONPOOL",
                                        					"UNIQUEITEM_ID",
                                        					uinp.getID(),
                                        					"REPLACEMENTWORKORDERLINE_ID",wol.getID(),2);
                                    				wol.getWorkOrder().setTimestamp(pdUniqueItem.updateReplacementWoForUI(
                                            				trans,
                                            				wol.getWorkOrder().getID(),
                                                            uinp.getID()));
                                    				wol.getWorkOrder().setSystemUserID(((Long) trans.getSysUserID()).longValue());
                                    			}

                                                // With the batch job and NODELIVERYREASONS modules,
                                                // each flagged garment gets a replacement row on the
                                                // line it was ordered on; a failed insert is
                                                // ignored.
                                                if(hasBatchJob && hasModuleNODELIVERYREASONS) {
                                                	WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                                                    if(reasonCodeFreeOfCharge != null && uinp.isFreeExtraGarment() && wolFreeOfCharge != null){
                                                        wolr.setWorkOrderLine(wolFreeOfCharge);
                                                    }
                                                    else if (wol != null){
                                                    	wolr.setWorkOrderLine(wol);
                                                    }
                                                    wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                                                    wolr.setReplacementUniqueitemLink(null);
                                                    try {
                                                    	pdWorkOrderLineReplacement.create(trans, wolr);                                                        
                                                    } catch(ServerArchipelException e) {
	                                           			// ignored when the line replacement cannot be created
                                                    }
                                                }
                                    		}
                                    	}
                                    }

                                    // for each non Unique check auto flag and add flag to it if defined
                                    if (nonUniques!=null)
                                    {
                                        // Every non-unique garment gets the replacement flag and
                                        // the normal line. Its start date is today under
                                        // activation 1 or while the returnable count is positive,
                                        // else the maximum date. With 2 returnable, activation 2
                                        // and three garments, the first two start today and the
                                        // third on the maximum date.
                                        Iterator it5 = nonUniques.iterator();
                                        while (it5.hasNext())
                                        {
                                            NonUniqueItem nui = (NonUniqueItem)it5.next();
                                            nui.setFlag(flag);
                                            if (activateReplacementFlag == 1 || noItems > 0)
                                            {
                                            	nui.setFlagStartDate(new Date(System.currentTimeMillis()));
                                            	noItems--;
                                            }
                                            else
                                    		{
                                    			nui.setFlagStartDate(ABSUtil.getABSMaxDate());
                                    		}
                                            nui.setReplacementWorkOrderLine(wol);
                                            // Non-unique items are only written in a final run.
                                            if (!test)
                                            {
                                                pdNonUniqueItem.store(trans, nui);
                                            }
                                        }
                                    }
                                    // no destination wearer inventory, so we can set/change prices on the source
                                    if (destWi==null)
                                    {
                                    	// Prices change on the source only when there is no
                                    	// destination. An empty-price request marks all current
                                    	// prices for deletion; a given price is inserted as the
                                    	// new default.
                                    	if (replace.getDestPrice()==null && replace.isNullPrice())
                                    	{
                                    		ArrayList prices = pdWearerInvPrice.loadAll(trans, wi.getID());
                                    		if (prices!=null)
                                    		{
                                    			Iterator it4 = prices.iterator();
                                    			while (it4.hasNext())
                                    			{
                                    				WearerInvPrice wip = (WearerInvPrice)it4.next();
                                    				wip.setDbFlag('D');
                                    			}
                                    		}
                                    		wi.setDefaultPrices(prices);
                                    	}
                                    	else if (replace.getDestPrice()!=null)
                                        {
                                          WearerInvPrice wip = replace.getDestPrice();
                                          wip.setDbFlag('I');
                                          ArrayList prices  = new ArrayList();
                                          prices.add(wip);
                                          wi.setDefaultPrices(prices);
                                        }
                                    }

                                    // Under activation 1, the to-be-returned quantity grows by the
                                    // replaced count, e.g. 1 plus 2 gives 3; the source is stored
                                    // in final runs only.
                                    if (!test)
                                    {
                                    	if (activateReplacementFlag == 1)
                                    		wi.setQtyToBeReturnedReplacement(wi.getQtyToBeReturnedReplacement()+replacedQty);
                                    	
                                        pdWearerInventory.store(trans, wi);
                                    }
                                    // The wearer row is skipped when a line failed out of service;
                                    // the source row shows the max inventory after the change.
                                    if (!woFailedToCreate)
	                                    //display the wearer, source, dest info
	                                    displayWearerInformation(we, proxyPL, logFile, test?"":wo.getWorkOrderNumber()+"");
                                    displayWearerInventorySource(wi, replacedQty, wi.getMaxInventory(), proxyPL, logFile);
                                    displayWearerInventoryDest(destWi==null?wi:destWi, orderedQty, proxyPL, logFile);
                                    // Checks the modifications of the normal line, or of the free
                                    // line when there is no normal one.
                                    checkInactiveModifications(trans,proxyPL,logFile,wol != null? wol : wolFreeOfCharge,wo.getNeededDate());
                                    // Warns about an open work order for the same garment when
                                    // this inventory did not go onto an existing work order.
                                    if (existsWorkOrders && !appendToExistingWorkOrder){
                                    	message = res.getString("msg_repl_workorders_in_progress");
                                    	if (proxyPL!=null)
                                    		proxyPL.setWarningMessage(message);
                                    	logFile.addLine(message);
                                    	if (errorMessage==null)
                                            errorMessage = 
                            					res.getString("msg_web_generatewo14");
                                    }
                                    if (appendToExistingWorkOrder){
                                    	message = res.getString("msg_repl_appendToWo")+" "+wo.getWorkOrderNumber();
                                    	if (proxyPL!=null)
                                    		proxyPL.setWarningMessage(message);
                                    	logFile.addLine(message);
                                    }
                                }
                                // The free-of-charge warning appears once per employment and only
                                // in the listener.
                                if (bOldWearerInventoryContainsFOC && proxyPL!=null)
                                {
                                	proxyPL.setWarningMessage(res.getString("msgWearerInventoryContainsFOC"));
                                }
                            }
                        }
                        // With a listener, the selection ends with the footer. Without one, a
                        // final run commits here after each selection when asked to commit and no
                        // line failed, so a later rollback covers only work after that commit.
                        if (proxyPL!=null) {
                        	displayFooterTable(proxyPL, logFile);
                        }
                        else {
                        	if (!test && bCommitTrans && woFailedToCreate == false){
		                         trans.commit();
                        	}
                        }
                    }
                    
                }
                // now remove all the empty workOrders for when I have not created a workOrderLine
                if (proxyPL!=null)
                	proxyPL.incrementBar();
                
                // Work orders created in this run that received no line are removed; the loop
                // condition skips this in test runs.
                it = workOrders.iterator();
                while (it.hasNext() && !test)
                {
                	WorkOrder wo = (WorkOrder)it.next();
                    if (wo.isCreateForReplacementNow() && (wo.getAllWorkOrderLines()==null || wo.getAllWorkOrderLines().size()==0))
                    {
                    	pdWorkOrder.remove(trans, wo.getID());
                        it.remove();
                    }
                }
                
                // A test run stops here without commit or rollback and returns null.
                if (test == true)
                	return null;
                
                // A failed line rolls back; otherwise the transaction is committed when the caller
                // asked for it.
                if(woFailedToCreate) {
                	trans.rollback();
                }
                else {
		            if (bCommitTrans) {
		            	trans.commit();
		            }
                }
            	
                // The error message goes in even when null, so a completed run gives a two-element
                // list and a failed one a one-element list.
                result.add(errorMessage);
                if(!woFailedToCreate)
                	result.add(workOrders);
                return result;
            }
            catch (RuntimeException e) {
            	// Runtime exceptions pass through unchanged, and finally still closes the log and
            	// ends the listener process.
            	throw e;
            }
            catch (Exception e)
            {
                // Other exceptions are reported to the listener and the log, passed to the
                // handler, and the run returns null.
                if (proxyPL!=null)
                	proxyPL.setMessage(res.getString("msg_repl_unexpected_exception")+" "+e.getMessage());
                logFile.addLine(res.getString("msg_repl_unexpected_exception")+" "+e.getMessage());
            	ExceptionHandlerServer.handle(e);
            	return null;
            }
            finally
            {
            	// Closes the log and ends the listener process on every exit path.
            	if (logFile != null) logFile.end();
            	if (proxyPL!=null)
            		proxyPL.endProcess(session);
            }
	}
		
	/**
	 * Proposes a phase-in inventory for a new destination from the customer's product conversion
	 * for its product. The size comes from the alternative ID, else from the conversion's size
	 * mapping, else -1. The finishing method comes from the conversion line's destination entry,
	 * else -1. The copy starts with zero quantities, is active from the conversion start, and
	 * takes the alternative, conversion or no emblem template. Without a conversion the result is
	 * null.
	 */
	private DTOPhaseOutWearerInventory buildPhaseOutWearerInventoryDTO(Transaction trans, WearerInventory phaseOutWi, long alternativeSizeID, long alternativeEmblemTemplateID) throws ServerArchipelException {
		// Expects the inventory to carry employment, wearer and customer; exceptions raised here
		// go to the handler in the catch below.
		long custID = phaseOutWi.getWearerEmployment().getWearer().getCustomer().getID();
		long prodID = phaseOutWi.getProduct().getID();
		long sizeID = phaseOutWi.getSizeDefinition().getID();
		long finMethID = phaseOutWi.getFinishingMethod().getID();
		
		DTOProductConversion dtoProdConv = null;
		ProductConversionSize pcSize = null;
		long destSizeID = -1;
		long destFmID = -1;
		EmblemTemplate destEmblemTemplate = null;
		DTOPhaseOutWearerInventory dtoPhaseOutWi = null;
		try {
			dtoProdConv = pdProductConversion.getProductConversionDTO(trans, custID, prodID, true, -1);
			if (dtoProdConv != null) {
				pcSize = pdProductConversionSize.getProductConversionSize(trans, dtoProdConv.getID(), sizeID);
				// An alternative size from the selection wins over the conversion's size mapping.
				if(alternativeSizeID != -1) {
					destSizeID = alternativeSizeID;
				}
				else if(pcSize != null) {
					destSizeID = pcSize.getDestinationSizeDefinition() != null ? pcSize.getDestinationSizeDefinition().getID() : -1;
				}
			
				// The destination finishing method comes from the conversion line of the source's
				// product list entry.
				ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(trans, null, custID, prodID, sizeID, finMethID, -1, false, true);
				ProductConversionLine pcLine = pdProductConversionLine.getProductLineToConvertTo(trans, sourcePLPC.getID(), -1);
				if (pcLine != null) {
					destFmID = pcLine.getDestinationPLPC().getFinishingMethod() != null ? pcLine.getDestinationPLPC().getFinishingMethod().getID() : -1;
				}
				
				//create the wi for the product conversion
				WearerInventory phaseInWi = (WearerInventory)phaseOutWi.makeCopy();
				if (phaseInWi != null) {
					phaseInWi.setProduct(new Product(dtoProdConv.getProductID()));
					pdProduct.load(trans, phaseInWi.getProduct());
					
					phaseInWi.setSizeDefinition(new SizeDefinition(destSizeID));
					pdSizeDefinition.load(trans, phaseInWi.getSizeDefinition());
					
					phaseInWi.setFinishingMethod(new FinishingMethod(destFmID));
					pdFinishingMethod.load(trans, phaseInWi.getFinishingMethod());
					
					// The phase-in copy starts empty: all quantities are 0 and it becomes active
					// on the conversion start date.
					phaseInWi.setMaxInventory(0);
					phaseInWi.setMaxFreeOfCharge(0);
					phaseInWi.setCircInventory(0);
					phaseInWi.setFreeOfChargerQty(0);
					phaseInWi.setChangesPerWeek(0);
					phaseInWi.setDateActive(dtoProdConv.getStartDate());
					
					if(alternativeEmblemTemplateID != -1)
						destEmblemTemplate = new EmblemTemplate(alternativeEmblemTemplateID);
					else
						destEmblemTemplate = dtoProdConv.getEmblemTemplateID()>0 ? new EmblemTemplate(dtoProdConv.getEmblemTemplateID()) : null;
					phaseInWi.setEmblemTemplate(destEmblemTemplate);
					
					dtoPhaseOutWi = new DTOPhaseOutWearerInventory();
					dtoPhaseOutWi.setPhaseOutWearerInventory(phaseOutWi);
					dtoPhaseOutWi.setPhaseInWearerInventory(phaseInWi);
					// The conversion size is kept only when its destination size is the one
					// chosen, so choosing an alternative size drops it.
					dtoPhaseOutWi.setProductConversionSize((pcSize != null && pcSize.getDestinationSizeDefinition()!=null && pcSize.getDestinationSizeDefinition().getID() == destSizeID) ? pcSize : null);
					//add the phaseOutwI to the list to avoid multiple insert in list phasein for same combination
					phaseOutWi.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWi);
				}
			}
		}catch(Exception Ex) {
			ExceptionHandlerServer.handle(Ex, session.getSysUserProfile().getName(), session);
		}
		
		return dtoPhaseOutWi;
	}
	
	/**
	 * Builds the phase-out record keyed by the source inventory's ID, with the destination as
	 * phase-in inventory. A conversion size is kept only when its destination size equals the
	 * source size. The phase-in codes are copied to the source object in memory only; createPowi
	 * chooses between insert and update of the record.
	 */
	private void linkByPhaseOutWearerInventory(Transaction trans, long customerID, WearerInventory sourceWi, WearerInventory destinationWi,boolean createPowi) throws Exception {
		PhaseOutWearerInventory storePowi = new PhaseOutWearerInventory(sourceWi.getID());
		storePowi.setPhaseInWearerInventory(destinationWi);
		
		ProductConversionSize newPcs = null;
		
		DTOProductConversion pc = pdProductConversion.getProductConversionDTO(trans, customerID, sourceWi.getProduct().getID(), true, -1);
		if (pc != null) {
			ProductConversionSize pcs = pdProductConversionSize.getProductConversionSize(trans, pc.getID(), sourceWi.getSizeDefinition().getID());
			if (pcs != null && pcs.getDestinationSizeDefinition() != null && pcs.getDestinationSizeDefinition().getID() == sourceWi.getSizeDefinition().getID()) {
				newPcs = pcs;
			}
		}
		storePowi.setProductConversionSize(newPcs);
		
		//for update the phaseinproductcode and phaseinsizecode in wearerinventory
		if (destinationWi.getProduct()!=null && destinationWi.getProduct().getCode()!=null)
			sourceWi.setPhaseInProductCode(destinationWi.getProduct().getCode());
		if (destinationWi.getSizeDefinition()!=null && destinationWi.getSizeDefinition().getCode()!=null)
			sourceWi.setPhaseInSizeCode(destinationWi.getSizeDefinition().getCode());
		
		if (createPowi) 
			pdPhaseOutWearerInventory.create(trans, storePowi);
		else
			pdPhaseOutWearerInventory.store(trans, storePowi);
	}
	
	/**
	 * Change the dest. prod. to the converted one if the conversion is found based on 
	 * source product/size/fin. method, status is ACTIVE and start date is <= replacement date
	 * @param trans
	 * @param replace
	 * @return TRUE id the source garment uses the converted product
	 * @throws ServerArchipelException
	 */
	private boolean setDestinationProductAsConvertedProduct(Transaction trans, ReplacementRenewal replace, long customerID) throws ServerArchipelException {
	    // The source size is the selection's size, else its destination size. The selection's
	    // product list entry leads to the conversion line. With no entry, no line, a status other
	    // than 1 or a later start date, the selection stays unchanged and false is returned.
	    long sizeToConvertTo = 0;
		    if(replace != null && replace.getProduct()!= null && (replace.getSize() != null || replace.getDestSize() != null)) {
		    	long product_id = replace.getProduct().getID();
		    	long size_id = replace.getSize() != null ? replace.getSize().getID() : replace.getDestSize().getID();
		    	long finishing_id = replace.getFinishingMethod() != null ? replace.getFinishingMethod().getID() : -1;
		        ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(trans, null, customerID, product_id, size_id, finishing_id, -1, false, true);
		        if (sourcePLPC==null) return false;
				ProductConversionLine conversionLine = pdProductConversionLine.getProductLineToConvertTo(trans, sourcePLPC.getID(), -1);
				
				if (conversionLine!=null){
					ProductConversion productConversion = conversionLine.getProductConversion();
					//if the status is not ACTIVE, return false
					if(productConversion.getStatus() != 1) return false;
					// Loads the destination product list entry so its finishing method can be read
					// below.
					pdPLPC.loadInfo(trans, conversionLine.getDestinationPLPC());
					//if the start date is in future, return false
					if(ABSUtil.compareSQLDates(productConversion.getStartDate(), replace.getStartDate()) <= 0) {
							replace.setDestProduct(productConversion.getDestinationProduct());
							
							// The destination size is taken from the conversion's size table for
							// this source size and the selection's wearer inventory.
							sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(trans, productConversion.getID(), size_id, replace.getWearerInventoryId());
							replace.setDestSize(new SizeDefinition(sizeToConvertTo));
							pdSizeDefinition.loadInfo(trans, replace.getDestSize());
							replace.setDestFinishingMethod(conversionLine.getDestinationPLPC().getFinishingMethod());
							pdFinishingMethod.loadInfo(trans, replace.getDestFinishingMethod());
							
							replace.setDestStartDate(productConversion.getStartDate());
							return true;
					}
					
				}
				return false;
		    }
		    else {
		    	return false;
		    }
	}	
	
	/**
	 * Read in the constructor from CHARGEREPLACEDPRODUCT and left false if the lookup fails.
	 */
	private boolean chargeReplacedProduct;
	
	/**
	 * Builds, without storing, a destination inventory for the employment. Each destination field
	 * of the selection wins when set, else the source value is copied. Circulation and returned
	 * quantities start at 0.
	 */
	private WearerInventory createDestinationWearerInventory(Transaction trans, WearerInventory wi, WearerEmployment we, ReplacementRenewal replace, int replacedQty) throws ServerArchipelException {
        WearerInventory destWi = new WearerInventory();
        destWi.setWearerEmployment(we);
        destWi.setProduct(replace.getDestProduct()==null?wi.getProduct():replace.getDestProduct());
        destWi.setSizeDefinition(replace.getDestSize()==null?wi.getSizeDefinition():replace.getDestSize());
        destWi.setFinishingMethod(replace.getDestFinishingMethod()==null?wi.getFinishingMethod():replace.getDestFinishingMethod());
		
        // For emblem template, special grade and season, an ID above 0 is used, an ID of 0 or
        // below clears the value, and a missing object copies the source value.
        if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()>0)
			destWi.setEmblemTemplate(replace.getDestEmblemTemplate());
		else if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()<=0) // blank selected
			destWi.setEmblemTemplate(null); 
		else
			destWi.setEmblemTemplate(wi.getEmblemTemplate());
		
		// special grade: the destination one if given, none if blank selected, else the current one
		if (replace.getDestSpecialGrade()!=null && replace.getDestSpecialGrade().getID()>0)
			destWi.setSpecialGrade(replace.getDestSpecialGrade());
		else if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() <=0)  // blank selected
			destWi.setSpecialGrade(null);
		else
			destWi.setSpecialGrade(wi.getSpecialGrade());
		
		destWi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge());
		// Changes per week from the selection when positive, else from the source.
		destWi.setChangesPerWeek(replace.getDestChangesPerWeek() > 0?replace.getDestChangesPerWeek():wi.getChangesPerWeek());
		destWi.setCircInventory(0);
		destWi.setFreeOfChargerQty(0);
		// Method 2 uses the replaced count; otherwise a positive destination max, else the source
		// max. With 3 replaced and destination max 0, method 2 gives 3 and method 0 gives the
		// source max.
		destWi.setMaxInventory(difCircMethod == 2? replacedQty : (replace.getDestMaxInventory()>0?replace.getDestMaxInventory():wi.getMaxInventory()));
		
		// start date takes the rule of being at least the employment start date
		Date startDate = replace.getDestStartDate()==null?wi.getDateActive():replace.getDestStartDate(); 
		// The start date is raised to the wearer's active date when it is earlier, e.g. a
		// destination start on the 1st for a wearer active from the 10th becomes the 10th.
		if (ABSUtil.compareSQLDates(startDate, we.getWearer().getDateActive())<0)
			startDate = we.getWearer().getDateActive();
		destWi.setDateActive(startDate);
		// end date takes the rule of being maximum the employment end date
		Date endDate = replace.getDestEndDate()==null?wi.getDateInActive():replace.getDestEndDate(); 
		// The end date is lowered to the wearer's inactive date when it is later.
		if (ABSUtil.compareSQLDates(endDate, we.getWearer().getDateInactive())>0)
			endDate = we.getWearer().getDateInactive();
		destWi.setDateInActive(endDate);
		destWi.setSwingSuitStatus(wi.getSwingSuitStatus());
		
		if (replace.getDestSeason()!=null && replace.getDestSeason().getID()>0)
			destWi.setSeason(replace.getDestSeason());
		else if (replace.getDestSeason() != null && replace.getDestSeason().getID() <=0)  // blank selected
			destWi.setSeason(null);
		else
			destWi.setSeason(wi.getSeason());
		destWi.setReturnedQty(0);
		destWi.setQtyToBeReturnedDecreaseMax(0);
		destWi.setQtyToBeReturnedReplacement(0);
		destWi.setTemporaryRentStopStartDate(wi.getTemporaryRentStopStartDate());
		destWi.setTemporaryRentStopEndDate(wi.getTemporaryRentStopEndDate());
		destWi.setRemark(wi.getRemark());
		
		// -999 keeps the dispense credit of the source
		if(replace.getDestDispenseCredit() != -999) {
			// Any other value than -999 is taken from the selection.
			destWi.setDispenseCredit(replace.getDestDispenseCredit());
		}
		else {
			destWi.setDispenseCredit(wi.getDispenseCredit());
		}
				
		destWi.setPersonalizedGarment(wi.isPersonalizedGarment());

		// modifications
        ArrayList modifications = new ArrayList();
        for (int j=0;j<3;j++)
        {
        	// Same slot rules as for an in-place edit, but -1 copies a source modification that is
        	// valid for the destination product.
        	if (replace.getDestModification(j).getID()!=-2L)
            {
                // if modification is the same as to be replaced,
                // then find modification for this seq and product
                if (replace.getDestModification(j).getID()==-1L)
                {
                    WearerInventoryModification wim = getModification(trans,wi.getID(),destWi.getProduct().getID(),(short)(j+1));
                    if (wim!=null)
                        modifications.add(wim);
                }
                else
                {
                    WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                    wim.setSequenceNumber((short)(j+1));
                    wim.setDbFlag('I');
                    modifications.add(wim);
                }
            }
        }
        destWi.setAllModifications(modifications);
        // prices
        if (replace.getDestPrice()==null && !replace.isNullPrice())
		{
        	ArrayList prices = pdWearerInvPrice.loadAll(trans, wi.getID());
        	if (prices!=null)
        	{
        		Iterator it4 = prices.iterator();
        		while (it4.hasNext())
        		{
				WearerInvPrice wip = (WearerInvPrice)it4.next();
				wip.setDbFlag('I');
        		}
        	}
        	destWi.setDefaultPrices(prices);
		}
        else if (replace.getAllPrices()!=null)
        {
        	ArrayList prices = new ArrayList();
        	Iterator it7 = replace.getAllPrices().iterator();
    		while (it7.hasNext())
    		{
    			WearerInvPrice wip = (WearerInvPrice)it7.next();
    			wip.setDbFlag('I');
    			if (wip.getWearerInventory()==null)
    				wip.setWearerInventory(destWi);
    			prices.add(wip);
    		}
        	destWi.setDefaultPrices(prices);
        }

        return destWi;
	}

	/**
	 * Finds an inventory of the employment with the destination product, and size when one is
	 * given, and returns the first row or null. It also fills the counts of customer-owned and
	 * leased garments in the status looked up as UI 20. The selection must have a destination
	 * product.
	 */
	private WearerInventory getDestinationInventory(Transaction trans, long employmentID, ReplacementRenewal replace) throws ServerArchipelException {
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
			String sqlStatement = "select a.wearerinventory_id, "
					+ "       (select count(ui.uniqueitem_id) " 
					+ "         from uniqueitem ui, uniqueitemnonpool uinp " 
					+ "         where uinp.wearerinventory_id = a.wearerinventory_id and "
					+ "               ui.uniqueitem_id = uinp.uniqueitem_id and "
					+ "               ui.customerowned = 'Y' and ui.status_id = ?) countCOG, " 
					+ "       (select count(ui.uniqueitem_id) " 
					+ "         from uniqueitem ui, uniqueitemnonpool uinp " 
					+ "         where uinp.wearerinventory_id = a.wearerinventory_id and "
					+ "               ui.uniqueitem_id = uinp.uniqueitem_id and "
					+ "               ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease " 
					+ "  from wearerinventory a "
					+ " where a.weareremployment_id = ? and a.product_id = "+replace.getDestProduct().getID();
			// Without a destination size, the first row for the product is taken.
			if (replace.getDestSize()!=null)
				sqlStatement += " and a.sizedefinition_id = "+replace.getDestSize().getID();
			stmt = con.prepareStatement(sqlStatement);

			// Placeholders: the status twice for the two counts, then the employment.
			int index = 1;
			stmt.setLong(index++, statusInCirculationID);
			stmt.setLong(index++, statusInCirculationID);
			stmt.setLong(index++, employmentID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				WearerInventory wi = new WearerInventory(id);
				pdWearerInventory.load(trans, wi);
				wi.setCircInvCOG(rs.getInt(2));
				wi.setCircInvLease(rs.getInt(3));
				return wi;
			}
			return null;
		} catch (Exception e) {
			// Exceptions go to the handler; if it returns, null is returned.
			ExceptionHandlerServer.handle(e, session.getSysUserProfile()
					.getName(), session);
			return null;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile()
						.getName(), session);
			}
		}
	}
	
	/**
	 * Writes a message to the listener when there is one, and to the log in both cases.
	 */
	private void addMsg(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String message) throws ServerArchipelException{
		if (proxyPL!=null)
            proxyPL.setMessage(message);
		//add to the log
        logFile.addLine(message);
	}
	
	/**
	 * Prints the selection criteria, showing the label for All when a criterion is absent, then
	 * the destination values, showing Same when a value is absent, and finally the run type.
	 */
	private void displayHeader(Customer customer, ReplacementRenewal replace, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, boolean test) throws ServerArchipelException
	{
		String message = ABSUtil.rightPad(res.getString("msg_repl_Customer"),30,' ') + ": " + customer.getNumber() + " " + customer.getName();
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		message = res.getString("msg_repl_Replace");
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		message = ABSUtil.rightPad(res.getString("msg_repl_Product"),30,' ') + ": " + replace.getProduct().getCode() + " " + (replace.getProduct().getDescription(session.getCurrentLanguage())==null?"":replace.getProduct().getDescription(session.getCurrentLanguage()).getDescription());
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		if (replace.getWearer()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearer"),30,' ') + ": " + replace.getWearer().getWearerNumber() + " " +  replace.getWearer().getFullName();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearer"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getEmploymentNr()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Employment_"),30,' ') + ": " + replace.getEmploymentNr();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Employment_"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getDepartment()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Department"),30,' ') + ": " + replace.getDepartment().getNumber() + " " + replace.getDepartment().getDescription();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Department"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getFunction()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"),30,' ') + ": " + replace.getFunction().getCode() + " " + replace.getFunction().getDescription();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearer_Function"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getStartDate()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearers_s_start_date"),30,' ') + ": " + replace.getStartDate();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Wearer_s_start_date"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		if (replace.getSize()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Size"),30,' ') + ": " + replace.getSize().getCode() + " " + (replace.getSize().getDescription(session.getCurrentLanguage())==null?"":replace.getSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Size"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getFinishingMethod()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"),30,' ') + ": " + replace.getFinishingMethod().getCode() + " " + (replace.getFinishingMethod().getDescription(session.getCurrentLanguage())==null?"":replace.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getNrChanges()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"),30,' ') + ": " + replace.getNrChanges();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		if (replace.getMaxInventory()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"),30,' ') + ": " + replace.getMaxInventory();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"),30,' ') + ": " + res.getString("msg_repl_All");
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		// The optional garment filters are printed only when set.
		if (replace.getNrWeeks()>0)
		{
			message = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with"),60,' ') + ": " + replace.getNrWeeks();
			addMsg(proxyPL, logFile, message);
		}
		if (replace.getNrWashes()>0)
		{
			message = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with1"),60,' ') + ": " + replace.getNrWashes();
			addMsg(proxyPL, logFile, message);
		}
		if (replace.isEndContractInPast())
		{
			message = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_with2"),60,' ');
			addMsg(proxyPL, logFile, message);
		}
		if (replace.getIssuedBefore()!=null)
		{
			message = ABSUtil.rightPad(res.getString("msg_repl_Only_garments_issued"),60,' ') + ": " + replace.getIssuedBefore();
			addMsg(proxyPL, logFile, message);
		}
		message = "  ";
		addMsg(proxyPL, logFile, message);
		message = res.getString("msg_repl_To_be_replace_with");
		addMsg(proxyPL, logFile, message);
		message = "  ";
		addMsg(proxyPL, logFile, message);
		if (replace.getDestProduct()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Product"),30,' ') + ": " + replace.getDestProduct().getCode() + " " + (replace.getDestProduct().getDescription(session.getCurrentLanguage())==null?"":replace.getDestProduct().getDescription(session.getCurrentLanguage()).getDescription());
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Product"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestSize()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Size"),30,' ') + ": " + replace.getDestSize().getCode() + " " + (replace.getDestSize().getDescription(session.getCurrentLanguage())==null?"":replace.getDestSize().getDescription(session.getCurrentLanguage()).getDescription());
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Size"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestFinishingMethod()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"),30,' ') + ": " + replace.getDestFinishingMethod().getCode() + " " + (replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage())==null?"":replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Finishing_Method"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestChangesPerWeek()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"),30,' ') + ": " + replace.getDestChangesPerWeek();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Changes_Week"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestMaxInventory()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"),30,' ') + ": " + replace.getDestMaxInventory();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Max_Inventory"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestStartDate()!=null){
			
			message = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"),30,' ') + ": " + replace.getDestStartDate();
		}
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Start_Date"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestEndDate()!=null)
			message = ABSUtil.rightPad(res.getString("msg_repl_End_Date"),30,' ') + ": " + replace.getDestEndDate();
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_End_Date"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		// Emblem template and season show the code for an ID above 0, Empty for an ID below 0, and
		// Same otherwise.
		if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"),30,' ') + ": " + replace.getDestEmblemTemplate().getCode() + " " + (replace.getDestEmblemTemplate().getDescription());
		else if (replace.getDestEmblemTemplate()!=null && replace.getDestEmblemTemplate().getID()<0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"),30,' ') + ": " + res.getString("msg_repl_Empty");
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Emblem_Template"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		if (replace.getDestSeason()!=null && replace.getDestSeason().getID()>0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Season"),30,' ') + ": " + replace.getDestSeason().getCode();
		else if (replace.getDestSeason()!=null && replace.getDestSeason().getID()<0)
			message = ABSUtil.rightPad(res.getString("msg_repl_Season"),30,' ') + ": " + res.getString("msg_repl_Empty");
		else
			message = ABSUtil.rightPad(res.getString("msg_repl_Season"),30,' ') + ": " + res.getString("msg_repl_Same");
		addMsg(proxyPL, logFile, message);
		// show the price in the run results
		if (settingWearerInventPrice && !customer.isAllowWearerTotalPrice())
		{
			// A destination price is printed as is, an empty-price request as Empty, and otherwise
			// Same.
			if (replace.getDestPrice()!=null)
				message = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"),30,' ') + ": " + replace.getDestPrice().getPrice();
			else if (replace.isNullPrice())
				message = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"),30,' ') + ": " + res.getString("msg_repl_Empty");
			else  
				message = ABSUtil.rightPad(res.getString("msg_repl_Price_flat_rate_"),30,' ') + ": " + res.getString("msg_repl_Same");
			addMsg(proxyPL, logFile, message);
		}
		message = "  ";
		addMsg(proxyPL, logFile, message);
		message = res.getString("msg_repl_type_of_run") + " : " + (test?res.getString("msg_repl_test"):res.getString("msg_repl_final")); 
		addMsg(proxyPL, logFile, message);
	}

	
	/**
	 * Column widths 40, 10, 10, 9, 9, 10, 9 and 9 match the source and destination rows built by
	 * the two display methods below.
	 */
	private void displayHeaderTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException
	{
		String message = ABSUtil.rightPad("-",175,'-');
		addMsg(proxyPL, logFile, message);
		message = ABSUtil.rightPad(res.getString("msg_repl_Wearer"),50,' ') + ABSUtil.rightPad(res.getString("msg_repl_Employment_"),60,' ')+res.getString("msg_repl_Work_Order_");
		addMsg(proxyPL, logFile, message);
		message = ABSUtil.rightPad(res.getString("msg_repl_Source_Product"),40,' ')+ABSUtil.rightPad(res.getString("msg_repl_Size"),10,' ')+
			ABSUtil.rightPad(res.getString("msg_repl_Fin_Meth_"),10,' ')+ABSUtil.rightPad(res.getString("msg_repl_Changes"),9,' ')+
			ABSUtil.rightPad(res.getString("msg_repl_Max_Inv_"),9,' ')+ABSUtil.rightPad(res.getString("msg_repl_Circ_Inv"),10,' ')+
			ABSUtil.rightPad(res.getString("msg_repl_Replaced"),9,' ')+ABSUtil.rightPad(res.getString("msg_repl_Ordered"),9,' ')+
			res.getString("msg_repl_remark");
		addMsg(proxyPL, logFile, message);
		
		message = res.getString("msg_repl_Destination_Product");
		addMsg(proxyPL, logFile, message);
		message = ABSUtil.rightPad("-",175,'-');
		addMsg(proxyPL, logFile, message);
	}

	private void displayWearerInformation(WearerEmployment we, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String workorder) throws ServerArchipelException
	{
		// Wearer number and name padded to 50 and the employment number to 60, followed by the
		// work order number or "-".
		String message = ABSUtil.rightPad(we.getWearer().getWearerNumber()+" "+we.getWearer().getFullName(),50,' ') + ABSUtil.rightPad(we.getSequenceNumber()+"",60,' ') + workorder;
		if (proxyPL!=null)
            proxyPL.setMessage(message);
		//add to the log
        logFile.addLine(message);
	}

	/**
	 * The leased count replaces the customer-owned note when both are positive. The caller passes
	 * maxInventory so a row can show the value before or after the change. The blank 10-character
	 * slot fills the Ordered column.
	 */
	private void displayWearerInventorySource(WearerInventory sourceWi, int replacedQty, int maxInventory, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException
	{
    	String remark = "";
    	if (sourceWi.getCircInvCOG()>0)
    		remark = res.getString("msg_repl_cog_items")+" "+sourceWi.getCircInvCOG();
    	if (sourceWi.getCircInvLease()>0)
    		remark = res.getString("msg_repl_lease_items")+" "+sourceWi.getCircInvLease();
    	String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage())==null?"":sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription();
    	String message = " "+ABSUtil.rightPad(sourceWi.getProduct().getCode()+" "+descr,39,' ')+ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(),10,' ')+
    		ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(),10,' ')+ABSUtil.rightPad(sourceWi.getChangesPerWeek()+"",9,' ')+
    		ABSUtil.rightPad(maxInventory+"",9,' ')+ABSUtil.rightPad(sourceWi.getCircInventory()+"",10,' ')+
			ABSUtil.rightPad(replacedQty+"",9,' ')+ABSUtil.rightPad("",10,' ')+remark;
    	addMsg(proxyPL, logFile, message);
	}
	
	/**
	 * The destination row leaves the circulating and replaced columns blank and ends with the
	 * ordered quantity.
	 */
	private void displayWearerInventoryDest(WearerInventory sourceWi, int orderedQty, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException
	{
		String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage())==null?"":sourceWi.getProduct().getDescription(session.getCurrentLanguage()).getDescription();
		String message = " "+ABSUtil.rightPad(sourceWi.getProduct().getCode()+" "+descr,39,' ')+ABSUtil.rightPad(sourceWi.getSizeDefinition().getCode(),10,' ')+
			ABSUtil.rightPad(sourceWi.getFinishingMethod().getCode(),10,' ')+ABSUtil.rightPad(sourceWi.getChangesPerWeek()+"",9,' ')+
			ABSUtil.rightPad(sourceWi.getMaxInventory()+"",9,' ')+ABSUtil.rightPad("",10,' ')+
			ABSUtil.rightPad("",9,' ')+orderedQty;
		addMsg(proxyPL, logFile, message);
	}
	
	private void displayFooterTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException
	{
		String message = ABSUtil.rightPad("-",175,'-');
		addMsg(proxyPL, logFile, message);
	}
	
	/**
	 * Builds the FROM and WHERE part shared by getAllEmployments and circInvDiffersFromMaxInv.
	 * Placeholder 1 is the customer and placeholder 2 the start date when one is given, so both
	 * callers bind in that order. The other filters are appended as literal numbers.
	 */
	private String getSQLForEmployments(ReplacementRenewal replace)
	{
		String sqlStatement = " from wearer aa, weareremployment b, distributionpoint c " +
            " where aa.customer_id = ? and aa.wearer_id = b.wearer_id and b.distributionpoint_id = c.distributionpoint_id ";
		if (replace.getWearer()!=null)
			sqlStatement += " and aa.wearernumber = " + String.valueOf(replace.getWearer().getWearerNumber());
		if (replace.getEmploymentNr()>0)
			sqlStatement += " and b.sequencenumber = " + String.valueOf(replace.getEmploymentNr());
		if (replace.getDepartment()!=null)
			sqlStatement += " and c.department_id = "+ String.valueOf(replace.getDepartment().getID());
		if (replace.getFunction()!=null)
			sqlStatement += " and b.wearerfunction_id = "+String.valueOf(replace.getFunction().getID());
		if (replace.getStartDate()!=null){
			sqlStatement += " and aa.dateactive <= ? ";
		}
		return sqlStatement;
	}
	
	/**
	 * Returns employments matching the selection, ordered by wearer number, with the wearer fields
	 * the run displays. A null delivery point column gives a null delivery point.
	 */
	private ArrayList getAllEmployments(Transaction trans, long customerID, ReplacementRenewal replace) throws ServerArchipelException
	{
		ArrayList dataArray = new ArrayList();

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
			String sqlStatement = "select b.weareremployment_id,aa.wearernumber,b.sequencenumber, aa.dateactive, aa.dateinactive, aa.fullname, b.deliverypoint_id, aa.dummyforpool, b.embroideryletteringline1, b.embroideryletteringline2, b.embroideryletteringline3 "
				+getSQLForEmployments(replace);
			stmt = con.prepareStatement(sqlStatement+" order by aa.wearernumber");
			stmt.setLong(1, customerID);
			if (replace.getStartDate()!=null)
				stmt.setDate(2, replace.getStartDate());
			rs = stmt.executeQuery();
			while (rs.next())
			{
				WearerEmployment we = new WearerEmployment(rs.getLong(1));
				we.setWearer(new Wearer());
				we.getWearer().setWearerNumber(rs.getLong(2));
				we.setSequenceNumber(rs.getShort(3));
				we.getWearer().setDateActive(rs.getDate(4));
				we.getWearer().setDateInactive(rs.getDate(5));
				we.getWearer().setFullName(rs.getString(6));
				long dpID = rs.getLong(7);
				if (rs.wasNull())
					we.setDeliveryPoint(null);
				else
					we.setDeliveryPoint(new DeliveryPoint(dpID));
				// Pool dummy when the column holds Y.
				we.getWearer().setDummyForPool(rs.getString(8).equals("Y"));
				we.setEmbroideryLetteringLine1(rs.getString(9));
				we.setEmbroideryLetteringLine2(rs.getString(10));
				we.setEmbroideryLetteringLine3(rs.getString(11));
				dataArray.add(we);
			}
        }
        catch (Exception e)
		{
			// Exceptions go to the handler; if it returns, the employments collected so far are
			// returned.
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
		}
        finally
		{
            try
			{
            	if (rs != null) rs.close();
            	if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            	ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
        }
		return dataArray;
	}
	
	/**
	 * Product is required; size, finishing method, changes per week and max inventory are added
	 * only when the selection sets them, the last two only when above 0.
	 */
	private String getWhereClauseForInventories(ReplacementRenewal replace)
	{
		String sqlStatement = " and a.product_id = " + String.valueOf(replace.getProduct().getID());
		if (replace.getSize()!=null)
			sqlStatement += " and a.sizedefinition_id = " + String.valueOf(replace.getSize().getID());
		if (replace.getFinishingMethod()!=null)
			sqlStatement += " and a.finishingmethod_id = " + String.valueOf(replace.getFinishingMethod().getID());
		if (replace.getNrChanges()>0)
			sqlStatement += " and a.changesperweek = " + String.valueOf(replace.getNrChanges());
		if (replace.getMaxInventory()>0)
			sqlStatement += " and a.maxinventory = " + String.valueOf(replace.getMaxInventory());
		
		return sqlStatement;
	}
	
	/**
	 * Loads every matching inventory of the employment in full and adds its counts of
	 * customer-owned and leased garments in the status looked up as UI 20.
	 */
	private ArrayList getAllInventories(Transaction trans, long employmentID, ReplacementRenewal replace) throws ServerArchipelException
	{
		ArrayList dataArray = new ArrayList();

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
        	long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
			String sqlStatement = "select a.wearerinventory_id, "
				+"\t\t\t\t(select count(ui.uniqueitem_id) " 
				+"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " 
				+"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " 
				+"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " 
				+"\t\t\t\t\t\t\t\tui.customerowned = 'Y' and ui.status_id = ?) countCOG, " 
				+"\t\t\t\t(select count(ui.uniqueitem_id) " 
				+"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " 
				+"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " 
				+"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " 
				+"\t\t\t\t\t\t\t\tui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease " 
				+"  from wearerinventory a "
				+" where a.weareremployment_id = ? "
				+getWhereClauseForInventories(replace);
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, statusInCirculationID);
			stmt.setLong(index++, statusInCirculationID);
			stmt.setLong(index++, employmentID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				long id = rs.getLong(1);
				WearerInventory wi = new WearerInventory(id);
				pdWearerInventory.load(trans, wi);
				wi.setCircInvCOG(rs.getInt(2));
				wi.setCircInvLease(rs.getInt(3));
				dataArray.add(wi);
			}
        }
        catch (Exception e)
		{
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
		}
        finally
		{
            try
			{
        		if (rs != null) rs.close();
        		if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            	ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
		}

		return dataArray;
	}
	
	/**
	 * True when an inventory matching the selection, still active after the database's current
	 * date, has circulating plus free-of-charge quantity different from max plus max
	 * free-of-charge, e.g. 3 plus 0 against 4 plus 0. Placeholders follow getSQLForEmployments.
	 */
	public boolean circInvDiffersFromMaxInv(Transaction trans, ReplacementRenewal replace, long custID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        try
		{
			String sqlStatement =
				"select 1" +
				"   from wearerinventory a " +
				" where a.weareremployment_id in (select b.weareremployment_id " +
				getSQLForEmployments(replace) +
				")" +
				getWhereClauseForInventories(replace) +
				"   and a.circinventory + a.freeofchargeqty <> a.maxinventory + a.maxfreeofcharge " +
				"   and a.dateinactive > sysdate";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, custID);
			if (replace.getStartDate()!=null){
				stmt.setDate(idx++, replace.getStartDate());
			}
			rs = stmt.executeQuery();
			return (rs.next() && rs.getLong(1) > 0);
		}
        catch (Exception e)
		{
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
		}
        finally
		{
            try
			{
        		if (rs != null) rs.close();
        		if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            	ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
		}

		return false;
	}
	
	/**
	 * True when a work order of the employment with a status code other than 30 and 40 has a line
	 * for the product, size and finishing method with open quantity, e.g. 3 ordered, 1 filled and
	 * 1 cancelled leaves 1 open.
	 */
	private boolean existsWorkOrdersInProgress(Transaction trans, long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException
	{
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
			// search for a work order that is in progress
			String sqlStatement = 
	      "select  w.workordernumber " +
	      "from workorder w, status s, workorderline l " +
	      "where w.weareremployment_link_id = ? and " +
	      "w.status_id = s.status_id and s.code != ? and s.code != ? and " +
	      "w.workorder_id = l.workorder_id and " + 
	      "l.product_link_id = ? and " +
	      "l.sizedefinition_link_id = ? and " +
	      "l.finishingmethod_id = ? and "+
	      "(l.quantityfilled + l.quantitycancelled) < l.quantityordered ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			// set filter out Completed work orders and cancelled work orders
			stmt.setString(2, "30");
			stmt.setString(3, "40");
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeID);
			stmt.setLong(6, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next())
				return true;
			return false;
		}
        catch (Exception e)
		{
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
		}
        finally
		{
            try
			{
        		if (rs != null) rs.close();
        		if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            	ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
		}

		return false;
	}
	
	/**
	 * Finds the source's modification at the given slot that belongs to a modification group the
	 * destination product allows at the same slot, marked for insert; null when none exists.
	 */
	private WearerInventoryModification getModification(Transaction trans, long wearerInventoryID, long destProductID, short seqNr) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
		    // search for a modification for the source wearerinventory for the destination product and the sequence number
			String sqlStatement = "select a.modification_id " +
					"from wearerinventorymodification a, modificationspergroup b " +
					"where a.wearerinventory_id  = ? and a.sequencenumber = ? and a.modification_id = b.modification_id " +
					"and exists (select * from productmodificationgroup c " +
					"where c.modificationgroup_id = b.modificationgroup_id and " +
					"c.sequencenumber = a.sequencenumber and c.product_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerInventoryID);
			stmt.setShort(2, seqNr);
			stmt.setLong(3, destProductID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				WearerInventoryModification wim = new WearerInventoryModification(rs.getLong(1));
				wim.setSequenceNumber(seqNr);
				wim.setDbFlag('I');
				return wim;
			}
			return null;
		}
        catch (Exception e)
		{
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
		}
        finally
		{
            try
			{
            	if (rs != null) rs.close();
            	if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            	ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
		}
		return null;
	}

	
	/**
	 * Returns null when the selection lists non-unique IDs but no unique IDs. Otherwise it lists
	 * garments of the inventory with status code 20 or 30 that are not yet linked to a replacement
	 * line and carry neither excluded flag, filtered by washes, contract end, issue date, selected
	 * IDs and weeks in circulation.
	 */
	public ArrayList getAllUniqueGarments(Transaction trans, WearerInventory wi, ReplacementRenewal replace) throws ServerArchipelException
	{
		if (replace.getNonUniqueIDs()!=null && replace.getUniqueIDs()==null)
			return null;
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        
		try
		{
			String sqlStatement = "SELECT A.UNIQUEITEM_ID," //index 1
					+"B.DAYSINCIRCPREVISSUE, B.LASTISSUEDATE,A.PRIMARYID, C.FREEEXTRAGARMENT "
					+(replace.getReplaceOption() == 2 || replace.getReplaceOption() == 3 ? 
				  	  ",B.daysincircprevissue + getdatediff(sysdate, B.lastissuedate) days "
			    	:(replace.getReplaceOption() == 4 || replace.getReplaceOption() == 5 ?
			    	 	",A.washestotal "
				    :""))
					+"from UNIQUEITEM A, UNIQUEITEMFIXEDINFO B, UNIQUEITEMNONPOOL C ,STATUS  "
					+"where A.UNIQUEITEM_ID = B.UNIQUEITEM_ID AND "
					+"A.UNIQUEITEM_ID = C.UNIQUEITEM_ID AND "
					+"C.WEARERINVENTORY_ID = ? and "
					+"A.STATUS_ID = STATUS.STATUS_ID AND (STATUS.CODE = '20' OR STATUS.CODE = '30') ";
			if (replace.getNrWashes()>0)
				sqlStatement += " AND A.WASHESTOTAL >= " + replace.getNrWashes();
			if (replace.isEndContractInPast())
				sqlStatement += " AND B.ENDDATEFULLRENT < ? ";
			if (replace.getIssuedBefore()!=null)
				sqlStatement += " AND B.LASTISSUEDATE <= ? ";
			
			sqlStatement += " AND nvl(C.REPLACEMENTWORKORDERLINE_ID, 0) = 0 "
						+ " AND NOT EXISTS (SELECT * FROM UNIQUEITEMFLAG UIF WHERE UIF.UNIQUEITEM_ID = A.UNIQUEITEM_ID "
						+ "AND (UIF.FLAG_ID = ? OR UIF.FLAG_ID = ? ))"
						+" ORDER BY "
					// order depends on the replace option
						+ (replace.getReplaceOption() == 2 ? "days desc, C.uniqueitem_id asc" : 
							(replace.getReplaceOption() == 3 ? "days asc, C.uniqueitem_id asc" : 
							(replace.getReplaceOption() == 4 ? "A.washestotal desc, C.uniqueitem_id asc" : 
							(replace.getReplaceOption() == 5 ? "A.washestotal asc, C.uniqueitem_id asc" : "B.LASTISSUEDATE"))));
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,wi.getID());
			// Placeholders follow the order in which the filters were appended: inventory,
			// contract date, issue date, then the two excluded flags.
			int index = 2;
			if (replace.isEndContractInPast())
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			if (replace.getIssuedBefore()!=null)
				stmt.setDate(index++, replace.getIssuedBefore());
			stmt.setLong(index++, flagDMI);
			stmt.setLong(index++, flagS);
			rs = stmt.executeQuery();
            while(rs.next())
            {
            	UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
            	// if in list, filter
            	if (replace.getUniqueIDs()!=null && !replace.getUniqueIDs().contains(uinp.getID()))
            		continue;
            	// check on number of circulation days;
            	//  we add days in circulation previous issue and get the difference between last issue and now
				// and devide this by 7 to get the nr of weeks
            	if (replace.getNrWeeks()>0)
            	{
            		// Integer weeks: for example previous days and days since the last issue
            		// adding up to 38 give 38/7 = 5, so a minimum of 6 weeks skips the garment.
            		int nrWeeks = (rs.getInt(2) + ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()),rs.getDate(3)))/7;
            		if (nrWeeks<replace.getNrWeeks())
            			continue;
            	}
            	uinp.setPrimaryID(rs.getString(4));
            	uinp.setFreeExtraGarment("Y".equals(rs.getString(5)));
                al.add(uinp);
            }
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}
	
	/**
	 * Returns null when the selection lists unique IDs but no non-unique IDs. Otherwise it lists
	 * items of the inventory, oldest issue first, that are not yet linked to a replacement line
	 * and carry no excluded flag or no flag at all.
	 */
	public ArrayList getAllNonUniqueGarments(Transaction trans, long wearerInventoryID, ReplacementRenewal replace) throws ServerArchipelException
	{
		if (replace.getUniqueIDs()!=null && replace.getNonUniqueIDs()==null)
			return null;
		
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        
		try
		{
			String sqlStatement = "SELECT A.NONUNIQUEITEM_ID "
					+"from NONUNIQUEITEM A  "
					+"where A.WEARERINVENTORY_ID = ? ";
			if (replace.getIssuedBefore()!=null)
				sqlStatement += " AND A.ISSUEDATE <= ? ";
			sqlStatement += " AND nvl(A.REPLACEMENTWORKORDERLINE_ID, 0) = 0 "
				+"AND ((A.FLAG_ID <> ? AND A.FLAG_ID <> ?) OR (nvl(A.FLAG_ID, 0) = 0)) "
				+"ORDER BY A.ISSUEDATE";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++,wearerInventoryID);
			if (replace.getIssuedBefore()!=null)
				stmt.setDate(index++, replace.getIssuedBefore());
			stmt.setLong(index++, flagDMI);
			stmt.setLong(index++, flagS);
			rs = stmt.executeQuery();

            while(rs.next())
            {
            	NonUniqueItem nui = new NonUniqueItem(rs.getLong(1));
            	// if in list, filter
            	if (replace.getNonUniqueIDs()!=null && !replace.getNonUniqueIDs().contains(nui.getID()))
            		continue;

            	pdNonUniqueItem.loadInfo(trans, nui);
                al.add(nui);
            }
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}
	
	/**
	 * Linear search of this run's work orders by employment ID.
	 */
	private WorkOrder isWorkOrderCreatedBefore(ArrayList workOrders, WearerEmployment we)
	{
		Iterator it = workOrders.iterator();
		while (it.hasNext())
		{
			WorkOrder wo = (WorkOrder)it.next();
			if (wo.getWearerEmployment().getID()==we.getID())
				return wo;
		}
		return null;
	}

	/**
	 * Set by setInstanceOfImportPDA; when null, writeInLogPDA writes nothing.
	 */
	ImportPDAGarmentOrdering instanceOfImportPDAGarmentOrdering = null;
	
	public void setInstanceOfImportPDA(ImportPDAGarmentOrdering importPDAGarmentOrdering){
			instanceOfImportPDAGarmentOrdering = importPDAGarmentOrdering;
	}
	
	/**
	 * Writes to the import log with level 5 when an import instance is set and the text is not
	 * null.
	 */
	private void writeInLogPDA(String str){
		if (instanceOfImportPDAGarmentOrdering!=null && str != null){
			instanceOfImportPDAGarmentOrdering.writeInLog(str,5);
		}
	}
	
	/**
	 * Returns an existing work order to append to, or builds a new one and stores it in a final
	 * run. In a test run the new one only gets the next sequence number for display.
	 * appendToExistingWorkOrder tells the caller which case happened.
	 */
	private WorkOrder createWorkOrder(Transaction trans, Customer customer, WearerInventory wi, String customerReference, 
			Date orderedByCustomerDate, Date requestedDate, ReasonCode reasonCode, int delivery_from, boolean fromCustomerOwnedStock, 
			boolean fromCustomerRelatedStock, boolean test, String remark, ReplacementRenewal replace, int activateReplacementFlag, 
			String dialogCode, long stockroomID, BusinessUnit bu, String webUserLoginName, boolean isExpressOrder, WearerInventory destWi, int origin, boolean allowPhasedDelivery,
			long priorityID, long workOrderReferenceNumberID, long webUserID, Date expectedDate) throws Exception
	{
		try {
			// WORKORDERRESERVATION, default 1; the value 4 makes internal orders start in the
			// waiting status.
			int settingWorkOrderReservation = 1;
			try
			{
				settingWorkOrderReservation =  AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WORKORDERRESERVATION");
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				settingWorkOrderReservation = 1;
			}

			// DEFAULTWORKORDERDELFROM, default 2; used for internet orders whose delivery source
			// is 0.
			int settingDefaultWorkorderDelFrom = 2;
			try
			{
				settingDefaultWorkorderDelFrom =  AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWORKORDERDELFROM");
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			DeliverySchemeProcedures deliverySchemesProcedures = new DeliverySchemeProcedures();
			if (bu.getPlant()==null)
			{
				pdBusinessUnit.loadInfo(trans, bu);
				pdPlant.loadInfo(trans, bu.getPlant());
			}
			appendToExistingWorkOrder = false;
			// The unit's work order sequence is locked before the lookup and released in finally,
			// also when an existing work order is returned.
			PlantMgr.lockBUSequence(bu, "SEQ_WORKORDER");
			WearerEmployment we = wi.getWearerEmployment();
			WorkOrder wo = null;
			StockRoom stockRoom = null;
			// With central stock, the default stock room is looked up for the destination's
			// product, size and finishing method and this reason code.
			if(hasCentralStock) {
				//Get from default stock room from PLPC
				stockRoom = pdStockRoom.getDefaultStockroomForPLPC(trans, customer.getID(), destWi.getProduct().getID(), destWi.getSizeDefinition().getID(), destWi.getFinishingMethod().getID(), reasonCode.getID(), true , -1);
			}
			// unless the replacement work order setting is 2, try to append to an existing replacement work order
			if (replacementWO != 2)
			{
				// The stock room used for the lookup is the default one only when central stock is
				// on, a default exists and the caller passed -1; otherwise it is the caller's ID.
				wo = pdWorkOrder.getWorkOrderForReplacement(trans, we.getID(), fromCustomerOwnedStock, fromCustomerRelatedStock, delivery_from, wi.getProduct().getID(), 
						wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), reasonCode.getID(), hasCentralStock && stockRoom != null &&  stockroomID == -1? stockRoom.getID() :stockroomID, hasCentralStock && stockRoom != null &&  stockroomID == -1 ? stockRoom.isFixedStockroom() : false, isExpressOrder, priorityID, workOrderReferenceNumberID, activateReplacementFlag);
				// A found work order is used with setting 1, or with setting 3 when it is not
				// printed yet; otherwise a new one is built.
				if (wo != null && (replacementWO == 1 || (replacementWO == 3 && !wo.isWorkOrderPrinted())))
				{
					appendToExistingWorkOrder = true;
					return wo;
				}
			}
			// now we create a new work order
			int determineStartRent = 0;
			int startRentReplacement = 0;
			try
			{
				determineStartRent =  AppServer.getInstance().getIntSettingValue(bu.getPlant(), "DETERMINESTARTRENT");
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
			try
			{
				startRentReplacement =  AppServer.getInstance().getIntSettingValue(bu.getPlant(), "STARTRENTREPLACEMENT");
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
		    Status statusNewWO = deliveryService.getStatus(trans, "WO", "10");
		    Status statusWaitingWO = deliveryService.getStatus(trans, "WO", "05");
			wo = new WorkOrder();
			wo.setCreateForReplacementNow(true);
			// Placeholder number until the work order is stored or the test run fetches a sequence
			// number.
			wo.setWorkOrderNumber(-999L);			
			wo.setWearerEmployment(wi.getWearerEmployment());
			wo.setCustomer(customer);
			// Status choice: a web user gets the new status with automatic approval and no central
			// stock, else waiting. Without a web login, waiting applies when reservation setting 4
			// is set, else new. A web login with delivery source 0 gets waiting and the default
			// delivery source.
			if (webUserID>0) {
				if (!hasCentralStock && customer.getCustomerInternetOptions()!=null && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder()==1)
					wo.setStatus(statusNewWO);
				else
					wo.setStatus(statusWaitingWO);
			} else if (webUserLoginName == null) {
				if (settingWorkOrderReservation == 4) {
					wo.setStatus(statusWaitingWO);
				} else {
					wo.setStatus(statusNewWO);
				}
			} else {
				//set status for internet ordering
				if (delivery_from == 0) {
					wo.setStatus(statusWaitingWO);
					delivery_from = settingDefaultWorkorderDelFrom;
				} else {
					wo.setStatus(statusNewWO);
				}
			}
			wo.setEntryDate(new Date(System.currentTimeMillis()));
			wo.setRequestDate(orderedByCustomerDate);
			wo.setNeededDate(requestedDate);
			wo.setExpectedCompleteDate(expectedDate);
			wo.setCompletionDate(ABSUtil.getABSMaxDate());
			wo.setReferenceNumber(customerReference);
			wo.setBusinessUnit(bu);
			
			// With INTERNALCALC, the work order moves to the business unit of the first selected
			// unique garment, and the run's unit becomes the internal processing unit.
			if(hasINTERNALCALC && replace.getUniqueIDs() != null && replace.getUniqueIDs().size() > 0) {
				long uiID = (Long) replace.getUniqueIDs().get(0);
				long buID = HelperService.getIDByCode(trans, "UNIQUEITEM", "UNIQUEITEM_ID", "BUSINESSUNIT_ID", Long.valueOf(uiID));
			
				wo.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(trans, buID));
				wo.setInternalProcessingBU(bu);
			}
			
			wo.setDeliverFrom(delivery_from);
			wo.setCustomerOwned(fromCustomerOwnedStock);
			wo.setBillToCustomerRelated(fromCustomerRelatedStock);
			//phased delivery
			wo.setAllowPhasedDelivery(allowPhasedDelivery);
			wo.setOrigin(origin);
			wo.setRemark(remark);
			wo.setReasonCode(reasonCode);
			// The rent start rule is STARTRENTREPLACEMENT when DETERMINESTARTRENT is above 0, else
			// 0.
			wo.setStartRentFrom(determineStartRent > 0 ? startRentReplacement : 0);
			wo.setStartRentDate(null);
			wo.setCreationUserID(((Long)trans.getSysUserID()).longValue());
			wo.setWebUserName(webUserLoginName);
			// plant department of the workstation, else the default one of the plant
			if (session.getWorkstation() != null)
				wo.setPlantDepartment(session.getWorkstation().getPlantDepartment());
			else
			{
				PlantDepartment pd = pdPlantDepartment.getDefaultPlantDepartment(trans, session.getCurrentBusinessUnit().getPlant().getID());
				wo.setPlantDepartment(pd);
			}
			// Marked as replacement when the reason code's inventory trigger is 6.
			wo.setReplacement(wo.getReasonCode().getInventoryTrigger()==6);
			wo.setWorkOrderPrinted(false);
			wo.setActivateReplacementFlag(activateReplacementFlag);
			wo.setOrderPriority(new OrderPriority(priorityID));
			if (workOrderReferenceNumberID>0){
				wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(workOrderReferenceNumberID));
			}
			
			// A failed dialog lookup keeps the dialogID of an earlier work order, or 0.
			if (dialogCode!=null){
				try
				{
					dialogID = pdDialogs.getDialogID(trans,dialogCode);
				}catch (Exception e)
				{
					ExceptionHandlerServer.handleWithLogOnly(e,"Dialog Code "+dialogCode+" was not found into database");
				}
				wo.setDialogID(dialogID);
			}

			// set the route if found
			RouteStop routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(trans, requestedDate, customer.getID(), -1L, 2, true, we.getDeliveryPoint()==null?-1:we.getDeliveryPoint().getID(), bu.getPlant().getID());
			//in case no route stop was found for the combination delPoint/requestedDate, try with -2 on delPoint ID
			if (routeStop==null && (we.getDeliveryPoint()!=null && we.getDeliveryPoint().getID()>-1)){
				// If no route stop is found for the employment's delivery point, a second lookup
				// uses -2 as delivery point.
				routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(trans, requestedDate, customer.getID(), -1L, 2, true, -2, bu.getPlant().getID());
				if (routeStop!=null)wo.setRoute(routeStop.getRoute());
			}
			else if (routeStop!=null)wo.setRoute(routeStop.getRoute());
			if (routeStop == null)
				writeInLogPDA(" replacement - work order does not have assigned a route because is no Route Stop assigned to : custID = "+(customer != null? customer.getID()+" / custNr = "+customer.getNumber():null)+" requestedDate = "+requestedDate+" deliv point "+(we.getDeliveryPoint()==null?-1:we.getDeliveryPoint().getID())+" plant ID = "+ session.getCurrentBusinessUnit().getPlant().getID());
			
			// With central stock, the caller's stock room wins over the default one, and the fixed
			// flag follows the default only when the caller passed -1. Without central stock, the
			// order is caller, customer ordering stock room, then the unit's highest priority
			// stock room.
			if(hasCentralStock) {
				wo.setExpressOrder(isExpressOrder);
				wo.setProcessingStockRoom(stockroomID != -1 ? new StockRoom(stockroomID) : stockRoom);
				wo.setFixedStockRoom(stockRoom != null && stockroomID == -1? stockRoom.isFixedStockroom() : false);
			}
			else {
				if(stockroomID != -1)
					wo.setProcessingStockRoom(new StockRoom(stockroomID));
				else if(customer.getOrderingStockRoom() != null)
					wo.setProcessingStockRoom(customer.getOrderingStockRoom());
				else {
					StockRoom stockRoomPrio = stockRoomService.getStockRoomHighestPriorityForBU(trans, wo.getBusinessUnit().getID());
					wo.setProcessingStockRoom(stockRoomPrio);
				}
			}
			
			// Only a final run stores the work order and gets its ID.
			if(!test)
				wo.setID(pdWorkOrder.create(trans, wo));
			else
				wo.setWorkOrderNumber(Long.valueOf(pdWorkOrder.getSequenceNextNumber(trans,"SEQ_WORKORDER_"+wo.getBusinessUnit().getCode())));
			return wo;
		}
		finally {
			PlantMgr.unlockBUSequence(bu, "SEQ_WORKORDER");
		}
	}

	/**
	 * When appending, an existing line with the same product, size, finishing method and reason
	 * code grows by the quantity. Otherwise a new line is built with default grade, product list
	 * settings, emblem template, modifications and emblems. It is stored and reserved in final
	 * runs only.
	 */
	private WorkOrderLine createWorkOrderLine(Transaction trans, Customer customer, WearerEmployment we, WorkOrder wo, WearerInventory wi, int orderedQty, 
			ReasonCode reasonCode, boolean test, boolean isReplaceOnlyQty, int replaceOption, long oldWearerInventoryID) throws Exception
	{
		ReserveProductSizeGradeOnStock reserve = new ReserveProductSizeGradeOnStock(session);
		if (appendToExistingWorkOrder)
		{
			WorkOrderLine line = pdWorkOrderLine.getWorkOrderLineForReplacement(trans, wo.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), reasonCode.getID());
			if (line!=null)
			{
				line.setInstructions(wi.getRemark());
				//appending
				line.setQuantityOrdered(line.getQuantityOrdered()+orderedQty);
				if (!test){
					pdWorkOrderLine.store(trans, line);
					// For on-hand work orders, only the added quantity is reserved: the line is
					// set to that quantity with 0 cancelled for the reservation and restored
					// afterwards. A line at 3 ordered and 1 cancelled, increased by 2, is stored
					// as 5 and 1, and the reservation is made for 2.
					if (wo.getDeliverFrom()==2)
					{
						// change quantity to qty to replace in case of on hand
						int prevOrdered = line.getQuantityOrdered();
						int prevCancelled = line.getQuantityCancelled();
						line.setQuantityOrdered(orderedQty);
						line.setQuantityCancelled(0);
						reserve.makeWorkOrderLineReservation(trans, line, wo);
						line.setQuantityOrdered(prevOrdered);
						line.setQuantityCancelled(prevCancelled);
					}
				}
				return line;
			}
		}
		WorkOrderLine line = new WorkOrderLine();
		line.setInstructions(wi.getRemark());
		line.setProduct(wi.getProduct());
		line.setSizeDefinition(wi.getSizeDefinition());
		line.setFinishingMethod(wi.getFinishingMethod());
		// No default grade for customer, product, size, wearer and reason stops the line with an
		// exception, which the caller reports.
		QualityGrade grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, we, reasonCode);
		if (grade==null)
			throw new Exception(res.getString(" proxyPL_Message55")+" "+customer.getNumber()+"/"+wi.getProduct().getCode()+"/"+we.getWearer().getWearerNumber()+"/"+we.getSequenceNumber()+"/"+reasonCode.getCode());
		line.setRequestedGrade(grade);
		line.setReasonCode(reasonCode);
		line.setCompletionDate(ABSUtil.getABSMaxDate());
		
		ProductListPerCustomer plpc = null;
		try
		{
			// The product list entry must be valid today; a failed or empty lookup raises the same
			// exception.
			plpc = pdPLPC.getProductListPerCustomer(trans, new Date(System.currentTimeMillis()), customer.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), -1, false, true);
		}
		catch (Exception e)
		{
			throw new Exception(res.getString(" proxyPL_Message56")+" "+customer.getNumber()+"/"+(wi.getProduct().getCode()==null?String.valueOf(wi.getProduct().getID()):wi.getProduct().getCode())+"/"+(wi.getSizeDefinition().getCode()==null?String.valueOf(wi.getSizeDefinition().getID()):wi.getSizeDefinition().getCode())+"/"+(wi.getFinishingMethod().getCode()==null?String.valueOf(wi.getFinishingMethod().getID()):wi.getFinishingMethod().getCode()));
		}
		if (plpc==null)		
			throw new Exception(res.getString(" proxyPL_Message56")+" "+customer.getNumber()+"/"+(wi.getProduct().getCode()==null?String.valueOf(wi.getProduct().getID()):wi.getProduct().getCode())+"/"+(wi.getSizeDefinition().getCode()==null?String.valueOf(wi.getSizeDefinition().getID()):wi.getSizeDefinition().getCode())+"/"+(wi.getFinishingMethod().getCode()==null?String.valueOf(wi.getFinishingMethod().getID()):wi.getFinishingMethod().getCode()));
		
		line.setCodeUniquely(plpc.isCodeUniquely());
		
		line.setQuantityOrdered(orderedQty);
		// The emblem template comes from the inventory, else from the product list entry, but
		// emblem rows are built only from the inventory's template.
		if (wi.getEmblemTemplate()!=null)
			line.setEmblemTemplate(wi.getEmblemTemplate());
 		else
 			line.setEmblemTemplate(plpc.getEmblemTemplate());	
		line.setDbFlag('I');
		// get all wearer inventory modifications
		ArrayList modifications = wi.getAllModifications();
		if (modifications!=null && modifications.size()>0)
		{
			ArrayList wolModif = new ArrayList();
			Iterator it3 = modifications.iterator();
			while (it3.hasNext())
			{
				WearerInventoryModification wim = (WearerInventoryModification)it3.next();
				WorkOrderLineModification wolm = new WorkOrderLineModification(wim,wim.getSequenceNumber());
				wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
		   		wolModif.add(wolm);
			}
			line.setAllWorkOrderLineModification(wolModif);
		}
		// set emblems if needed
 		if (wi.getEmblemTemplate()!=null)
 		{
 			pdEmblemTemplate.load(trans,wi.getEmblemTemplate());
 			ArrayList emblems  = wi.getEmblemTemplate().getAllEmblems();
            if (emblems!=null)
            {
	 			ArrayList workorderlinesemblems  = new ArrayList();
	 			Iterator it4 = emblems.iterator();
	 			while (it4.hasNext())
	 			{
	 				EmblemTemplateLine embl = (EmblemTemplateLine)it4.next();
	 				WorkOrderLineEmblem wole = new WorkOrderLineEmblem();
	 	 			wole.setEmblemTemplateLine(embl);
	 				wole.setProduct(null);
	 				wole.setSizeDefinition(null);
	 				wole.setAttachmentBy(embl.getAttachmentBy());
	 				// Quantity per garment times the ordered quantity, e.g. 2 emblems for 3
	 				// garments request 6.
	 				wole.setQtyRequested(embl.getQtyPerGarment()*line.getQuantityOrdered());
	 				wole.setQtyIssued(0);
	 				wole.setPlacement(embl.getPlacement());
	 				wole.setDbFlag('I');
	 				wole.setEmbroideryLettering(embl.isEmbroideryLettering());
	 				if(embl.isEmbroideryLettering()==true) {
		 				// emblem type 2 takes the lettering of the employment
		 				if(embl.getEmblemType() == 2) {
		 					wole.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
		 					wole.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
		 					wole.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
		 				}
		 				else {
		 					wole.setEmbroideryLetteringLine1(embl.getEmbroideryLetteringLine1());
		 					wole.setEmbroideryLetteringLine2(embl.getEmbroideryLetteringLine2());
		 					wole.setEmbroideryLetteringLine3(embl.getEmbroideryLetteringLine3());
		 				}
	 				}
	 				workorderlinesemblems.add(wole);
	 			}
	 			line.setAllEmblems(workorderlinesemblems);
            }
 		}
 		
 		// Replace-only-quantity lines keep the replace option, other lines get 0, and both keep
 		// the old inventory ID.
 		if(isReplaceOnlyQty){
 			line.setReplaceOption(replaceOption);
 			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
 		}
 		else {	//Default!
 			line.setReplaceOption(0);
 			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
 		}
 			
		line.setWorkOrder(wo);
		if (!test)
		{
			line.setID(pdWorkOrderLine.create(trans, line));
			// If the work order is created as a "on Hand" workorder, make the necessary stockroom reservation lines
			if (wo.getDeliverFrom()==2)
			{
				reserve.makeWorkOrderLineReservation(trans, line,wo);
			}
		}
		return line;
	}
	
	/**
	 * Set by setDiffCircMethod; 0 by default. Values 1 and 2 change the max inventory and order
	 * quantities during the run and the max inventory of new destinations.
	 */
	private int difCircMethod = 0;
	
	public void setDiffCircMethod(int difCircMethod) {
		this.difCircMethod = difCircMethod;
	}
	
	/**
	 * Loads each modification of the line and writes an error message when its inactive date lies
	 * before the reference date. A failed load goes to the handler and the loop continues if the
	 * handler returns.
	 */
	private void checkInactiveModifications(Transaction trans, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, WorkOrderLine wol, Date workOrderNeededDate) throws ServerArchipelException
	{
        // if the work order will be created, check the modifications on the work order lines
		
		if (wol == null)
		  return;
		
        ArrayList modificationWorkOrderLines = wol.getAllWorkOrderLineModification();
        if (modificationWorkOrderLines!=null)
        {
        	Iterator it = modificationWorkOrderLines.iterator();
        	
        	// we need to compare the modification inactive date to the work order needed date OR the NOW date (whichever is pointing to the most future time)
        	Date currentDate =  new Date(System.currentTimeMillis());
        	// The reference date is the needed date when that lies after today, otherwise today.
        	// A modification whose inactive date lies before the reference date gives the message.
        	Date referenceDate = ((workOrderNeededDate != null) && (ABSUtil.compareSQLDates(workOrderNeededDate, currentDate) == 1))?workOrderNeededDate:currentDate;
        	
            while(it.hasNext())
            {
                WorkOrderLineModification wolm = (WorkOrderLineModification)it.next();
                
                try {
                	pdModification.loadInfo(trans, wolm);
                	
                	// With the needed date 10 days ahead and a modification inactive 5 days ahead,
                	// the message is written.
                	if (ABSUtil.compareSQLDates(referenceDate, wolm.getDateInactive()) == 1) {
                		String message = res.getString("msgModification") + " " + wolm.getCode() + " "+res.getString("msgInactive");
						logFile.addLine(message);
						if (proxyPL!=null)
							proxyPL.setErrorMessage(message);
                	}
                }catch(Exception e) {
                	ExceptionHandlerServer.handle(e);
                }

            }
        }
	}

	/**
	 * Used to undo an outscan sort batch before a replacement from a sort batch.
	 */
	private ScanService scanService;
	private boolean hasBatchJob;
	private boolean hasModuleNODELIVERYREASONS;
	boolean hasCentralStock;
	boolean hasINTERNALCALC;
	
	//inner class to manage the process file
	private class ProcessLogFile
	{
		/**
		 * Log folder path; the processes subfolder is created when it does not exist.
		 */
		private String path;
		private String fileName;
		/**
		 * Built when the object is created, so the start time written is the construction time,
		 * not the time start runs.
		 */
		private final String startMsg = res.getString("msg_repl_Started_at") + " " + new java.util.Date();
		private OutputStreamWriter fileOutput = null;
		
		// determine the log directory and file name
		public ProcessLogFile(String processName) throws ServerArchipelException{
			// The file name is the process name plus a millisecond timestamp plus .txt; a failure
			// goes to the handler.
			try {
				//create the path
				path = ABSFolders.getInstance().getLogFolder()+File.separatorChar+"processes";
				//create the directory if it doesn't exist
				File dir = new File(path);
				boolean createDir = false;
				if (!dir.isDirectory())
				    createDir = dir.mkdirs();
				path = dir.getPath();
				fileName = processName+"_"+ABSUtil.getTimestampMsToString(new Timestamp(System.currentTimeMillis()))+".txt";
			}catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		
		/**
		 * Opens the file, replacing an existing file of the same name, with the charset from
		 * EXPORTCHARSET, then writes the start line and a blank line.
		 */
		private void start() throws ServerArchipelException{
			try {
				Charset asciiCharset = Charset.forName(charsetName);
				fileOutput = new OutputStreamWriter(new FileOutputStream(path+File.separatorChar+fileName, false), asciiCharset);
				fileOutput.write(startMsg);
				fileOutput.write(NEWLINE);
				fileOutput.write(NEWLINE);
				fileOutput.flush();
			}catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		
		/**
		 * Writes the finish line and closes the writer; no line can be added after this.
		 */
		public void end() throws ServerArchipelException{
			try {
				fileOutput.write(NEWLINE);
				fileOutput.write(res.getString("msg_repl_Finished_at") + " " + new java.util.Date());
				fileOutput.flush();
				fileOutput.close();
			}catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		
		/**
		 * Each line is flushed at once, so the log is readable while the run is still going.
		 */
		public void addLine(String msg) throws ServerArchipelException {
			try {
				fileOutput.write(msg);
				fileOutput.write(NEWLINE);
				fileOutput.flush();
			}catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
	
}
