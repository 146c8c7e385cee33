/*
 * Serves the mobile linen-counting app: each public method takes request values, gets a
 * Transaction from TransactionManager for the held Session, reads or writes through the pd*
 * data-access fields, and returns an LAResponseDTO whose error code is "OK", a specific code, or
 * "GENERICERROR" when an exception is caught and logged. Login and the download methods mostly
 * read; only login writes (the device ID) and commits. The process* methods write count, scan,
 * occupancy and sequence data and commit before releasing. Count transactions pass through
 * AllocationProcessor and then build internet orders per consumption point and date. Scan
 * transactions become temporary multi-read batches that are processed on the database side and
 * removed again.
 */
package obvatia.bl.webservices.la;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.la.LAUhfTagReaderConfigurationDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Instance state is the session plus data-access helpers; no method stores per-call data in a
 * field, so a call's data lives only in its locals and its Transaction.
 */
public class LinenAssistantMobileWS extends MethodObject {

    /**
     * Public constant holding the lowest supported device app version as a string; the methods
     * here take appVersion but do not compare it.
     */
    public static final String MIN_ANDROID_LA_SUPPORTED_VERSION = "1.00";

    /**
     * Used only in the confirm-order step of processCountTransactions, where it processes the
     * customer's internet orders inside the same transaction.
     */
    private StockCountingService stockCountingService;

    /**
     * Static with a single permit, so one lock is shared by every instance in the JVM; it guards
     * the look-up-then-write of on-site inventory lines in processCountTransactions.
     */
    private static Semaphore sem = new Semaphore(1);

    //------------------------------
    //PRIVATE INSTANCE VARIABLES
    //------------------------------
    private Session session;
    /**
     * Data-access objects; the methods here pass the current Transaction on each call, except the
     * UHF tag filter read in login, which passes null.
     */
    private IPDWEBUser pdWebUser;
    private IPDCustomer pdCustomer;
    private IPDWEBUserCustomer pdWebUserCustomer;
    private IPDUniqueItem pdUniqueItem;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProduct pdProduct;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDMultiReadScanBatch pdMultiReadScanBatch;
    private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
    private IPDWorkstation pdWorkstation;
    private IPDUHFTagFilter pdUHFTagFilter;
    private IPDStockCountSchedule pdStockCountSchedule;
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    private IPDDepartment pdDepartment;
    private IPDInternetOrder pdInternetOrder;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Built in the constructor with this session; it handles the reallocation, emergency and
     * return count types and the allocation status updates after counts.
     */
    private AllocationProcessor allocationCountTransactionsProcessor;
    /**
     * Result of the multi-read scan database procedures that counts as success; any other value is
     * reported through ExceptionHandlerServer.handle.
     */
    private static final int DATABASE_OPERATION_RESULT_CODE_OK         = 0;


    /**
     * The session is used for every getTransaction call and for the business unit and system user
     * read during scan processing; the AllocationProcessor receives the same session.
     */
    public LinenAssistantMobileWS(Session session) {
        this.session = session;
        allocationCountTransactionsProcessor = new AllocationProcessor(session);
    }

