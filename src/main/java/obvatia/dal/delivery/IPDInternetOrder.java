/*
 * Declares the persistence contract for internet orders and their lines. Every method takes the
 * caller's Transaction first and reports failure through ServerArchipelException, so several calls
 * can share one transaction the caller supplies. On top of the generic InternetOrder operations
 * inherited from IPersistenceDelegate, it adds queries, deletions and confirmation changes keyed
 * by delivery date, customer, department, distribution point and web user. Most queries return a
 * raw ArrayList, whose element type the compiler does not check, so callers must cast; only some
 * later overloads return typed lists. Date is java.sql.Date through the import, so the unqualified
 * and fully qualified dates are the same type.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Persistence delegate for internet orders and their lines.
 */
public interface IPDInternetOrder
	extends IPersistenceDelegate<InternetOrder>
{
	/**
	 * Chosen by arity: it takes three ids after the date (DCObjectId, ROObjectId, cPerson), while
	 * the next overload takes two.
	 */
	ArrayList getCollection(Transaction tr, java.sql.Date dlvDate, 
			long DCObjectId, long ROObjectId, long cPerson)
			throws ServerArchipelException;
	/**
	 * The two-id variant; passing a third long selects the previous overload instead.
	 */
	ArrayList getCollection(Transaction tr, java.sql.Date dlvDate, long dPointId, long donId)
	throws ServerArchipelException;
	

	/**
	 * The single-date detail query; it needs the trailing forTotClearBatchCount, which the
	 * two-date range form just below does not take.
	 */
	ArrayList getDetailCollection(Transaction tr, java.sql.Date dlvDate,
		long dPointId, long productId, long departmentId,
		boolean onlyLinesYouAreResponsiblefor,boolean doNotReturnLineInThisFilter,
		boolean clearBatchCount,long activeUserId,boolean forTotClearBatchCount)	
		throws ServerArchipelException;
	/**
	 * The range form with no trailing boolean. The later range overload takes the same arguments
	 * plus a final boolean, and there the ninth parameter is
	 * doNotReturnLineInThisFilterForDeplProdLC rather than clearBatchCount, so adding or dropping
	 * that last argument changes which flag the ninth value is read as.
	 */
	ArrayList getDetailCollection(Transaction tr, java.sql.Date fromDate, 
		java.sql.Date toDate, long dPointId, long productId, long departmentId,
		boolean onlyLinesYouAreResponsiblefor,boolean doNotReturnLineInThisFilter,
		boolean clearBatchCount,long activeUserId)	
		throws ServerArchipelException;
	/**
	 * Its parameters match the range getDetailCollection above, but it is a separate method, so
	 * the name picks it, not the argument list.
	 */
	ArrayList getDetailCollectionForReport(Transaction tr, java.sql.Date fromDate, 
		java.sql.Date toDate, long dPointId, long productId, long departmentId,
		boolean onlyLinesYouAreResponsiblefor,boolean doNotReturnLineInThisFilter,
		boolean clearBatchCount,long activeUserId)	
		throws ServerArchipelException;
	
	ArrayList getCollectionForSCS(Transaction tr, java.sql.Date dlvDate, long dPointId, long userId)
			throws ServerArchipelException;	
	/**
	 * Passing a delivery date as a fifth argument selects the next overload; this one takes no
	 * date.
	 */
	ArrayList getNotProcessedForCustomer(Transaction tr, long customerID,
			long webUserID,boolean newWeb)
			throws ServerArchipelException;
	ArrayList getNotProcessedForCustomer(Transaction tr, long customerID,
			long webUserID,boolean newWeb, java.sql.Date dlvDate)
			throws ServerArchipelException;
	
	void deleteObsoleteData(Transaction tr, long customerID)
		throws ServerArchipelException;
	ArrayList getNotProcessedForDistrPoint(Transaction tr,
		long dPointId) throws ServerArchipelException;
	/**
	 * Returns nothing, while createOrStoreLine returns a long and takes a create flag, so code
	 * that needs a value back from saving a line must use the latter.
	 */
	void createLine(Transaction tr, long iOrderId, InternetOrderLine line)
		throws ServerArchipelException;
	void deleteNotProcessedForDistrPoint(Transaction tr,
		long dPointId, long cPerson, long dCustId, long productListId)
			throws ServerArchipelException;
	long createOrStoreLine(Transaction tr, long iOrderId,
			InternetOrderLine line, boolean create) throws ServerArchipelException;
	/**
	 * Returns void and takes the InternetOrder itself, so anything it loads can reach the caller
	 * only through that object.
	 */
	void loadInternetOrderLineReferenceDetails(Transaction tr, InternetOrder io)
		throws ServerArchipelException;
	ArrayList changeFinishingMethod(Transaction tr,
		long iOrderId, long iolineId, long locationId, long handlerId,
		long batchId, long finishingMId)
		throws ServerArchipelException;
    int getNormStockAmountForLine(Transaction tr, long cdplId, long dpId,
        long productId, long productCategoryId,
        int sizeDifferenceCodeId, Date dlvDate,
        int deplMstTypeId, int amountDescriptionId,
        boolean isAtomic) throws ServerArchipelException;

    /**
     * Same arguments as the previous overload plus a ProductListPerDistributionPoint, for callers
     * that already hold that object.
     */
    int getNormStockAmountForLine(Transaction tr, long cdplId, long dpId,
        long productId, long productCategoryId,
        int sizeDifferenceCodeId, Date dlvDate,
        int deplMstTypeId, int amountDescriptionId,
        boolean isAtomic, ProductListPerDistributionPoint deplProdLC) throws ServerArchipelException;

	int getStandardAmountQuantityForLine(Transaction tr, long productId, Date dateFrom,
		long customerId,long deplProdlId,long expeditionCode) throws ServerArchipelException;
	/**
	 * An unrelated parameter shape: DistributionPoint and ProductListPerDistributionPoint objects
	 * plus a checkTimeUnit flag, instead of primitive ids and an expeditionCode.
	 */
	int getStandardAmountQuantityForLine(Transaction tr, DistributionPoint dp,
		Date validFrom, ProductListPerDistributionPoint deplProdLC,
		boolean checkTimeUnit) throws ServerArchipelException;
	/**
	 * Returns a typed list of Department, so callers need no cast.
	 */
	ArrayList<Department> getAllDepartmentsForInternetOrderDate(Transaction tr,
			long customerId, long webUserId, Date dlvDate)
		throws ServerArchipelException;
	ArrayList getDetailCollection(Transaction tr, java.sql.Date fromDate, java.sql.Date toDate,
			long dPointId, long productId, long departmentId,
			boolean onlyLinesYouAreResponsiblefor,boolean doNotReturnLineInThisFilter,
			boolean doNotReturnLineInThisFilterForDeplProdLC,long activeUserId,
			boolean forTotClearBatchCount)	
			throws ServerArchipelException;
	/**
	 * productCategoryInBatches is a raw ArrayList, so its element type is not checked at compile
	 * time.
	 */
	ArrayList getInternetOrders(Transaction tr, long productId,
		ArrayList productCategoryInBatches,
		long deplCodeId,long productDiffId,long routeId,
		long modelId)
		throws ServerArchipelException;
	void deleteNotProcessedForCustomer(Transaction tr,
			long customerID, long scheduleID, long webUserID,Date countDate)
			throws ServerArchipelException;
	/**
	 * The only delete method here that returns a value, a String; the other deletes return void.
	 */
	String deleteNotConfirmedForCustomer(Transaction tr,long customerID,
		Date countDate,boolean deleteOrders,
		boolean future,long scheduleID,long webUserID)
		throws ServerArchipelException;
	InternetOrder getInternetOrderForDistributionPoint(Transaction tr,java.sql.Date dlvDate, 
		long customerID, long departmentID, long distributionID, String tom, int deliveryDayDetermination) 
		throws ServerArchipelException;
	void createInternetOrdersForWeb(Transaction tr,
		long expeditionCodeId, long deplCodeId, Date dlvDate, long dPointId)
		throws ServerArchipelException;
	/**
	 * Has the same five parameter types, in the same order, as revokeConfirmation below, so a call
	 * sent to the wrong one of the two still compiles.
	 */
	void clearCountsForDepartment(Transaction tr,long customerID,long departmentID,
		long distributionID,Date countDate)
		throws ServerArchipelException;
	void revokeConfirmation(Transaction tr,long customerID,long departmentID,
		long distributionID,Date countDate)
		throws ServerArchipelException;
	/**
	 * The list-based counterpart of revokeConfirmation: the caller passes the orders instead of
	 * customer, department, distribution point and date.
	 */
	void revokeConfirmationPerInternetOrders(Transaction tr, ArrayList<InternetOrder> internetOrders)
		throws ServerArchipelException;
	void updateInternetOrdersForWeb(Transaction tr,InternetOrder io)
		throws ServerArchipelException;
	ArrayList getConfirmedOrders(Transaction tr,long customerID,int status)
		throws ServerArchipelException;
	
	/**
	 * Unlike the older overloads, this one returns a typed ArrayList<InternetOrder> and takes
	 * reportRunID last. The raw-ArrayList overloads hand back Object elements that
	 * callers must cast, and a wrong cast fails only at runtime.
	 */
	ArrayList<InternetOrder> getDetailCollection(Transaction tr, java.sql.Date date,
			long customerID, long fromDepartmentNo, long toDepartmentNo,
			boolean blank,boolean stockLines,
			boolean orderLines,long webUserID,
			boolean calculateTotals, long reportRunID)	
			throws ServerArchipelException;
	/**
	 * The range form of the typed getDetailCollection; the toDate after fromDate separates it from
	 * the single-date typed overload.
	 */
	ArrayList<InternetOrder> getDetailCollection(Transaction tr, java.sql.Date fromDate, 
		java.sql.Date toDate, long customerID, long fromDepartmentNo, long toDepartmentNo,
		boolean blank,boolean stockLines,
		boolean orderLines,long webUserID, boolean calculateTotals, long reportRunID)	
		throws ServerArchipelException;
	/**
	 * Same parameter shape as the raw-list getDetailCollectionForReport plus a trailing
	 * reportRunID. That last argument alone selects this typed overload.
	 */
	ArrayList<InternetOrder> getDetailCollectionForReport(Transaction tr, java.sql.Date fromDate, 
		java.sql.Date toDate, long customerID, long fromDepartmentNo, long toDepartmentNo,
		boolean blank,boolean stockLines,
		boolean orderLines,long webUserID, long reportRunID)	
		throws ServerArchipelException;
	/**
	 * Despite the get prefix it returns void; apart from the ids, its only object argument is the
	 * LALogFile.
	 */
	void getProcessedOrdersForCustomer(Transaction tr,
		long deplCodeId, LALogFile logFile)
		throws ServerArchipelException;
	int returnStdAmount(Transaction tr, 
			long expeditionCodeObjectId,
			Date now,
			long depId,
			long distrPointId,
			int amount
	)throws ServerArchipelException;
	void processImportStockCountTransaction(Transaction tr,
		UniqueItem uniqueItem,DistributionPoint distrPoint,java.sql.Date stockDate,
		String stockUserKeyNumber,String customerArticleNumber)
		throws ServerArchipelException;
	/**
	 * Takes the date as a long dateMillis rather than a java.sql.Date like the other lookups, so
	 * callers must convert.
	 */
	InternetOrder getInternetOrder(Transaction tr,long distributionPointID,long dateMillis)
		throws ServerArchipelException;
	/**
	 * Finds one line by order id plus product, size definition and finishing method ids; these are
	 * four longs in a row, so the compiler does not check their order.
	 */
	InternetOrderLine getInternetOrderLine(Transaction tr,long internetOrderID,
		long productID,long sizeDefinitionID,long finishingMethodID)
		throws ServerArchipelException;
	ArrayList<String> getCountedInternetOrderCustomersForLogOff(Transaction tr,long webUserID)
		throws ServerArchipelException;
}
