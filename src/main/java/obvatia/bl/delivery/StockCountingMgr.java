/*
 * Serves stock counting, internet orders, web orders and customer inventory counts by handing each
 * request to a data-access field, to stockCountingService, or to an import/export helper. Most
 * public methods follow one pattern: get a Transaction for the current session from
 * TransactionManager, delegate, commit when data was written, and release the transaction in
 * finally so it is returned on every path. Dates cross the method boundary as long values and are
 * turned into java.sql.Date with ABSUtil before any query. Queries scoped to a web user fall back
 * to -1 when that user has no departments for the customer. Several methods pass exceptions to
 * ExceptionHandlerServer and return null instead of a result.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericManager;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDCustomerInventoryCount;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service with a class-based scoped proxy, so callers hold a proxy that forwards to the
 * target bean for the active scope instead of a direct reference.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class StockCountingMgr extends GenericManager implements IStockCountingMgr {

    /**
     * Data-access object for stock count schedules; like the other transient fields below it is
     * left out of Java serialization of the manager.
     */
    private transient IPDStockCountSchedule pdStockCountSchedule;

    /**
     * Data-access object for the per-distribution-point entries of a schedule, used for counting
     * days and the counted check.
     */
    private transient IPDStockCountScheduleDist pdStockCountScheduleDist;

    /**
     * Looked up per order line to fill the minimum stock in getDetailInternetOrder.
     */
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    private transient IPDDistributionPoint pdDistributionPoint;

    private transient IPDInternetOrder pdInternetOrder;

    private transient IPDWEBUser pdWEBUser;

    private transient IPDDepartment pdDepartment;

    /**
     * Web order header access; web order line quantities go through pdWebOrderLine below.
     */
    private transient IPDWebOrder pdWebOrder;

    private transient IPDWebOrderLine pdWebOrderLine;

    private transient IPDCustomerInventoryCount pdCustomerInventoryCount;

    /**
     * Opens a transaction and lets a new HHTImportExport bound to this session write the
     * customer's fixed data, reporting through progress; the transaction is released even if the
     * export throws.
     */
    public void exportFixedInfoToHHT(CallbackObject progress, long customerID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            HHTImportExport hhtImportExport = new HHTImportExport(getSession());
            hhtImportExport.exportFixedInfoToHHT(trans, progress, customerID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Same flow as exportFixedInfoToHHT, passing the min and max schedule strings through
     * unchanged to bound which schedules are exported.
     */
    public void exportStockCountScheduleToHHT(CallbackObject progress, long customerID, String minStockCountSchedule,
            String maxStockCountSchedule) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            HHTImportExport hhtImportExport = new HHTImportExport(getSession());
            hhtImportExport.exportStockCountScheduleToHHT(trans, progress, customerID, minStockCountSchedule,
                    maxStockCountSchedule);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Streams today's log file of the process object built with ID 14 to the progress listener
     * line by line, so the client sees what the last import wrote.
     */
    public void importFromHHT(CallbackObject progress) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
        FileReader fre = null;
        BufferedReader bufIne = null;
        try {
            proxyPL.startProcess();

            // The log lives in a processes subfolder of the log folder; the folder is created on
            // first use and a failed mkdir aborts with an exception that the generic catch hands
            // to ExceptionHandlerServer.
            String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
            File dir = new File(path);
            if (!dir.isDirectory()) {
                boolean createOK = dir.mkdir();
                if (!createOK) {
                    throw new Exception("Directory could not be created.");
                }
            }
            path = dir.getPath();
            // The file name joins the process log name, an underscore, the first eight characters
            // of the formatted current timestamp and .log, so only the file for the current day is
            // read.
            String fileName = path + File.separatorChar + new obvatia.bl.applicationaccess.Process(14L).getLogFileName()
                    + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())).substring(0, 8)
                    + ".log";

            File fe = new File(fileName);

            fre = new FileReader(fe);
            bufIne = new BufferedReader(fre);
            String lne = null;
            // Each line is sent as its own message, so the listener shows the log in file order;
            // an empty file sends no messages.
            while ((lne = bufIne.readLine()) != null) {
                proxyPL.setMessage(lne);
            }

        } catch (ProcessCancelledException e) {
        } catch (FileNotFoundException e) {

        } catch (Exception ex) {
            // A cancelled process or a missing log file is ignored without any message; only other
            // failures reach the handler.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // endProcess runs on every path, including cancellation and a missing file, so the
            // client's progress display is always closed before the readers are released.
            proxyPL.endProcess(getSession());
            try {
                if (bufIne != null) {
                    bufIne.close();
                }
                if (fre != null) {
                    fre.close();
                }
            } catch (IOException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * The long delivery date is converted before the transaction is opened; the list from
     * pdWebOrder is returned as-is, and null stays null.
     */
    public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, long deliveryDateL)
    throws ServerArchipelException {
        Transaction trans = null;
        ArrayList<WebOrder> data = null;
        Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            data = pdWebOrder.getAllWebOrdersMinInfoForCustomerAndDate(trans, customerId, deliveryDate);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return data;
    }

    /**
     * Like getAllWebOrdersMinInfoForCustomerAndDate, but returns the departments of the web
     * orders, narrowed by the given web user.
     */
    public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId,
    long deliveryDateL) throws ServerArchipelException {
        Transaction trans = null;
        ArrayList<Department> data = null;
        Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            data = pdWebOrder.getAllWebOrderDepartmentsMinInfoForWeb(trans, customerId, webUserId, deliveryDate);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return data;
    }

    /**
     * Calls the schedule DAO without opening a transaction here, unlike most methods in this
     * class.
     */
    public ArrayList getAllDeptForCustomer(long customer_id) throws ServerArchipelException {
        return pdStockCountSchedule.getAllDeptForCustomer(customer_id);
    }

    /**
     * Builds an empty StockCountSchedule with the ID and lets loadInfo fill it in the same
     * transaction; the returned object is the one filled.
     */
    public PersistentObject getStockCountScheduleInfo(long id) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            StockCountSchedule scs = new StockCountSchedule(id);
            pdStockCountSchedule.loadInfo(trans, scs);

            return scs;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the days on which the distribution point is counted, as stored in its schedule
     * entries.
     */
    public ArrayList<Day> getCountingDaysForDistribPoint(long distribPointID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(trans, distribPointID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Scans the counting days for one whose day number equals dayNo. For example, days numbered 1
     * and 4 give true for dayNo 4 and false for dayNo 2; a null or empty list always gives false.
     */
    public boolean isDistribuionPointCountedOnDay(long distribPointID, int dayNo) throws ServerArchipelException {
        ArrayList<Day> al = getCountingDaysForDistribPoint(distribPointID);
        if (al != null) {
            if (al.size() != 0) {
                for (Iterator<Day> it = al.iterator(); it.hasNext();) {
                    Day day = it.next();
                    if (day.getDayNumber() == dayNo) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Direct DAO call without a transaction from this manager, returning the days scheduled for
     * the given schedule of the customer.
     */
    public ArrayList getScheduledDays(long customerID, long stockCountScheduleID) throws ServerArchipelException {
        return pdStockCountSchedule.getScheduledDays(customerID, stockCountScheduleID);
    }

    /**
     * Asks the schedule DAO whether the distribution point already has a day booked;
     * validateStockCountSchedule calls this for each selected entry and day.
     */
    public boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distribPointID,
            long dayID) throws ServerArchipelException {
        return pdStockCountSchedule.isDistribuionPointAlreadyScheduled(customerID, stockCountScheduleID,
                distribPointID, dayID);
    }

    /**
     * Delegates with replenishment type -1, the value this class uses when no replenishment type
     * is given.
     */
    public ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID) throws ServerArchipelException {
        return getAllSchedulesForCustomerForDay(customerID, dayID, -1);
    }

    public ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID, int replenishmentType)
    throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.getAllSchedulesForCustomerForDay(trans, customerID, dayID, replenishmentType);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the customer's schedules in the form used by the web pages.
     */
    public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(long customerID)
    throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.getAllStockCountSchedulePerCustomerForWeb(trans, customerID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Stores the order through the DAO without a transaction or commit from this manager.
     */
    public void updateInternetOrder(InternetOrder obj) throws ServerArchipelException {
        pdInternetOrder.store(obj);
    }

    /**
     * Loads the order into a fresh InternetOrder with the ID; any failure is handled and yields
     * null instead of an exception.
     */
    public PersistentObject getInternetOrder(long id) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            InternetOrder io = new InternetOrder(id);
            pdInternetOrder.load(trans, io);
            return io;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Loads the order and fills each line's minimum stock from the norm stock of its product,
     * size, finishing method and distribution point for the weekday of the order date.
     */
    public PersistentObject getDetailInternetOrder(long id) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            InternetOrder iorder = new InternetOrder(id);
            // An ID of zero or less skips loading, so the order keeps whatever lines its
            // constructor gives it and the loop below only runs if it has some.
            if (id > 0) {
                pdInternetOrder.load(trans, iorder);
            }
            if (iorder.getInternetOrderLines() != null && iorder.getInternetOrderLines().size() > 0) {
                for (Iterator it = iorder.getInternetOrderLines().iterator(); it.hasNext();) {
                    InternetOrderLine ioLine = (InternetOrderLine) it.next();
                    // The weekday comes from ABSUtil.getABSDayOfWeek on the order date, so two
                    // orders with the same product but different dates can get different minimum
                    // stock.
                    ioLine.setMinStock(pdProductListPerDistributionPoint.getNormStockAmount(trans, iorder
                            .getDistributionPoint().getID(), ioLine.getProduct().getID(), ioLine.getSizeDefinition()
                            .getID(), ioLine.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(iorder.getDate())));
                }
            }

            return iorder;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Overload that defaults calculateTotals to false.
     */
    public ArrayList getAllInternetOrders(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo,
            boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID)
    throws ServerArchipelException {
        return getAllInternetOrders(ldate, customerID, fromDepartmentNo, toDepartmentNo, stockLines, orderLines,
                languageID1, languageID2, blank, webUserID, false);
    }

    /**
     * Overload that defaults forReport to false, so the normal detail query is used.
     */
    public ArrayList getAllInternetOrders(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo,
            boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID,
            boolean calculateTotals) throws ServerArchipelException {
        return getAllInternetOrders(ldate, customerID, fromDepartmentNo, toDepartmentNo, stockLines, orderLines,
                languageID1, languageID2, blank, webUserID, calculateTotals, false);
    }

    /**
     * Report overload that passes reportRunID -1.
     */
    public ArrayList getAllInternetOrdersForReport(long ldate, long customerID, long fromDepartmentNo,
            long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2,
            boolean blank, long webUserID, boolean calculateTotals) throws ServerArchipelException {
        return getAllInternetOrdersForReport(ldate, customerID, fromDepartmentNo, toDepartmentNo, stockLines,
                orderLines, languageID1, languageID2, blank, webUserID, calculateTotals, -1);
    }

    /**
     * Forces forReport to true so the report query is used.
     */
    public ArrayList<InternetOrder> getAllInternetOrdersForReport(long ldate, long customerID,
    long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1,
    long languageID2, boolean blank, long webUserID, boolean calculateTotals, long reportRunID) throws ServerArchipelException {
        return getAllInternetOrders(ldate, customerID, fromDepartmentNo, toDepartmentNo, stockLines, orderLines,
                languageID1, languageID2, blank, webUserID, calculateTotals, true, reportRunID);
    }

    /**
     * Overload that passes reportRunID -1 to the full single-date version.
     */
    public ArrayList getAllInternetOrders(long lDate, long customerID, long fromDepartmentNo, long toDepartmentNo,
            boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID,
            boolean calculateTotals, boolean forReport) throws ServerArchipelException {
        return getAllInternetOrders(lDate, customerID, fromDepartmentNo, toDepartmentNo, stockLines, orderLines,
                languageID1, languageID2, blank, webUserID, calculateTotals, forReport, -1);
    }

    /**
     * Main single-date lookup: optionally generates blank orders for the date, then reads either
     * the detail collection or the report collection for the department range.
     */
    public ArrayList<InternetOrder> getAllInternetOrders(long lDate, long customerID,
    long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1,
    long languageID2, boolean blank, long webUserID, boolean calculateTotals, boolean forReport, long reportRunID)
    throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(lDate);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            // A web user with no departments for this customer is treated as no web user (-1), so
            // the queries below are not narrowed to an empty department set.
            if (webUserID != -1) {
                ArrayList result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(trans, webUserID, customerID);
                if (result == null || result.size() == 0) {
                    webUserID = -1;
                }

            }
            // With blank set, orders for the date are generated first, for all schedules (-1), so
            // the query below finds them within the same transaction.
            if (blank) {
                ArrayList<Date> dates = new ArrayList<> ();
                dates.add(date);
                stockCountingService.generateInternetOrders(trans, dates, customerID, -1, languageID1, languageID2,
                        webUserID);
            }
            ArrayList<InternetOrder> collection = null;
            // The report query takes a date range; passing the one date as both ends keeps it to a
            // single day. calculateTotals is only used on the non-report path.
            if (!forReport) {
                collection = pdInternetOrder.getDetailCollection(trans, date, customerID, fromDepartmentNo,
                        toDepartmentNo, blank, stockLines, orderLines, webUserID, calculateTotals, reportRunID);
            } else {
                collection = pdInternetOrder.getDetailCollectionForReport(trans, date, date, customerID,
                        fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, reportRunID);
            }
            return collection;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Multi-date version: dates must hold at least one value, and the query range runs from its
     * first to its last element, so the list should be in ascending order; an empty list makes
     * dates.get(0) throw.
     */
    public ArrayList<InternetOrder> getAllInternetOrders(ArrayList<Long> dates, long customerID,
    long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1,
    long languageID2, boolean blank, long webUserID, boolean forReport, long reportRunID)
    throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            // Same fallback as the single-date version: a web user without departments for the
            // customer becomes -1.
            if (webUserID != -1) {
                ArrayList<Department> result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(trans, webUserID,
                        customerID);
                if (result == null || result.size() == 0) {
                    webUserID = -1;
                }
            }
            // Each long date is converted and the whole list is handed to generation together with
            // the department range and report run.
            if (blank) {
                Iterator<Long> it = dates.iterator();
                ArrayList<Date> javaDates = new ArrayList<> ();
                while (it.hasNext()) {
                    Date date = ABSUtil.fromLongToDate(it.next());
                    javaDates.add(date);
                }
                stockCountingService.generateInternetOrders(trans, javaDates, customerID, -1, languageID1, languageID2,
                        webUserID, fromDepartmentNo, toDepartmentNo, reportRunID);
            }
            // Only the two ends are used for reading. For example, dates for the 3rd, 5th and 9th
            // read everything from the 3rd to the 9th, including the days in between.
            Date minDate = ABSUtil.fromLongToDate(dates.get(0));
            Date maxDate = ABSUtil.fromLongToDate(dates.get(dates.size() - 1));
            ArrayList<InternetOrder> collection = null;
            if (!forReport) {
                collection = pdInternetOrder.getDetailCollection(trans, minDate, maxDate, customerID, fromDepartmentNo,
                        toDepartmentNo, blank, stockLines, orderLines, webUserID, false, reportRunID);
                if (collection == null) {
                    collection = new ArrayList<> ();
                }
                // Counting days are fetched once per run of consecutive orders with the same
                // department ID, using the distribution point of the first order in that run. For
                // example, orders for department 7 at points 70 and 71, then department 9 at point
                // 90, make two lookups, and the order at point 71 gets the days of point 70.
                ArrayList<Day> days = null;
                long prevID = -1L;
                for (Iterator<InternetOrder> it = collection.iterator(); it.hasNext();) {
                    InternetOrder io = it.next();
                    if (prevID != io.getDistributionPoint().getDepartment().getID()) {
                        days = getCountingDaysForDistribPoint(io.getDistributionPoint().getID());
                        prevID = io.getDistributionPoint().getDepartment().getID();
                    }
                    io.getDistributionPoint().getDepartment().setAllDeliveryDays(days);
                }
                // Only the non-report result is sorted, with ComparatorInternetOrderLines; the
                // report result keeps the order the DAO returned.
                Collections.sort(collection,  new ComparatorInternetOrderLines());
            } else {
                // The report branch fills delivery days the same way but does not sort, and never
                // returns null because a null collection is replaced by an empty list.
                collection = pdInternetOrder.getDetailCollectionForReport(trans, minDate, maxDate, customerID,
                        fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID, reportRunID);
                if (collection == null) {
                    collection = new ArrayList<> ();
                }
                ArrayList<Day> days = null;
                long prevID = -1L;
                for (Iterator<InternetOrder> it = collection.iterator(); it.hasNext();) {
                    InternetOrder io = it.next();
                    if (prevID != io.getDistributionPoint().getDepartment().getID()) {
                        days = getCountingDaysForDistribPoint(io.getDistributionPoint().getID());
                        prevID = io.getDistributionPoint().getDepartment().getID();
                    }
                    io.getDistributionPoint().getDepartment().setAllDeliveryDays(days);
                }
            }
            return collection;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Overload that passes no preselected orders, so orders are fetched from stockCountingService.
     */
    public ArrayList generateAndProcessInternetOrders(long d, long scID, long customerLanguageID, long plantLanguageID,
            CallbackObject pl, long customerID, String reference, long webUserID) throws ServerArchipelException {
        return generateAndProcessInternetOrders(d, scID, customerLanguageID, plantLanguageID, pl, customerID,
                reference, webUserID, null);
    }

    /**
     * Cleans up obsolete data, gathers orders, promotes status 1 orders to status 2 with their
     * lines adjusted, then processes them; any failure is handled and returns null.
     */
    public ArrayList generateAndProcessInternetOrders(long d, long scID, long customerLanguageID, long plantLanguageID,
            CallbackObject pl, long customerID, String reference, long webUserID, ArrayList notProcessedOrders)
            throws ServerArchipelException {
        Transaction trans = null;
        ArrayList result = null;
        ArrayList orders = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            // The cleanup is committed on its own at once, so it stays in place even if the
            // processing below fails.
            pdInternetOrder.deleteObsoleteData(trans, customerID);
            trans.commit();

            // A non-null notProcessedOrders list is used as given, even when it is empty.
            if (notProcessedOrders == null) {
                orders = stockCountingService.getAllInternetOrders(trans, d, customerID, scID, customerLanguageID,
                        plantLanguageID, webUserID);
            } else {
                orders = notProcessedOrders;
            }

            // Status adjustment only runs when no preselected orders were given, or when the given
            // list is empty, in which case there is nothing to loop over.
            if (notProcessedOrders == null || notProcessedOrders.size() == 0) {
                boolean mustCommit = false;
                if (orders != null) {
                    for (Iterator it = orders.iterator(); it.hasNext();) {
                        InternetOrder io = (InternetOrder) it.next();
                        // Only status 1 orders are reloaded to get their lines and set to 2;
                        // orders with any other status are passed to processing unchanged.
                        if (io.getStatus() == 1) {
                            pdInternetOrder.load(trans, io);
                            io.setStatus(2);
                            if (io.getInternetOrderLines() != null && io.getInternetOrderLines().size() > 0) {
                                for (Iterator itOrderLines = io.getInternetOrderLines().iterator(); itOrderLines
                                        .hasNext();) {
                                    InternetOrderLine ioline = (InternetOrderLine) itOrderLines.next();
                                    // Lines still at status -1 get quantity 0 and status 0 before
                                    // storing. For example, an order with one counted line and one
                                    // line at -1 keeps the counted quantity and zeroes the other.
                                    if (ioline.getStatus() == -1) {
                                        ioline.setQuantity(0);
                                        ioline.setStatus(0);
                                    }
                                }
                                // An order is stored, and a commit requested, only if it has at
                                // least one line; an order without lines gets status 2 in memory
                                // but is not stored here.
                                mustCommit = true;
                                pdInternetOrder.store(trans, io);
                            }
                        }
                    }
                    if (mustCommit) {
                        trans.commit();
                    }
                }
            }

            // All gathered orders are processed with deleteFirst false and no dialog code, and the
            // result list from the service is returned after the final commit.
            result = stockCountingService.processInternetOrdersWithTrans(trans, pl, customerID, reference, webUserID,
                    false, null, null, orders);
            trans.commit();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        return result;
    }

    /**
     * Processes pending internet orders for the given date in one transaction and commits on
     * success.
     */
    public ArrayList processInternetOrders(CallbackObject pl, long customerID, String reference, long webUserID,
            boolean deleteFirst, String dialogCode, long date) throws ServerArchipelException {
        Transaction trans = null;
        ArrayList all = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            all = stockCountingService.processInternetOrdersWithTrans(trans, pl, customerID, reference, webUserID,
                    deleteFirst, dialogCode, null, null, ABSUtil.fromLongToDate(date));
            trans.commit();
            return all;
        } catch (ServerArchipelException ex) {
            // A ServerArchipelException is logged and passed on by the handler. Any other
            // exception propagates, and neither case reaches the commit.
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Returns the same list it was given when processing and commit succeed, and null when any
     * exception occurs.
     */
    public ArrayList processWebOrders(long customerID, long webUserID, ArrayList ordersToProcess)
    throws ServerArchipelException {
        Transaction trans = null;

        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            stockCountingService.processWebOrders(trans, customerID, webUserID, ordersToProcess);
            trans.commit();
        } catch (Exception ex) {
            ordersToProcess = null;
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return ordersToProcess;
    }

    /**
     * Applies the same web user fallback to -1 before asking for the customer's unprocessed
     * orders; a ServerArchipelException is handled and gives null.
     */
    public ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb)
    throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            if (webUserID != -1) {
                ArrayList result = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(trans, webUserID, customerID);
                if (result == null || result.size() == 0) {
                    webUserID = -1;
                }
            }
            return pdInternetOrder.getNotProcessedForCustomer(trans, customerID, webUserID, newWeb);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the customer's orders with the given status; a ServerArchipelException is handled
     * and gives null.
     */
    public ArrayList getConfirmedOrders(long customerID, int status) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdInternetOrder.getConfirmedOrders(trans, customerID, status);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Commits after fetching because stockCountingService.getAllInternetOrders receives the
     * transaction and may write as well as read.
     */
    public ArrayList getAllInternetOrders(long ldate, long customerID, long stockCountScheduleID, long languageID1,
            long languageID2, long webUserID) throws ServerArchipelException {
        Transaction trans = null;
        ArrayList al = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            al = stockCountingService.getAllInternetOrders(trans, ldate, customerID, stockCountScheduleID,
                    languageID1, languageID2, webUserID);
            trans.commit();
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
        return al;
    }

    /**
     * On any exception the handler runs and data is returned, which is still null because the
     * assignment never completed.
     */
    public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, long countDateL)
    throws ServerArchipelException {
        ArrayList<Department> data = null;
        Date countDate = ABSUtil.fromLongToDate(countDateL);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            data = pdInternetOrder.getAllDepartmentsForInternetOrderDate(trans, customerId, webUserId, countDate);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return data;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return data;
    }

    /**
     * Returns the stock count orders expected on the given date according to the schedules.
     */
    public ArrayList getExpectedStockCountOrders(long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.getExpectedStockCountOrders(trans, date);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * onlyReceived is passed to the DAO unchanged; the method adds no filtering of its own.
     */
    public ArrayList getReceivedAndNotExpectedStockCountOrders(long ldate, boolean onlyReceived)
            throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.getReceivedAndNotExpectedStockCountOrders(trans, date, onlyReceived);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Loads the order with its line reference details and combines it with the schedule-based
     * stock count order for the order's date.
     */
    public PersistentObject getStockCountOrderDetails(long internetOrderId) throws ServerArchipelException {
        StockCountOrder po = null;
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            InternetOrder io = new InternetOrder(internetOrderId);
            pdInternetOrder.load(trans, io);
            pdInternetOrder.loadInternetOrderLineReferenceDetails(trans, io);

            // The lookup uses the loaded order's own date, so load must come first.
            po = pdStockCountSchedule.getStockCountOrderDetails(trans, internetOrderId, io.getDate());
            // With no schedule-based record, a StockCountOrder is built from the order's
            // distribution point, department and customer, with status 0, no mobile device info,
            // packing off, and both time and timestamp taken from the order timestamp.
            if (po == null) {
                po = new StockCountOrder(io.getID());
                po.setCustomerID(io.getDistributionPoint().getDepartment().getCustomer().getID());
                po.setCustomerName(io.getDistributionPoint().getDepartment().getCustomer().getName());
                po.setCustomerNumber(io.getDistributionPoint().getDepartment().getCustomer().getNumber());
                po.setDepartmentDescription(io.getDistributionPoint().getDepartment().getDescription());
                po.setDepartmentNumber(io.getDistributionPoint().getDepartment().getNumber());
                po.setDpointDescription(io.getDistributionPoint().getDescription());
                po.setDpointID(io.getDistributionPoint().getID());
                po.setDpointNumber(io.getDistributionPoint().getDistributionPointNumber());
                po.setMobileDeviceInfo(null);
                po.setPackOnCountDay(false);
                po.setStatus(0);
                po.setSystemUserID(io.getSystemUserID());
                po.setTime(io.getTimestamp());
                po.setTimestamp(io.getTimestamp());

            }
            // The loaded order is attached in both cases, so callers always get its lines through
            // the result.
            po.setInternetOrder(io);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        return po;
    }

    /**
     * Converts the count date, then lets an EasyMobiDikImportExport bound to this session export
     * the schedules in the min/max range with progress reporting.
     */
    public void exportStockCountScheduleToEasyMobiDik(CallbackObject progress, long customerID,
            String minStockCountSchedule, String maxStockCountSchedule, long lcountDate)
            throws ServerArchipelException {
        Date countDate = ABSUtil.fromLongToDate(lcountDate);
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());

            EasyMobiDikImportExport easyMobiDik = new EasyMobiDikImportExport(getSession());
            easyMobiDik.exportStockCountScheduleToEasyMobiDik(trans, progress, customerID, minStockCountSchedule,
                    maxStockCountSchedule, countDate);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns whether the DAO finds the distribution point counted under any schedule entry.
     */
    public boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountScheduleDist.isDistribuionPointCounted(trans, distribPointID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the customer's schedules for the web, with texts in langID and narrowed by the web
     * user.
     */
    public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerID, long langID, long webUserID)
    throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.getAllSchedulesForCustomer(trans, customerID, langID, webUserID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the departments to count for the schedule on the given order date.
     */
    public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long stockCountID, long customerID,
            long webUserID, long orderdate) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdDepartment.getDepartmentsForWebStockCount(trans, stockCountID, customerID, webUserID, ABSUtil.fromLongToDate(orderdate));
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

    }

    /**
     * Deletes the unprocessed orders of the customer for the schedule, web user and count date,
     * and commits.
     */
    public void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, long countDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdInternetOrder.deleteNotProcessedForCustomer(trans, customerID, scheduleID, webUserID,
                    ABSUtil.fromLongToDate(countDate));
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the DAO's result string after committing; the flags deleteOrders and future are
     * passed through unchanged.
     */
    public String deleteNotConfirmedForCustomer(long customerID, long countDate, boolean deleteOrders,
    boolean future, long scheduleID, long webUserID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            String result = pdInternetOrder.deleteNotConfirmedForCustomer(trans, customerID,
                    ABSUtil.fromLongToDate(countDate), deleteOrders, future, scheduleID, webUserID);
            trans.commit();
            return result;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Generates orders for one count date and schedule, commits them, then returns the
     * distribution points to count on that date.
     */
    public ArrayList<DepartmentStockForWeb> generateInternetOrdersAndGetDepartments(long customerID,
            long stockCountScheduleID, long countdate, long webUserID, long language1, long language2)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            // Uses the boolean existence check rather than loading the department list, with the
            // same fallback to -1.
            if (webUserID != -1) {
                if (!pdWEBUser.existsDepartmentsForWEBUserAndCustomer(trans, webUserID, customerID)) {
                    webUserID = -1;
                }
            }

            ArrayList<Date> dates = new ArrayList<> ();
            dates.add(ABSUtil.fromLongToDate(countdate));
            stockCountingService.generateInternetOrders(trans, dates, customerID, stockCountScheduleID, language1,
                    language2, webUserID);
            // The commit happens before the read, so the generated orders are saved even if the
            // distribution point query then fails.
            trans.commit();

            return pdDistributionPoint.getDistribPointsForWebStockCount(trans, stockCountScheduleID, customerID,
                    webUserID, ABSUtil.fromLongToDate(countdate));
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the order for one distribution point on the date; tom and deliveryDayDetermination
     * are passed through to the DAO unchanged.
     */
    public InternetOrder getInternetOrderForDistributionPoint(long date, long customerID, long departmentID,
            long distributionID, String tom, int deliveryDayDetermination) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdInternetOrder.getInternetOrderForDistributionPoint(trans, ABSUtil.fromLongToDate(date),
                    customerID, departmentID, distributionID, tom, deliveryDayDetermination);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Clears the counts of one department and distribution point for the count date and commits.
     */
    public void clearCountsForDepartment(long customerID, long departmentID, long distributionID, long countDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdInternetOrder.clearCountsForDepartment(trans, customerID, departmentID, distributionID,
                    ABSUtil.fromLongToDate(countDate));
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Revokes the confirmation for one department and distribution point on the count date and
     * commits.
     */
    public void revokeConfirmation(long customerID, long departmentID, long distributionID, long countDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdInternetOrder.revokeConfirmation(trans, customerID, departmentID, distributionID,
                    ABSUtil.fromLongToDate(countDate));
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Revokes confirmation for each given order in one transaction, committed once at the end.
     */
    public void revokeConfirmationPerInternetOrders(ArrayList<InternetOrder> orders) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdInternetOrder.revokeConfirmationPerInternetOrders(trans, orders);
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the web orders the DAO reports as failed; the commit still runs for the ones that
     * succeeded.
     */
    public ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID)
            throws ServerArchipelException {
        Transaction trans = null;
        ArrayList<WebOrder> failedWebOrders = null;

        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            failedWebOrders = pdWebOrder.revokeConfirmationPerWebOrders(trans, orders, webUserID);
            trans.commit();
            return failedWebOrders;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns whether the customer has any stock count schedule.
     */
    public boolean existsStockCountScheduleForCustomer(long customerID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdStockCountSchedule.existsStockCountScheduleForCustomer(trans, customerID);
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Writes the web-edited order in its own transaction and commits.
     */
    public void updateInternetOrdersForWeb(InternetOrder inetOrder) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdInternetOrder.updateInternetOrdersForWeb(trans, inetOrder);
            trans.commit();
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }

    }

    /**
     * Returns the customer's web orders with the given status, with texts in the user's language
     * and limited to the given plant.
     */
    public ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID)
    throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdWebOrder.getAllWebOrders(trans, customerID, webUserLanguageID, status, webPlantID);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID,
            long webUserPlantID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdWebOrder.getAllWebOrdersForOrderByDatePage(trans, customerID, webUserLanguageID, webUserPlantID);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerID, long webUserID,
    long webOrderID, int webOrderStatus) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdDepartment.getDepartmentsForWebOrderByDate(trans, customerID,
                    webUserID, webOrderID, webOrderStatus);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Asks the web order DAO for the next web order ID for buID.
     */
    public long getNextIDForWebOrder(long buID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdWebOrder.getNextIDForWebOrder(trans, buID);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Looks up the web order ID of the customer and web user for one delivery date.
     */
    public long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, long deliveryDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdWebOrder.getWebOrderIDForDeliveryDate(trans, customerID, webUSerID,
                    ABSUtil.fromLongToDate(deliveryDate));
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Optionally creates the web order lines for the distribution point, then reads them back in
     * the same transaction so new lines are included.
     */
    public ArrayList<WebOrderLine> getAllWebOrdersLinesForDistributionPoint(long customerID,
            long distributionID, long workOrderID, String tom, long deliveryDate, long webUserID,
            long langID, boolean createLines, boolean isCustomerDeliveryDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            // Creation is not committed here, so lines made with createLines true are only kept if
            // the transaction is committed elsewhere.
            if (createLines) {
                pdWebOrder.createWebOrdersLinesForDistributionPoint(trans, customerID, distributionID,
                        workOrderID, tom, ABSUtil.fromLongToDate(deliveryDate), webUserID);
            }
            return pdWebOrderLine.getWebOrdersLinesForDistributionPoint(trans, customerID, distributionID,
                            workOrderID, ABSUtil.fromLongToDate(deliveryDate), langID, webUserID,
                            isCustomerDeliveryDate);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Saves the changed quantities and then updates the web order header, all in one committed
     * transaction.
     */
    public void updateWebOrdersByDate(ArrayList<WebOrderLine> webOrders) throws ServerArchipelException {
        Transaction trans = null;
        // A null or empty list returns at once without opening a transaction.
        if (webOrders != null) {
            if (webOrders.size() != 0) {
                try {
                    trans = TransactionManager.getInstance().getTransaction(getSession());
                    pdWebOrderLine.updateWebOrderQuantity(trans, webOrders);
                    // The header update uses only the first line's web order and web user, with
                    // date and reference null; every line in the list should belong to that same
                    // order.
                    WebOrderLine line = webOrders.get(0);
                    pdWebOrder.updateInfoForWebOrder(trans, line.getWebOrder().getID(), line.getWebUser().getID(),
                            null, null);
                    trans.commit();
                } finally {
                    TransactionManager.getInstance().releaseTransaction(trans);
                }
            }
        }
    }

    /**
     * Updates date and reference of a web order for the given user and commits.
     */
    public void updateInfoForWebOrder(long webOrderID, long webUserID, long date, String reference)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdWebOrder.updateInfoForWebOrder(trans, webOrderID, webUserID, ABSUtil.fromLongToDate(date),
                    reference);
            trans.commit();
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Returns the object the DAO gives back after creating, not the one passed in.
     */
    public WebOrder createWebOrder(WebOrder order) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            WebOrder savedorder = pdWebOrder.createWebOrder(trans, order);
            trans.commit();
            return savedorder;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Converts the DAO's next count date back to a long for the caller.
     */
    public long getNextCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return ABSUtil.fromDateToLong(pdStockCountSchedule.getNextCountDateForCustomer(trans, customerID,
                    replenismentType));
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Converts the dates returned for the customer before countDate into a list of longs.
     */
    public ArrayList<Long> getLast6BagTagsDatesForCustomer(long customerID, long countDate)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return ABSUtil.fromDateListToLongList(pdCustomerInventoryCount.getLast6BagTagsDatesForCustomer(trans,
                    customerID, ABSUtil.fromLongToDate(countDate)));
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Any failure is handled and gives null; sc is passed to the DAO unchanged.
     */
    public ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, long countDate,
            SelectionCriteria sc) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdCustomerInventoryCount.getCustomerInventoryCountForDates(trans, dates, customerId,
                    ABSUtil.fromLongToDate(countDate), sc);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Returns the new record ID from the DAO after the commit succeeds.
     */
    public long createCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            long id = pdCustomerInventoryCount.create(trans, cic);
            trans.commit();
            return id;
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Stores changes to an existing count record and commits.
     */
    public void updateCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdCustomerInventoryCount.store(trans, cic);
            trans.commit();
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Saves the whole list of counts for the customer and count date in one committed transaction.
     */
    public void saveCustomerInventoryCount(long customerID, long countDate, ArrayList<CustomerInventoryCount> cicArray)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            pdCustomerInventoryCount.saveCustomerInventoryCount(trans, customerID, ABSUtil.fromLongToDate(countDate),
                    cicArray);
            trans.commit();

        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Runs the inventory count processing through stockCountingService in one transaction.
     */
    public void processCustomerInventoryCount(CallbackObject pl, long customerID, ArrayList lines, boolean isAction2,
            boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode)
            throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            stockCountingService.processCustomerInventoryCountTrans(trans, pl, customerID, lines, isAction2, isAction3,
                    circRC, realRC, reference, dialogCode, null);
            // A ServerArchipelException from processing is handled and passed on to the caller,
            // so the commit is skipped.
            trans.commit();
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            TransactionManager.getInstance().releaseTransaction(trans);
        }
    }

    /**
     * Returns the customers with counted internet orders for the web user; any failure is handled
     * and gives null.
     */
    public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdInternetOrder.getCountedInternetOrderCustomersForLogOff(trans, webUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Same as the internet order variant but for web orders.
     */
    public ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            return pdWebOrder.getCountedWebOrderCustomersForLogOff(trans, webUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
    }

    /**
     * Builds one message line per checked day listing the department numbers whose selected
     * distribution points are already scheduled on that day under a schedule whose replenishment
     * type is not 1; no conflicts returns an empty string.
     */
    public String validateStockCountSchedule(ArrayList<Day> checkedDays,
            ArrayList<StockCountScheduleDist> selectedDepartments, StockCountSchedule scs, long scsID, Language lang,
            Locale locale) throws ServerArchipelException {
        // Starts empty and only grows, so callers can test for an empty string to accept the
        // schedule.
        String msgError = "";
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(getSession());
            ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountSchedule_Res", locale);

            boolean alreadyScheduled = false;
            // Departments are collected per day and reset for each day, so each day gets its own
            // message line.
            for (Iterator<Day> itDays = checkedDays.iterator(); itDays.hasNext();) {
                Day day = itDays.next();
                String depts = "";
                for (Iterator<StockCountScheduleDist> itDepts = selectedDepartments.iterator(); itDepts.hasNext();) {
                    StockCountScheduleDist scsd = itDepts.next();
                    // entries flagged for deletion are skipped
                    if (((IPOChild) scsd).getDbFlag() == 'D') {
                        continue;
                    }
                    Department dept = scsd.getDistributionPoint().getDepartment();
                    // The check runs for each entry before its schedule is loaded, and uses the
                    // distribution point ID, so two points of one department can add the
                    // department number twice.
                    alreadyScheduled = isDistribuionPointAlreadyScheduled(scs.getCustomer().getID(), scsID, scsd
                            .getDistributionPoint().getID(), day.getID());

                    // Only entries with a stored schedule (ID above 0) are reloaded from the DAO,
                    // so the replenishment type test below sees saved values; new entries keep
                    // their in-memory schedule.
                    if (scsd.getStockCountSchedule().getID() > 0) {
                        StockCountSchedule scsAux = scsd.getStockCountSchedule();
                        pdStockCountSchedule.loadInfo(trans, scsAux);
                        scsd.setStockCountSchedule(scsAux);
                    }

                    // Entries whose schedule has replenishment type 1 are left out of the message
                    // even when already scheduled.
                    if (alreadyScheduled) {
                        if (scsd.getStockCountSchedule().getReplenishmentType() != 1) {
                            if (!depts.equals("")) {
                                depts = depts.concat(", ");
                            }
                            depts = depts.concat(String.valueOf(dept.getNumber()));
                        }
                    }
                }
                // For example, departments 12 and 15 on one day add a newline, msgDepartment, "12,
                // 15", a space, msgAlreadySch, a space and the day's description in lang.
                if (!depts.equals("")) {
                    msgError = msgError.concat("\n" + res.getString("msgDepartment") + depts + " "
                            + res.getString("msgAlreadySch") + " " + day.getCode(lang).getDescription());
                }
            }
        } catch (Exception e) {
            // On failure the messages built so far are returned, so a partial list can come back
            // instead of an exception.
            ExceptionHandlerServer.handle(e);
            return msgError;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
        }
        // Return path for the normal case, after all days are checked and the transaction is
        // released.
        return msgError;
    }
}