    /**
     * Checks a web user's username and password, then fills the response with the user's
     * customers, departments and UHF tag reader configuration and stores the device ID. Checks run
     * in a fixed order and stop at the first failure: no user WU001, password mismatch WU005,
     * inactive WU002, read-only WU003, no customers WU004. appVersion is not read in this method.
     */
    public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) {

        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        try {
            
            // The transaction is obtained inside the try, so a failure to get one ends as
            // GENERICERROR, and the finally releases it only when it was assigned.
            trans = TransactionManager.getInstance().getTransaction(session);
            
            //1. LOGIN
            LAWebUserDTO webUserDTO = pdWebUser.getWebUserLALogin(trans, webUserUsername);

            if (webUserDTO==null)
            {
                responseDTO.setErrorCode("WU001");
                // Early returns skip the commit; the finally block still releases the transaction,
                // so nothing from this call is stored on these paths, including the device ID.
                return responseDTO;
            }
            else if(!ABSCripto.decryptPassword(webUserDTO.getPassword()).equals(ABSCripto.decryptPassword(password)))
            {
                responseDTO.setErrorCode("WU005");
                return responseDTO;
            }
            else if (!webUserDTO.isActive())
            {
                responseDTO.setErrorCode("WU002");
                return responseDTO;
            }
            else if (webUserDTO.isReadOnly())
            {
                responseDTO.setErrorCode("WU003");
                return responseDTO;
            }

            // The user is attached to the response before the customer check, so a WU004 reply
            // still carries the checked user data.
            responseDTO.setWebUser(webUserDTO);

            //2. GET CUSTOMER
            ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(trans, webUserDTO.getWebUserID());

            // A null or empty customer list both end the login with WU004 before any department or
            // device data is read.
            if (customers==null || customers.size()==0) {
                responseDTO.setErrorCode("WU004");
                return responseDTO;
            }
            
            // loadLACustomer fills each customer DTO in place; the list is attached to the user
            // only after the commit succeeds.
            for (int k=0; k<customers.size(); k++) {
                pdCustomer.loadLACustomer(trans, customers.get(k));
            }

            // Departments are read by the user's ID from the DTO returned at login, not from the
            // request.
            webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartments(trans, webUserDTO.getWebUserID()));

            // Tag filter loading has its own try: if it fails the error is only logged and
            // filterData stays the empty list, so login still succeeds with an empty reader
            // configuration.
            ArrayList filterData = new ArrayList();
            try
            {
                filterData = pdUHFTagFilter.getCollection(null);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }

            // The configuration list is replaced with a fresh one before filling, so the reply
            // holds exactly the filters read now, one DTO per UHFTagFilter with its ID, scan
            // prefix filter, replace prefix and replacement text.
            webUserDTO.setUhfTagReaderConfiguration(new ArrayList<>());
            for (int i=0; i<filterData.size(); i++) {
                UHFTagFilter utf = (UHFTagFilter) filterData.get(i);
                webUserDTO.getUhfTagReaderConfiguration().add(new LAUhfTagReaderConfigurationDTO(utf.getID(), utf.getScanPrefixFilter(), utf.getReplacePrefix(), utf.getReplaceWith()));
            }

            // Stores the device ID for the user with the flags true and false; this is the only
            // write in login and it is committed just below.
            pdWebUser.updatePhoneId(trans, webUserDTO.getWebUserID(), deviceId, true, false);

            
            // Committing before setting OK means a failed commit is reported as GENERICERROR,
            // never as OK.
            trans.commit();
            webUserDTO.setCustomers(customers);
            responseDTO.setErrorCode("OK");
            
        } 
        catch (Exception ex) {
            // Any exception from the data layer or the steps above is logged and mapped to
            // GENERICERROR; the response may already hold partial data such as the web user.
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        
        return responseDTO;
    }
    
    /**
     * Read-only: returns, per product, the unique items for the customer and web user. The data
     * layer gives a map keyed by product ID whose values gather their items in a StringBuilder;
     * each builder's text is copied into the DTO's string field before sending. The list follows
     * HashMap key order, so product order in the reply is not fixed.
     */
    public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            // One DTO per product key; the map's values are reused as the reply objects, not
            // copied.
            HashMap<Long, LAUniqueItemDTO> uiMap = pdUniqueItem.getUniqueItemsPerProductLA(trans, customerID, webUserID);
            
            ArrayList<LAUniqueItemDTO> uiPerProductList = new ArrayList();
            
            Set<Long> products = uiMap.keySet();
            for (Long p : products) {
                LAUniqueItemDTO laUI = uiMap.get(p);
                laUI.setUniqueItems(laUI.getUniqueItemsSB().toString());
                uiPerProductList.add(laUI);
            }
            responseDTO.setUniqueItems(uiPerProductList);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }
    
    /**
     * Read-only: fetches the product list for the web user and customer and returns it with OK;
     * nothing is committed, the transaction is only released. appVersion is not read.
     */
    public LAResponseDTO downloadCustomerProductDataLA(String appVersion, long webUserID, long customerID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        ArrayList<LAProductDTO> products = new ArrayList();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            // The empty list set above is replaced by whatever the data layer returns, so the
            // reply carries that value as it is.
            products = pdProduct.getProductDataForLA(trans, webUserID, customerID);
            
            responseDTO.setProducts(products);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }

    /**
     * Read-only: returns the customer's consumption points, which the data layer provides through
     * its department query, without committing.
     */
    public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        ArrayList<LAConsumptionPointDTO> departments = new ArrayList();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            departments = pdDistributionPoint.getDepartmentsForLA(trans, customerID);
            
            responseDTO.setConsumptionPoints(departments);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }

    /**
     * Read-only: returns the product-list-per-distribution-point rows for the customer; count
     * transactions sent back later refer to these rows by their IDs.
     */
    public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        ArrayList<LAProductsPerDistributionPointDTO> plpd = new ArrayList();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            plpd = pdProductListPerDistributionPoint.getProductsPerDistributionPointLA(trans, customerID);
            
            responseDTO.setPlpd(plpd);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }	
    
    /**
     * Both schedule lists are read from the same data-access object inside one transaction, so
     * schedules and their department links come from one read; neither call writes.
     */
    public LAResponseDTO downloadReplSchedDataLA(long customerID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            ArrayList<LAReplenishmentScheduleDTO> replSched = pdStockCountSchedule.getReplenishmentScheduleForCustomerLA(trans, customerID);
            ArrayList<LAReplenishmentScheduleDeptDTO> replSchedDept = pdStockCountSchedule.getReplenishmentScheduleDeptForCustomerLA(trans, customerID);
            
            responseDTO.setReplenishmentSchedules(replSched);
            responseDTO.setReplenishmentScheduleDepartments(replSchedDept);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }
    
    /**
     * Repeats the customer and department part of login for an already known web user ID, without
     * checking credentials, status or device ID, and without committing. The returned user DTO
     * carries only the ID, customers and departments; no other user field is set here.
     */
    public LAResponseDTO refreshCustomerDataLA(long webUserID) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        LAWebUserDTO webUserDTO = new LAWebUserDTO();
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            responseDTO.setWebUser(webUserDTO);

            // The ID is set on the fresh DTO so the department query below can read it back from
            // the same object.
            webUserDTO.setWebUserID(webUserID);
            
            //2. GET CUSTOMER
            ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(trans, webUserID);

            // Same WU004 rule as login: a null or empty customer list ends the call, with the user
            // DTO already attached to the response.
            if (customers==null || customers.size()==0) {
                responseDTO.setErrorCode("WU004");
                return responseDTO;
            }
            
            for (int k=0; k<customers.size(); k++) {
                pdCustomer.loadLACustomer(trans, customers.get(k));
            }
            
            webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartments(trans, webUserDTO.getWebUserID()));
            
            webUserDTO.setCustomers(customers);
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            responseDTO.setErrorCode("GENERICERROR"); 
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

        return responseDTO;	
    }
    
    /**
     * Applies a batch of count transactions in one transaction: types 3, 6 and 7 go to the
     * allocation processor; every other type adjusts on-site inventory and, for type 2, records
     * its consumption point and requested delivery date. Allocation statuses are then updated
     * where nothing is left unallocated, internet orders and lines are built per recorded point
     * and date, and, when confirmOrder is set, the customer's orders are processed. customerID
     * starts at -999 and ends as the customer of the last ordinary count transaction.
     */
    public LAResponseDTO processCountTransactions(long sysUserId, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        OnSiteInventoryAdjustment onSiteInventoryAdjustment = null;
        HashMap<Long, HashSet<Long>> countTransactionsStockCount = new HashMap<>();
        long customerID = -999;
        try {
            // Trace logging runs only when the company short name matches the literal tested here;
            // it sits in its own try so a logging failure never stops count processing.
            if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                ExceptionHandlerServer.addToLog("START TRANSACTION -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " WEB USER: " + webUser + " CONFIRM ORDER: " + confirmOrder + " COUNT TRANSACTIONS NUMBER: " + (countTransactions != null ? countTransactions.size() : "EMPTY"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.addToLog(e.getMessage());
        }
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            // Type 3 transactions are queued after reallocation, split by whether they carry a
            // replenishment schedule, and deduplicated so each schedule/date or point/date pair is
            // checked once.
            List<LACountTransactionDTO> countTransactionScheduledList = new ArrayList<>();
            List<LACountTransactionDTO> countTransactionConsPointList = new ArrayList<>();
            
            //1.AMEND ON SITE INVENTORY
            if (countTransactions != null) {
                for (LACountTransactionDTO ct : countTransactions) {
                    // Types 3, 6 and 7 only reach the allocation processor and then skip the
                    // inventory and order steps through the continue below.
                    if (ct.getTransactionType() == 3 || ct.getTransactionType() == 6 || ct.getTransactionType() == 7) {
                        switch ((int) ct.getTransactionType()) {
                            case 3:
                                processReallocateCountTransaction(trans, ct, webUser);
                                // A schedule ID above zero sends the transaction to the schedule
                                // list, where every consumption point on that schedule is checked;
                                // zero or less checks only its own consumption point.
                                if (ct.getReplenishmentSchedule() > 0) {
                                    addCountTransactionToScheduledList(ct, countTransactionScheduledList);
                                } else {
                                    addCountTransactionToConsPointList(ct, countTransactionConsPointList);
                                }
                                break;
                            case 6:
                                processEmergencyCountTransaction(trans, ct, webUser);
                                break;
                            case 7:
                                processReturnCountTransaction(trans, ct, webUser);
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    // Any other type becomes an on-site inventory adjustment with origin 7 for its
                    // product-list-per-distribution-point row, dated by the transaction timestamp,
                    // with quantity getMDiff cast to int; loadSumOfOnSiteQty fills the DTO first.
                    customerID = ct.getCustomerID();
                    pdProductListPerDistributionPoint.loadSumOfOnSiteQty(trans, ct);
                    onSiteInventoryAdjustment = new OnSiteInventoryAdjustment();
                    onSiteInventoryAdjustment.setProductListPerDistribPoint(new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID()));
                    onSiteInventoryAdjustment.setOrigin(7);
                    // The inventory date comes from the device timestamp, while the record
                    // timestamp is the server's current time.
                    onSiteInventoryAdjustment.setInventoryDate(new Date(ct.getTransactionTimestamp()));
                    onSiteInventoryAdjustment.setQuantity((int) ct.getMDiff());
                    onSiteInventoryAdjustment.setReference(null);
                    onSiteInventoryAdjustment.setSystemUserID(sysUserId);
                    onSiteInventoryAdjustment.setTimestamp(new Timestamp(System.currentTimeMillis()));

                    // The single permit serialises the look-up-then-write across all instances in
                    // this JVM, so two requests for the same row, date and origin cannot both find
                    // no line and both create one; when a line exists, it is overwritten with the
                    // new values under its ID.
                    try{
                        sem.acquire();
                        OnSiteInventoryAdjustment osia = pdOnSiteInventoryAdjustment.getOnSiteInventoryLinePerPLPDPAndOrigin(trans, ct.getProductListPerDistributionPointID(), new Date(ct.getTransactionTimestamp()), 7);
                        if (osia == null)
                        {
                            pdOnSiteInventoryAdjustment.create(trans, onSiteInventoryAdjustment);
                        }
                        else
                        {
                            onSiteInventoryAdjustment.setID(osia.getID());
                            pdOnSiteInventoryAdjustment.store(trans, onSiteInventoryAdjustment);
                        }
                    } catch (Exception e){
                        // Rethrowing sends the failure to the outer catch; the finally still
                        // returns the permit so later requests are not blocked.
                        throw e;
                    } finally {
                        sem.release();
                    }

                    //2.GET STOCK COUNT DATES (for fixing internet orders)
                    if (ct.getTransactionType() == 2) {
                        if (countTransactionsStockCount.containsKey(ct.getConsumptionPointID())) {
                            countTransactionsStockCount.get(ct.getConsumptionPointID()).add(ct.getRequestedDelDate());
                        } else {
                            countTransactionsStockCount.put(ct.getConsumptionPointID(), new HashSet<>());
                            countTransactionsStockCount.get(ct.getConsumptionPointID()).add(ct.getRequestedDelDate());
                        }
                    }
                }
            }
            
            // For each queued schedule/date pair, every consumption point on that schedule is
            // checked; when getNoOfProductsNotAllocated returns 0 for the date, an allocation
            // status is found or created with the arguments 2 and 2 and then updated to 2 by this
            // web user.
            if (!countTransactionScheduledList.isEmpty()) {
                for (LACountTransactionDTO x : countTransactionScheduledList) {
                    ArrayList<DistributionPoint> consumptionPoints = pdStockCountScheduleDist.getConsumptionPointsForSpecificStockCountSchedule(trans, x.getReplenishmentSchedule());
                    if (consumptionPoints!=null && !consumptionPoints.isEmpty())
                    {
                        for (DistributionPoint c : consumptionPoints) {
                            // A non-zero count leaves that point's status untouched; the check is
                            // repeated per point, so points on one schedule can end in different
                            // states.
                            int noOfProductsNotAllocated = pdProductListPerDistributionPoint.getNoOfProductsNotAllocated(trans, ABSUtil.fromLongToDate(x.getRequestedDelDate()), c.getID(), x.getReplenishmentSchedule());
                            if (noOfProductsNotAllocated == 0) {
                                AllocationStatus as = allocationCountTransactionsProcessor.findAndCreateAllocationStatus(trans, webUser, ABSUtil.fromLongToDate(x.getRequestedDelDate()), x.getReplenishmentSchedule(), c.getID(), 2, 2);
                                if (as != null) {
                                    allocationCountTransactionsProcessor.updateAllocationStatus(trans, as.getID(), 2, webUser);
                                }
                            }
                        }
                    }
                }
            }
            
            if (!countTransactionConsPointList.isEmpty()) {
                for (LACountTransactionDTO x : countTransactionConsPointList) {
                    // Consumption-point entries pass -999 in place of a schedule ID to the
                    // not-allocated count and follow the same rule: a count of 0 leads to the
                    // status update.
                    int noOfProductsNotAllocated = pdProductListPerDistributionPoint.getNoOfProductsNotAllocated(trans, ABSUtil.fromLongToDate(x.getRequestedDelDate()), x.getConsumptionPointID(), -999);
                    if (noOfProductsNotAllocated == 0) {
                        AllocationStatus as = allocationCountTransactionsProcessor.findAndCreateAllocationStatus(trans, webUser, ABSUtil.fromLongToDate(x.getRequestedDelDate()), x.getReplenishmentSchedule(), x.getConsumptionPointID(), 2, 2);
                        if (as != null) {
                            allocationCountTransactionsProcessor.updateAllocationStatus(trans, as.getID(), 2, webUser);
                        }
                    }
                }
            }
            
            //3.FIX INTERNET ORDERS
            Set<Long> consPointKeys = countTransactionsStockCount.keySet();
            // Builds one internet order per recorded consumption point and requested delivery
            // date, looked up by point and the date's millisecond value.
            for (Long cp : consPointKeys) {
                for (Long date : countTransactionsStockCount.get(cp)) {
                    InternetOrder io = pdInternetOrder.getInternetOrder(trans, cp, ABSUtil.fromLongToDate(date).getTime());
                    // A new order is created with status 2 for this web user, then read back and
                    // loaded, so the object used for its lines below is the stored row with its
                    // ID.
                    if (io == null) {   //CREATE INTERNET ORDER
                        io = new InternetOrder();
                        io.setDate(ABSUtil.fromLongToDate(date));
                        io.setDistributionPoint(new DistributionPoint(cp));
                        io.setStatus(2);
                        io.setWebUser(new WEBUser(webUser));
                        pdInternetOrder.create(trans, io);
                        
                        io = pdInternetOrder.getInternetOrder(trans, cp, ABSUtil.fromLongToDate(date).getTime());
                        pdInternetOrder.load(trans, io);
                    } else {            //UPDATE INTERNET ORDER
                        pdInternetOrder.load(trans, io);
                        // An existing order with status 3 or higher is not changed: the reply gets
                        // ORDER_ALREADY_SENT and break leaves only this point's date loop, so that
                        // point's remaining dates are skipped while other consumption points are
                        // still processed and committed.
                        if (io.getStatus() >= 3) {
                            responseDTO.setErrorCode("ORDER_ALREADY_SENT");
                            break;
                        }
                        // A stored order below status 3 is reset to status 2 and reassigned to
                        // this web user, whatever its earlier status was.
                        io.setDate(ABSUtil.fromLongToDate(date));
                        io.setDistributionPoint(new DistributionPoint(cp));
                        io.setStatus(2);
                        io.setWebUser(new WEBUser(webUser));
                        pdInternetOrder.store(trans, io);
                    }
                    
                    InternetOrderLine iol = null;
                    ProductListPerDistributionPoint plpd = null;
                    ProductListPerCustomer plpc = null;
                    // Scans the whole request again for type 2 lines matching this point and date,
                    // so each matching count becomes or updates one order line.
                    for (LACountTransactionDTO ct : countTransactions) {
                        if (ct.getConsumptionPointID() == cp && ct.getRequestedDelDate() == date && ct.getTransactionType() == 2) {
                            plpd = new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID());
                            pdProductListPerDistributionPoint.load(trans, plpd);
                            // The customer product list entry for today's date uses customerID,
                            // which is the customer of the last ordinary count transaction in the
                            // request, together with the counted row's product, size and finishing
                            // method.
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, new Date(System.currentTimeMillis()), customerID, plpd.getProduct().getID(), plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID(), -1, false, true);
                            pdProductListPerCustomer.load(trans, plpc);
                            
                            // An order line is matched by order, product, size and finishing
                            // method; both branches set the same fields and differ only in the
                            // flag given to createOrStoreLine.
                            iol = pdInternetOrder.getInternetOrderLine(trans, io.getID(), plpd.getProduct().getID(), plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID());
                            if (iol == null) {  //CREATE INTERNET ORDER LINE
                                iol = new InternetOrderLine();
                                Product product = new Product(plpd.getProduct().getID());
                                // Product info is loaded only when the customer lacks a custom
                                // code or custom description; each field takes the custom value
                                // when present, e.g. a custom code with no custom description
                                // gives that code with the product's first description.
                                if (plpc.getCustomCode() == null || plpc.getCustomDescription() == null) {
                                    pdProduct.loadInfo(trans, product);
                                }
                                product.setCode(plpc.getCustomCode() != null ? plpc.getCustomCode() : product.getCode());
                                product.setDescription(plpc.getCustomDescription() != null ? plpc.getCustomDescription() : product.getFirstDescription().getDescription());
                                iol.setProduct(product);
                                iol.setSizeDefinition(new SizeDefinition(plpd.getSizeDefinition().getID()));
                                iol.setFinishingMethod(new FinishingMethod(plpd.getFinishingMethod().getID()));
                                iol.setDeliveryVariationID(-999);
                                // The ordered quantity is entered plus scanned, cast to int, e.g.
                                // 3 entered and 5 scanned gives 8.
                                iol.setQuantity((int) (ct.getEnteredQuantity() + ct.getScannedQuantity()));
                                iol.setNormStockAmount((int) ct.getNormStockQty());
                                iol.setStandardDeliveryAmount((int) ct.getStandardDelQty());
                                // The overrule flag sets the line type: "-" gives type 1 and any
                                // other value type 2; only "Y" marks the amount as fixed, compared
                                // case-insensitively.
                                if (ct.getOverruleStandardDelQty().equalsIgnoreCase("-")) {
                                    iol.setType(1);
                                } else {
                                    iol.setType(2);
                                }
                                if (ct.getOverruleStandardDelQty().equalsIgnoreCase("Y")) {
                                    iol.setFixedAmount(true);
                                } else {
                                    iol.setFixedAmount(false);
                                }
                                pdInternetOrder.createOrStoreLine(trans, io.getID(), iol, true);
                            } else {            //UPDATE INTERNET ORDER LINE
                                // Same field values as the create branch; the only difference is
                                // the false flag passed to createOrStoreLine for the line found
                                // above.
                                Product product = new Product(plpd.getProduct().getID());
                                if (plpc.getCustomCode() == null || plpc.getCustomDescription() == null) {
                                    pdProduct.loadInfo(trans, product);
                                }
                                product.setCode(plpc.getCustomCode() != null ? plpc.getCustomCode() : product.getCode());
                                product.setDescription(plpc.getCustomDescription() != null ? plpc.getCustomDescription() : product.getFirstDescription().getDescription());
                                iol.setProduct(product);
                                iol.setSizeDefinition(new SizeDefinition(plpd.getSizeDefinition().getID()));
                                iol.setFinishingMethod(new FinishingMethod(plpd.getFinishingMethod().getID()));
                                iol.setDeliveryVariationID(-999);
                                iol.setQuantity((int) (ct.getEnteredQuantity() + ct.getScannedQuantity()));
                                iol.setNormStockAmount((int) ct.getNormStockQty());
                                iol.setStandardDeliveryAmount((int) ct.getStandardDelQty());
                                if (ct.getOverruleStandardDelQty().equalsIgnoreCase("-")) {
                                    iol.setType(1);
                                } else {
                                    iol.setType(2);
                                }
                                if (ct.getOverruleStandardDelQty().equalsIgnoreCase("Y")) {
                                    iol.setFixedAmount(true);
                                } else {
                                    iol.setFixedAmount(false);
                                }
                                pdInternetOrder.createOrStoreLine(trans, io.getID(), iol, false);
                            }
                        }
                    }
                }
            }

            //4.CONFIRM ORDER
            if (confirmOrder && customerID != -999) {
                
                try {
                    // Runs only when requested and when at least one ordinary count set
                    // customerID; it uses the same transaction, so order processing is committed
                    // together with the counts or not at all.
                    stockCountingService.processInternetOrdersWithTrans(trans, null, customerID, null, webUser, true, null, null, null, null, true);
                } catch (Exception e) {
                    throw e;
                }
            }
            
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("COMMIT -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " WEB USER: " + webUser + " CONFIRM ORDER: " + confirmOrder + " COUNT TRANSACTIONS NUMBER: " + (countTransactions != null ? countTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            // All steps share this one commit; an exception anywhere skips it and the finally only
            // releases the transaction.
            trans.commit();
            // OK is set only when ORDER_ALREADY_SENT was not recorded, so that code reaches the
            // device even though the rest of the work was committed.
            if (responseDTO.getErrorCode()==null || !responseDTO.getErrorCode().equals("ORDER_ALREADY_SENT")) {
                responseDTO.setErrorCode("OK");
            }
        } 
        catch (Exception ex) {
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("GENERIC ERROR -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " WEB USER: " + webUser + " CONFIRM ORDER: " + confirmOrder + " COUNT TRANSACTIONS NUMBER: " + (countTransactions != null ? countTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            responseDTO.setErrorCode("GENERICERROR");
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }        

        return responseDTO;
    }
    
    /**
     * Hands a type 3 count to the allocation processor in the caller's transaction; any exception
     * ends the whole batch as GENERICERROR.
     */
    private void processReallocateCountTransaction(Transaction trans, LACountTransactionDTO ct, long webUser) throws Exception
    {
        allocationCountTransactionsProcessor.processReallocatePDA(trans, ct, webUser);
    }
    
    /**
     * Hands a type 6 count to the allocation processor in the caller's transaction; exceptions
     * propagate to processCountTransactions.
     */
    private void processEmergencyCountTransaction(Transaction trans, LACountTransactionDTO ct, long webUser) throws Exception
    {
        allocationCountTransactionsProcessor.processEmergencyPDA(trans, ct, webUser);
    }
    
    /**
     * Hands a type 7 count to the allocation processor in the caller's transaction; exceptions
     * propagate to processCountTransactions.
     */
    private void processReturnCountTransaction(Transaction trans, LACountTransactionDTO ct, long webUser) throws Exception
    {
        allocationCountTransactionsProcessor.processReturnPDA(trans, ct, webUser);
    }
    
    /**
     * Adds ct unless an entry with the same replenishment schedule and requested delivery date is
     * already queued; the first one kept wins, e.g. two lines for schedule 4 on one date leave one
     * entry, so that schedule's points are checked once.
     */
    private void addCountTransactionToScheduledList(LACountTransactionDTO ct, List<LACountTransactionDTO> countTransactionScheduledList) 
    {
        boolean exists = false;
        for (LACountTransactionDTO x : countTransactionScheduledList)
        {
            if ( x.getReplenishmentSchedule() == ct.getReplenishmentSchedule() && x.getRequestedDelDate() == ct.getRequestedDelDate())
            {
                exists = true;
            }
        }
        if (! exists )
        {
            countTransactionScheduledList.add(ct);
        }
    }
    
    /**
     * Adds ct unless an entry with the same consumption point and requested delivery date is
     * already queued, so each point/date pair gets one not-allocated check.
     */
    private void addCountTransactionToConsPointList(LACountTransactionDTO ct, List<LACountTransactionDTO> countTransactionConsPointList) 
    {
        boolean exists = false;
        for (LACountTransactionDTO x : countTransactionConsPointList)
        {
            if ( x.getConsumptionPointID() == ct.getConsumptionPointID()  && x.getRequestedDelDate() == ct.getRequestedDelDate() )
            {
                exists = true;
            }
        }
        if (! exists )
        {
            countTransactionConsPointList.add(ct);
        }
    }

    /**
     * Turns device scan transactions into multi-read scan batch contents and runs database-side
     * processing for them in one transaction. Each input's idCode is split on commas into separate
     * rows, timestamps are shifted by the customer's time-zone hour difference, and rows are
     * sorted by type: 4 to receive-from-laundry, 5 to send-to-laundry, any other to stock count.
     */
    public LAResponseDTO processScanTransactions(long sysUserId, List<LAScanTransactionDTO> scanTransactions, String workstation) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        ArrayList<MultiReadScanBatchContents> contentsListForStockCountScans = new ArrayList();
        ArrayList<MultiReadScanBatchContents> contentsListForReceiveFromLaundryScans = new ArrayList();
        ArrayList<MultiReadScanBatchContents> contentsListForSendToLaundryScans = new ArrayList();
        try {
            if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                ExceptionHandlerServer.addToLog("RECEIVE SCAN TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " SCAN TRANSACTIONS NUMBER: " + (scanTransactions != null ? scanTransactions.size() : "EMPTY"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.addToLog(e.getMessage());
        }
        
        ArrayList<LAScanTransactionDTO> scanTransactionsToProcess = new ArrayList<>();
            
        try {
            // split comma-separated ID codes into one scan transaction each
            for(LAScanTransactionDTO st : scanTransactions) {
                String idCodes = st.getIdCode();
                String[] vIdCodes = idCodes.split(",");
                for (String idc : vIdCodes) {
                    LAScanTransactionDTO scanTransaction = new LAScanTransactionDTO();
                    scanTransaction.setConsumptionPointID(st.getConsumptionPointID());
                    scanTransaction.setCustomerID(st.getCustomerID());
                    scanTransaction.setIdCode(idc);
                    scanTransaction.setScanTimestamp(st.getScanTimestamp());
                    scanTransaction.setTransactionType(st.getTransactionType());
                    scanTransactionsToProcess.add(scanTransaction);
                }
            }
            
            // Caches the hour difference per customer for this request, so the data layer is asked
            // once per customer ID however many rows share it.
            HashMap<Long, Long> timestampDiffs = new HashMap<>();
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("START SCAN TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " SCAN TRANSACTIONS NUMBER: " + (scanTransactions != null ? scanTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            trans = TransactionManager.getInstance().getTransaction(session);
            MultiReadScanBatchContents scanBatchContents = null;
            for(LAScanTransactionDTO st : scanTransactionsToProcess) {
                scanBatchContents = new MultiReadScanBatchContents();
                scanBatchContents.setSubBatchNumber(1);
                scanBatchContents.setIDCode(st.getIdCode());
                scanBatchContents.setCustomer(new Customer(st.getCustomerID()));
                
                // Types 4 and 5 get a null distribution point; every other type carries its
                // consumption point.
                if (st.getTransactionType() == 4 || st.getTransactionType() == 5) {
                    // laundry send/receive scans have no consumption point
                    scanBatchContents.setDistributionPoint(null);
                } else {
                    scanBatchContents.setDistributionPoint(new DistributionPoint(st.getConsumptionPointID()));
                }
                Long timestampDiff = timestampDiffs.get(st.getCustomerID());
                if (timestampDiff == null) {
                    timestampDiff = pdCustomer.getTimeZoneHrsDiff(trans, st.getCustomerID());
                    timestampDiffs.put(st.getCustomerID(), timestampDiff);
                }
                // Example: a scan at 1,000,000 ms with a difference of 2 hours is stored as
                // 1,000,000 + 2*60*60*1000 = 8,200,000 ms; the product is computed in long because
                // timestampDiff is a Long.
                scanBatchContents.setTimestamp(new Timestamp(st.getScanTimestamp() + (timestampDiff*60*60*1000))); //Converted in UTC+0
                // Each row records the session's system user, while the batch header records the
                // sysUserId argument.
                scanBatchContents.setSystemUserID(session.getSysUserProfile().getSystemUserID());
                switch ((int) st.getTransactionType()) {
                    case 4:
                        contentsListForReceiveFromLaundryScans.add(scanBatchContents);
                        break;
                    case 5:
                        contentsListForSendToLaundryScans.add(scanBatchContents);
                        break;
                    default:
                        contentsListForStockCountScans.add(scanBatchContents);
                }
            }

            // Batches run in a fixed order: receive-from-laundry, then stock count, then
            // send-to-laundry, each with its own header row. Each is created, filled, processed by
            // the database, then removed in the same transaction.
            if (!contentsListForReceiveFromLaundryScans.isEmpty()) {
                long batchID = multiReadScanBatchCreate(trans, sysUserId, workstation);
                
                MultiReadScanBatch mrsb = new MultiReadScanBatch(batchID);
                for (MultiReadScanBatchContents sc : contentsListForReceiveFromLaundryScans) {
                    sc.setMultiReadScanBatch(mrsb);
                    pdMultiReadScanBatchContents.create(trans, sc);
                }
                // A non-zero result is passed to ExceptionHandlerServer.handle; the batch is
                // removed after the call returns.
                callMultiReadScanProcessingForReceiveFromLaundry(trans, batchID);
                pdMultiReadScanBatch.remove(trans, batchID);
            }
            if (!contentsListForStockCountScans.isEmpty()) {
                long batchID = multiReadScanBatchCreate(trans, sysUserId, workstation);
                
                MultiReadScanBatch mrsb = new MultiReadScanBatch(batchID);
                for (MultiReadScanBatchContents sc : contentsListForStockCountScans) {
                    sc.setMultiReadScanBatch(mrsb);
                    pdMultiReadScanBatchContents.create(trans, sc);
                }
                callMultiReadScanProcessingForCounts(trans, batchID);
                pdMultiReadScanBatch.remove(trans, batchID);
            }
            if (!contentsListForSendToLaundryScans.isEmpty()) {
                long batchID = multiReadScanBatchCreate(trans, sysUserId, workstation);
                
                MultiReadScanBatch mrsb = new MultiReadScanBatch(batchID);
                for (MultiReadScanBatchContents sc : contentsListForSendToLaundryScans) {
                    sc.setMultiReadScanBatch(mrsb);
                    pdMultiReadScanBatchContents.create(trans, sc);
                }
                callMultiReadScanProcessingForSendToLaundry(trans, batchID);
                pdMultiReadScanBatch.remove(trans, batchID);
            }
            
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("COMMIT SCAN TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " SCAN TRANSACTIONS NUMBER: " + (scanTransactions != null ? scanTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            // One commit covers all three batches, so a failure in any batch leaves none of this
            // request's scans committed.
            trans.commit();
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("GENERIC ERROR SCAN TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " SCAN TRANSACTIONS NUMBER: " + (scanTransactions != null ? scanTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            responseDTO.setErrorCode("GENERICERROR");
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }        

        return responseDTO;
    }

    /**
     * Creates the batch header for the session's current business unit with the given system user,
     * the current time and the workstation looked up by name, and returns the new ID that the
     * contents rows point to.
     */
    private long multiReadScanBatchCreate(Transaction trans, long sysUserId, String workstation) throws ServerArchipelException {
        MultiReadScanBatch scanBatch = null;
        scanBatch = new MultiReadScanBatch();
        scanBatch.setBusinessUnit(session.getCurrentBusinessUnit());
        scanBatch.setSystemUserID(sysUserId);
        scanBatch.setTimestamp(new Timestamp(System.currentTimeMillis()));
        Workstation ws = (Workstation) pdWorkstation.getWorkstation(trans, workstation, false);
        scanBatch.setWorkstation(ws);
        return pdMultiReadScanBatch.create(trans, scanBatch);
    }
    /**
     * Stores one occupancy level per department from the device and commits them together; a null
     * list commits nothing and still returns OK.
     */
    public LAResponseDTO processOccupationLevelsTransactions(long sysUserId, List<LAOccupancyLevelsTransactionDTO> olTransactions) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        try {
            if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                ExceptionHandlerServer.addToLog("START TRANSACTION OCCUPATION TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " OCCUPATION TRANSACTIONS NUMBER: " + (olTransactions != null ? olTransactions.size() : "EMPTY"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.addToLog(e.getMessage());
        }
        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            if (olTransactions != null) {
                for (LAOccupancyLevelsTransactionDTO o : olTransactions) {
                    // The level is narrowed to short: values within -32768..32767 are kept, larger
                    // ones wrap, e.g. 40000 becomes -25536.
                    pdDepartment.updateOccupancy(trans, o.getDepartmentID(), (short) (int) o.getOccupationLevel());
                }
            }
            
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("COMMIT OCCUPATION TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " OCCUPATION TRANSACTIONS NUMBER: " + (olTransactions != null ? olTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            trans.commit();
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("GENERIC ERROR OCCUPATION TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " OCCUPATION TRANSACTIONS NUMBER: " + (olTransactions != null ? olTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            responseDTO.setErrorCode("GENERICERROR");
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }        

        return responseDTO;
    }
    
    /**
     * Applies product count-sequence changes grouped by consumption point. There is no commit in
     * this method: updateSequence commits each group itself, so groups handled before a failure
     * stay committed while the reply is GENERICERROR.
     */
    public LAResponseDTO processProductSeqChangeTransactions(long sysUserId, List<LAProductSeqChangesTransactionDTO> pscTransactions) {
        Transaction trans = null;
        LAResponseDTO responseDTO = new LAResponseDTO();
        
        HashMap<Long, ArrayList<LAProductSeqChangesTransactionDTO>> orderedTrans = new HashMap<>();
        try {
            if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                ExceptionHandlerServer.addToLog("START TRANSACTION PSC TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " PSC TRANSACTIONS NUMBER: " + (pscTransactions != null ? pscTransactions.size() : "EMPTY"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.addToLog(e.getMessage());
        }

        try {
            
            trans = TransactionManager.getInstance().getTransaction(session);
            
            if(pscTransactions != null) {
                
                // group the changes per consumption point
                for(LAProductSeqChangesTransactionDTO t : pscTransactions) {
                    // Keeps input order within each group, which is the order updateSequence
                    // receives.
                    if (orderedTrans.containsKey(t.getConsumptionPointID())) {
                        orderedTrans.get(t.getConsumptionPointID()).add(t);
                    } else {
                        ArrayList<LAProductSeqChangesTransactionDTO> tl = new ArrayList();
                        tl.add(t);
                        orderedTrans.put(t.getConsumptionPointID(), tl);
                    }
                }

                Set<Long> depKeys = orderedTrans.keySet();

                // Groups are processed in HashMap key order, not in the order points first appear
                // in the request.
                for(Long dep: depKeys){
                    updateSequence(trans, dep, orderedTrans.get(dep));
                }
            }
            
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("END TRANSACTION PSC TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " PSC TRANSACTIONS NUMBER: " + (pscTransactions != null ? pscTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            // OK is set without a commit here because each group was already committed inside
            // updateSequence.
            responseDTO.setErrorCode("OK");
        } 
        catch (Exception ex) {
            try {
                if (AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("ANG")) {
                    ExceptionHandlerServer.addToLog("GENERIC ERROR TRANSACTION PSC TRANSACTIONS -- TIMESTAMP: " + System.currentTimeMillis() + " SYSTEM USER: " + sysUserId + " PSC TRANSACTIONS NUMBER: " + (pscTransactions != null ? pscTransactions.size() : "EMPTY"));
                }
            } catch (Exception e) {
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
            responseDTO.setErrorCode("GENERICERROR");
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return responseDTO;
        }
        finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }        

        return responseDTO;
    }
    
    /**
     * Renumbers the count sequence of one consumption point in three passes on the same
     * transaction, then commits. The point's rows are locked first, then the changed products are
     * moved by +5001, the point's rows are shifted by 5000 with a bound built from the number of
     * changes, and finally the changed products are moved back by -5000.
     */
    private void updateSequence(Transaction trans, long consumptionPointID, ArrayList<LAProductSeqChangesTransactionDTO> productParams) throws ServerArchipelException
    {
        try {
            // The lock must come before the three passes so that a concurrent change to the same
            // point waits until this commit or rollback.
            pdProductListPerDistributionPoint.selectWithLockCountSequenceForDistribPoint(trans, consumptionPointID);

            //temporary sequence = prev. sequence + offset
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(trans, productParams, 5001, false);
            // The bound grows with the number of changes, e.g. 3 changed products give 3 + 1 +
            // 5000 = 5004.
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(trans, consumptionPointID, 5000, productParams.size() + 1 + 5000);
            //new sequence = temp sequence - offset
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(trans, productParams, -5000, true);

            // Committing here makes each consumption point final before the next group starts.
            trans.commit();
        } catch (Exception ex) {
            // Rolls back only the work since the last commit, so earlier groups stay stored; the
            // cause is rethrown wrapped in RuntimeException for the caller's catch.
            trans.rollback();
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Runs database-side processing for a stock count batch; a result other than 0 is passed to
     * ExceptionHandlerServer.handle as a ProcessingOnDatabaseSideException naming this operation
     * and the code, and the code is returned once that call returns.
     */
    private int callMultiReadScanProcessingForCounts(Transaction trans, long multiReadScanBatchID) throws Exception {
        int response = pdMultiReadScanBatch.callMultiReadScanProcessingForCounts(trans, multiReadScanBatchID);
        if(response != DATABASE_OPERATION_RESULT_CODE_OK) {
            ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForCounts", response));
        }
        return response;
    }
    
    /**
     * Same as the counts call, for a send-to-laundry batch, with this operation's name in the
     * reported message.
     */
    private int callMultiReadScanProcessingForSendToLaundry(Transaction trans, long multiReadScanBatchID) throws Exception {
        int response = pdMultiReadScanBatch.callMultiReadScanProcessingForSendToLaundry(trans, multiReadScanBatchID);
        if(response != DATABASE_OPERATION_RESULT_CODE_OK) {
            ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForSendToLaundry", response));
        }
        return response;
    }
    
    /**
     * Same as the counts call, for a receive-from-laundry batch, with this operation's name in the
     * reported message.
     */
    private int callMultiReadScanProcessingForReceiveFromLaundry(Transaction trans, long multiReadScanBatchID) throws Exception {
        int response = pdMultiReadScanBatch.callMultiReadScanProcessingForReceiveFromLaundry(trans, multiReadScanBatchID);
        if(response != DATABASE_OPERATION_RESULT_CODE_OK) {
            ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForReceiveFromLaundry", response));
        }
        return response;
    }
    
    /**
     * Carries the operation name and database status in its message, e.g. status 5 gives
     * "Processing on database failed for callMultiReadScanProcessingForCounts with status code 5".
     */
    private static final class ProcessingOnDatabaseSideException extends RuntimeException {
        public ProcessingOnDatabaseSideException(String operationName, int status) {
            super("Processing on database failed for " + operationName + " with status code " + status);
        }
    }
    
}
