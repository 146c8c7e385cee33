/*
 * Calculates each item's internal value percentage for the current week at one plant, stores it as
 * an internal value history record and writes a fixed-width log file for the run. runProcess first
 * deletes this week's history and loads three status objects. It then fetches the active cost
 * price lists and hands each status group of unique items, and then the non-unique items, to
 * data-access objects that call back processUniqueItem or processNonUniqueItem for each item. Each
 * callback looks up the customer's product list entry, residual value scheme and cost price
 * detail, derives a new percentage from the previous history record and the elapsed weeks or
 * washes, and bumps the counters that feed the log summary. The unique-item path keeps the last
 * item and its lookups in fields, so consecutive items with matching customer or product, size and
 * finishing method reuse them. History older than the configured number of weeks is purged at the
 * end.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDCostPriceListPerPlant;
import obvatia.dal.scan.IPDInternalValueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one run's state: counters, lookup caches and the date fixed at construction. A fresh
 * instance per run keeps summaries and caches from mixing between runs.
 */
public class InternalValueCalculationProcess extends MethodObject {

    /**
     * Localized texts for both the log lines and the messages of the exceptions raised during
     * calculation.
     */
    private ABSResourceBundle res = null;
    protected static final String NEWLINE = "\r\n";
    protected static final char SPACE = ' ';
    protected static final String LOG_DIRECTORY = "processes";
    protected static final String PROCESSING_FILE_NAME = "InternalValueCalculation";

    /**
     * Static, so all instances share it; createLogFile compares against it so that two runs
     * started in the same minute get different file names.
     */
    protected static String lastLogMask = "";
    /**
     * Produces year, month and day, an underscore, the hour, a literal h and the minutes.
     * SimpleDateFormat keeps mutable state, and it is only used inside the synchronized
     * createLogFile.
     */
    protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

    private Session session;
    private PlantProcess plantProcess;
    private IPDCustomer pdCustomer;
    private IPDCostPriceListPerPlant pdCostPriceListPerPlant;
    private IPDInternalValueHistory pdInternalValueHistory;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDResidualValueScheme pdResidualValueScheme;
    private IPDStatus pdStatus;
    private IPDUniqueItem pdUniqueItem;

    /**
     * Fixed when the object is built, so a run that crosses midnight still uses one date. The year
     * comes from getYearNumberOfWeek so that the year and week number stay consistent at year
     * boundaries; both are written into every new history record.
     */
    private Date today = new Date(System.currentTimeMillis());
    private int todayYear = ABSUtil.getYearNumberOfWeek(today);
    private int todayWeek = ABSUtil.getWeekNumber(today);
    /**
     * Built from IDs looked up by AppServer and filled by pdStatus.loadInfo in runProcess.
     * statusStock's ID selects the stock branches in every week calculation.
     */
    private Status statusInCirc = null;
    private Status statusAssigned = null;
    private Status statusStock = null;
    /**
     * Zero disables the purge of old history at the end of runProcess.
     */
    private int noOfWeeksHistory = 0;
    /**
     * Raised through the setters by the per-item callbacks and printed in the run summary.
     */
    private int noProcessedUnique = 0;
    private int noErrorsUnique = 0;
    private int noProcessedNotUnique = 0;
    private int noErrorsNotUnique = 0;
    /**
     * At 6 or above every unique item gets a log line; below that only unique items with an error
     * message do.
     */
    private int debugLevel = 0;

    /**
     * Cache of the previous unique item and the lookups made for it. processUniqueItem reuses
     * these when the next item matches; they are only valid within one ordered sequence of
     * callbacks.
     */
    private UniqueItemPool lastUniqueItem;
    private ProductListPerCustomer lastPlpc;
    private CostPriceListDetail lastCpld;

    public InternalValueCalculationProcess(Session session, PlantProcess plantProcess) throws ServerArchipelException {
        res = ABSResourceBundle.getBundle("Scan_Res", session.getLocale());
        this.session = session;
        this.plantProcess = plantProcess;
        statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", session.getLocale()));
        statusAssigned = new Status(AppServer.getInstance().getStatusID("UI", "30", session.getLocale()));
        statusStock = new Status(AppServer.getInstance().getStatusID("UI", "10", session.getLocale()));
        // Unlike the debug level, a failure reading this setting propagates out of the
        // constructor.
        noOfWeeksHistory = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "PURGEINTERNALVALUEHISTORY");
        try {
            // A missing or unreadable debug setting is reported and leaves debugLevel at 0.
            debugLevel = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "DEBUG_LEVEL");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * The order of steps matters: history is cleared before anything is recalculated, statuses are
     * loaded before they serve as filters, and counters are only printed after their group has
     * finished.
     */
    public void runProcess(Transaction trans) throws ServerArchipelException, IOException {
        FileWriter logProcessing = null;
        try {
            // Clearing this plant's entries for the current year and week first lets a rerun in
            // the same week rewrite them instead of adding to them.
            pdInternalValueHistory.deleteHistory(trans, todayYear, todayWeek, plantProcess.getPlant().getID());

            // These loads fill the status objects passed to processUniqueItems as the selection
            // for each group.
            pdStatus.loadInfo(trans, statusInCirc);
            pdStatus.loadInfo(trans, statusAssigned);
            pdStatus.loadInfo(trans, statusStock);
            // The log file is only created after the history delete and status loads. If one of
            // those throws ServerArchipelException, the handler runs with no file opened, and
            // finally skips the close.
            logProcessing = new FileWriter(createLogFile(PROCESSING_FILE_NAME));
            addToLog(logProcessing, res.getString("Process_Internal"));
            addToLog(logProcessing, res.getString("Start_Date_") + ' ' + DateFormat.getDateTimeInstance().format(new java.util.Date(System.currentTimeMillis())));
            addToLog(logProcessing, res.getString("Year") + ' ' + todayYear + ' ' + res.getString("Week") + ' ' + todayWeek);
            addToLog(logProcessing, String.valueOf(SPACE));
            addToLog(logProcessing, res.getString("Processing_unique"));
            addToLog(logProcessing, String.valueOf(SPACE));
            // The header row uses the same column widths as the item rows, so the columns line up.
            addToUniqueLog(logProcessing, res.getString("ID_Code1"), res.getString("Product"), res.getString("Size"), res.getString("Status"), res.getString("Customer"), res.getString("Message"));
            addHeaderLine(logProcessing);
            // Fetched once for today and shared by every item lookup in all groups.
            ArrayList<CostPriceListPerPlant> priceLists = pdCostPriceListPerPlant.getActiveCostPriceLists(trans, plantProcess.getPlant().getID(), today, 1);
            // Each status group has its own try block, so a failure in one still lets the next
            // group run. The failure is reported and the plant process status is set to 3.
            // processUniqueItems commits after each group, so groups that finished before a
            // failure are already committed.
            try {
                processUniqueItems(logProcessing, trans, statusInCirc, priceLists);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                plantProcess.setStatus(3);
            }
            try {
                processUniqueItems(logProcessing, trans, statusAssigned, priceLists);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                plantProcess.setStatus(3);
            }
            try {
                processUniqueItems(logProcessing, trans, statusStock, priceLists);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                plantProcess.setStatus(3);
            }

            addToLog(logProcessing, String.valueOf(SPACE));
            addToLog(logProcessing, res.getString("Unique_items") + ' ' + noProcessedUnique);
            addToLog(logProcessing, res.getString("Number_of_errors_") + ' ' + noErrorsUnique);
            addToLog(logProcessing, String.valueOf(SPACE));
            addToNonUniqueLog(logProcessing, res.getString("Product"), res.getString("Size"), res.getString("Customer"), res.getString("Wearer"), res.getString("Message"));
            addHeaderLine(logProcessing);
            // No per-group try block here: an exception skips both commits below. A
            // ServerArchipelException is handled at the outer catch, while an IOException or
            // runtime exception reaches the caller after the log is closed.
            processNonUniqueItems(logProcessing, trans, priceLists);
            trans.commit();
            addToLog(logProcessing, String.valueOf(SPACE));
            addToLog(logProcessing, res.getString("Non_Unique_items") + ' ' + noProcessedNotUnique);
            addToLog(logProcessing, res.getString("Number_of_errors_1") + ' ' + noErrorsNotUnique);
            addToLog(logProcessing, String.valueOf(SPACE));

            // Example: with 52 weeks configured, the date 52 weeks before today gives the
            // week-based year and week passed as the purge limit.
            if (noOfWeeksHistory != 0) {
                Date untilDate = ABSUtil.getDatePlusWeeks(today, -noOfWeeksHistory);
                int untilYear = ABSUtil.getYearNumberOfWeek(untilDate);
                int untilWeek = ABSUtil.getWeekNumber(untilDate);
                addToLog(logProcessing, res.getString("Purge_history_up") + ' ' + untilYear + ' ' + res.getString("week") + ' ' + untilWeek);
                pdInternalValueHistory.deleteHistoryUntil(trans, untilYear, untilWeek, plantProcess.getPlant().getID());
            }

            addToLog(logProcessing, res.getString("End_Date_") + ' ' + DateFormat.getDateTimeInstance().format(new java.util.Date(System.currentTimeMillis())));
            // This second commit covers the purge of old history.
            trans.commit();
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (logProcessing != null) {
                logProcessing.close();
            }
        }
    }

    /**
     * Iteration is done by the data-access object, which receives this instance and calls
     * processNonUniqueItem for each item.
     */
    private void processNonUniqueItems(FileWriter logProcessing, Transaction trans, ArrayList<CostPriceListPerPlant> priceLists) throws ServerArchipelException, IOException {
        pdNonUniqueItem.processAllNonUniqueItemsForInternalValue(logProcessing, trans, plantProcess.getPlant().getID(), priceLists, this);
    }

    public void setNoProcessedNotUnique(int noProcessedNotUnique) {
        this.noProcessedNotUnique = noProcessedNotUnique;
    }

    public int getNoProcessedNotUnique() {
        return noProcessedNotUnique;
    }

    public void setNoErrorsNotUnique(int noErrorsNotUnique) {
        this.noErrorsNotUnique = noErrorsNotUnique;
    }

    public int getNoErrorsNotUnique() {
        return noErrorsNotUnique;
    }

    /**
     * A ServerArchipelException is counted as an error and rethrown, so that item gets no log line
     * and is not counted as processed. Any other exception is counted, and its message goes into
     * the item's log line. The customer load happens before the try block, so its failure is not
     * counted as an item error.
     */
    public void processNonUniqueItem(FileWriter logProcessing, Transaction transaction, NonUniqueItem nonUniqueItem, ArrayList priceLists) throws ServerArchipelException, IOException {
        nonUniqueItem.setCustomer(new Customer(nonUniqueItem.getCustID()));
        pdCustomer.loadInfo(transaction, nonUniqueItem.getCustomer());
        String message = "";
        ProductListPerCustomer plpc = null;
        CostPriceListDetail cpld = null;
        try {
            long productID = nonUniqueItem.getWearerInventory().getProduct().getID();
            long sizeDefinitionID = nonUniqueItem.getWearerInventory().getSizeDefinition().getID();
            long finishingMethodID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();

            // Looked up by customer, product, size and finishing method for today; no caching is
            // done on this path.
            plpc = pdProductListPerCustomer.getProductListPerCustomer(transaction, today, nonUniqueItem.getCustomer().getID(), productID, sizeDefinitionID, finishingMethodID);

            // The scheme is only loaded when a product list entry exists. Otherwise null is
            // passed, which the calculation rejects whenever weeks have elapsed.
            if (plpc != null) {
                pdResidualValueScheme.loadInfo(transaction, plpc.getResidualValueScheme());
            }

            cpld = pdCostPriceListPerPlant.getCostPriceListDetail(transaction, priceLists, productID, sizeDefinitionID, finishingMethodID, today);
            processNonUniqueItem(transaction, cpld, (plpc == null ? null : plpc.getResidualValueScheme()), nonUniqueItem);
        } catch (ServerArchipelException sae) {
            setNoErrorsNotUnique(getNoErrorsNotUnique() + 1);
            throw sae;
        } catch (Exception ex) {
            message = ex.getMessage();
            setNoErrorsNotUnique(getNoErrorsNotUnique() + 1);
        }

        // Unlike unique items, every non-unique item that gets this far is logged, whatever the
        // debug level.
        addToNonUniqueLog(logProcessing, nonUniqueItem.getWearerInventory().getProduct().getCode(), nonUniqueItem.getWearerInventory().getSizeDefinition().getCode(), String.valueOf(nonUniqueItem.getCustomer().getNumber()), String.valueOf(nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getWearerNumber()), message);
        setNoProcessedNotUnique(getNoProcessedNotUnique() + 1);
    }

    /**
     * The commit after each group makes that group's history records permanent even if a later
     * group fails.
     */
    private void processUniqueItems(FileWriter logProcessing, Transaction trans, Status statusType, ArrayList<CostPriceListPerPlant> priceLists) throws ServerArchipelException, IOException {
        pdUniqueItem.processAllUniqueItemsForInternalValue(logProcessing, trans, statusType, plantProcess.getPlant().getID(), priceLists, this);
        trans.commit();
    }

    public void setNoProcessedUnique(int noProcessedUnique) {
        this.noProcessedUnique = noProcessedUnique;
    }

    public int getNoProcessedUnique() {
        return noProcessedUnique;
    }

    public void setNoErrorsUnique(int noErrorsUnique) {
        this.noErrorsUnique = noErrorsUnique;
    }

    public int getNoErrorsUnique() {
        return noErrorsUnique;
    }

    public void setLastUniqueItem(UniqueItemPool lastUniqueItem) {
        this.lastUniqueItem = lastUniqueItem;
    }

    public UniqueItemPool getLastUniqueItem() {
        return lastUniqueItem;
    }

    /**
     * The customer comes from the debtor or master-account customer ID, and it is loaded whenever
     * that ID is positive, in both branches below. isSameCustomer compares IDs exactly, so the
     * sameCustomer branch builds the same customer ID. A ServerArchipelException is counted and
     * rethrown with no log line; other exceptions become the logged message.
     */
    public void processUniqueItem(FileWriter logProcessing, Transaction transaction, UniqueItemPool uniqueItem, ArrayList<CostPriceListPerPlant> priceLists) throws ServerArchipelException, IOException {
        long customerID = uniqueItem.getDebtOrMasterAccntRelatedCustID();
        Customer customer = new Customer(customerID);
        UniqueItemPool lastUI = getLastUniqueItem();
        boolean sameCustomer = isSameCustomer(lastUI, uniqueItem);
        ProductListPerCustomer plpc = null;
        CostPriceListDetail cpld = null;
        if (sameCustomer) {
            if (lastUI != null) {
                customer = new Customer(lastUI.getDebtOrMasterAccntRelatedCustID());
            }
            if (customer.getID() > 0) {
                pdCustomer.loadInfo(transaction, customer);
            }
        } else {
            if (customer.getID() > 0) {
                pdCustomer.loadInfo(transaction, customer);
            }
        }
        boolean samePSFM = isSamePSFM(lastUI, uniqueItem);

        String message = "";
        try {
            long productID = uniqueItem.getDTOProd().getID();
            long sizeDefinitionID = uniqueItem.getDTOSize().getID();
            // A missing finishing method is looked up as -1, and isSamePSFM treats two missing
            // ones as equal.
            long finishingMethodID = uniqueItem.getDTOFM() == null ? -1l : uniqueItem.getDTOFM().getID();

            // Example: items A and B both for customer 7 with the same product and size and no
            // finishing method; B reuses A's product list entry and cost price detail. Item C,
            // same customer but a different size, queries both again. Item D, customer 8 with C's
            // product and size, queries a new entry but reuses C's cost price detail.
            if (customer.getID() > 0 && (!sameCustomer || !samePSFM)) {
                plpc = pdProductListPerCustomer.getProductListPerCustomer(transaction, today, customer.getID(), productID, sizeDefinitionID, finishingMethodID);
                if (plpc != null && plpc.getResidualValueScheme() != null) {
                    pdResidualValueScheme.loadInfo(transaction, plpc.getResidualValueScheme());
                }
            } else {
                plpc = lastPlpc;
            }
            // With no positive customer ID there is no product list entry. The residual value
            // scheme is therefore null, and useResVal below is false.
            if (customer.getID() <= 0) {
                plpc = null;
            }
            if (!samePSFM) {
                cpld = pdCostPriceListPerPlant.getCostPriceListDetail(transaction, priceLists, productID, sizeDefinitionID, finishingMethodID, today);
            } else {
                cpld = lastCpld;
            }
            // The caches and lastUniqueItem are only updated once both lookups succeed. If a
            // lookup throws, they still describe the earlier item.
            lastPlpc = plpc;
            lastCpld = cpld;

            setLastUniqueItem(uniqueItem);

            // useResVal is true only for a positive customer ID. In that case the residual value
            // scheme sets the circulation rate; otherwise the cost price detail's pool percentage
            // is used.
            processUniqueItem(transaction, cpld, (plpc == null ? null : plpc.getResidualValueScheme()), uniqueItem, customer != null && customer.getID() > 0);
        } catch (ServerArchipelException sae) {
            setNoErrorsUnique(getNoErrorsUnique() + 1);
            throw sae;
        } catch (Exception ex) {
            message = ex.getMessage();
            setNoErrorsUnique(getNoErrorsUnique() + 1);
        }

        String customerText = "";
        if (customer != null && customer.getID() > 0) {
            customerText = String.valueOf(customer.getNumber());
        }
        // A message that is null or empty counts as success, so the line is only written at debug
        // level 6 or higher.
        if ((debugLevel >= 6) || (message != null && message.length() > 0)) {
            addToUniqueLog(logProcessing, uniqueItem.getPrimaryID(), uniqueItem.getDTOProd().getCode(), uniqueItem.getDTOSize().getCode(), uniqueItem.getStatus().getCode(), customerText, message);
        }
        setNoProcessedUnique(getNoProcessedUnique() + 1);
    }

    /**
     * The customer ID -1 never matches, even against itself, so such items always trigger fresh
     * lookups. The casts assume pool items, which is what processUniqueItem passes.
     */
    private boolean isSameCustomer(UniqueItem ui1, UniqueItem ui2) {
        if (ui1 == null || ui2 == null) {
            return false;
        }
        long c1 = ((UniqueItemPool) ui1).getDebtOrMasterAccntRelatedCustID();
        long c2 = ((UniqueItemPool) ui2).getDebtOrMasterAccntRelatedCustID();
        if (c1 == -1 || c2 == -1) {
            return false;
        }
        return c1 == c2;
    }

    /**
     * Product and size IDs must match. The finishing method matches when both are missing, or when
     * both are present with equal IDs.
     */
    private boolean isSamePSFM(UniqueItemPool ui1, UniqueItemPool ui2) {
        if (ui1 == null || ui2 == null) {
            return false;
        }
        if (ui1.getDTOProd().getID() != ui2.getDTOProd().getID()) {
            return false;
        }
        if (ui1.getDTOSize().getID() != ui2.getDTOSize().getID()) {
            return false;
        }
        if (ui1.getDTOFM() == null && ui2.getDTOFM() == null) {
            return true;
        }
        if (ui1.getDTOFM() == null && ui2.getDTOFM() != null) {
            return false;
        }
        if (ui1.getDTOFM() != null && ui2.getDTOFM() == null) {
            return false;
        }
        return (ui1.getDTOFM().getID() == ui2.getDTOFM().getID());
    }

    /**
     * Builds the new history record from the item's last one. A previous percentage of 0 throws,
     * so a fully depreciated item gets no new record and is logged with an error.
     * calculateWeeksInStock throws without a cost price detail, so every unique item needs one,
     * even outside stock.
     */
    private void processUniqueItem(Transaction trans, CostPriceListDetail cpld, ResidualValueScheme rvs, UniqueItem ui, boolean useResVal) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("uniqueItem", ui.getID());
        InternalValueHistory lastIVH = pdInternalValueHistory.getLastInternalValueHistory(trans, sc);
        double prevPercentage = calculatePrevPrecentage(lastIVH, ui);
        if (prevPercentage == 0) {
            throw new RuntimeException(res.getString("Previous_percentage"));
        }
        int weeksCirc = calculateWeeksInCirc(lastIVH, ui);
        int weeksStock = calculateWeeksInStock(lastIVH, ui, cpld, prevPercentage);

        // Wash count stored in the last record, used as the baseline for washes since then.
        int noWashes = lastIVH == null ? 0 : lastIVH.getNumberOfWashes();

        double deprecPercCirc = 0d;
        double deprecPercStock = 0d;
        if (weeksCirc != 0) {
            // When circulation weeks have elapsed, an item with a batch number that is not in
            // stock status is rejected, with the batch number as the logged message.
            if (ui.getBatchNumber() != null && ui.getStatus().getID() != statusStock.getID()) {
                throw new RuntimeException(ui.getBatchNumber());
            }
            if (useResVal) {
                if (rvs == null) {
                    throw new RuntimeException(res.getString("No_residual_value"));
                }
                // calculation basis 1 = weeks, 2 = washes
                if (rvs.getCalculationBasis() == 1) {
                    // A zero maximum would make the rate below a division by zero, so it is
                    // rejected up front. Example: 104 max weeks gives about 0.96 percent per week.
                    if (rvs.getInternalValueMaxWeeks() == 0) {
                        throw new RuntimeException(res.getString("Internal_Value_Max"));
                    }
                    noWashes = 0;
                    deprecPercCirc = 100d / rvs.getInternalValueMaxWeeks();
                } else {
                    if (rvs.getCalculationBasis() == 2) {
                        if (rvs.getInternalValueMaxWashes() == 0) {
                            throw new RuntimeException(res.getString("Internal_Value_Max1"));
                        }
                        // Turns the stored baseline into washes since the last record. Example: 45
                        // total washes after 40 at the last record gives 5. A basis other than 1
                        // or 2 leaves the rate at 0.
                        noWashes = ui.getWashesTotal() - noWashes;
                        deprecPercCirc = 100d / rvs.getInternalValueMaxWashes();
                    }
                }

            } else {
                if (cpld != null) {
                    deprecPercCirc = cpld.getDepreciationPercentagePool();
                }
                // Washes since the last history record, as for the washes basis.
                noWashes = ui.getWashesTotal() - noWashes;
            }
        }
        // A zero or negative weeksStock leaves deprecPercStock at 0, so stock time then removes
        // nothing.
        if (weeksStock > 0) {
            if (cpld == null) {
                throw new RuntimeException(res.getString("Merchandize_cost"));
            }
            deprecPercStock = cpld.getDepreciationPercentageStock();
        }

        InternalValueHistory ivh = new InternalValueHistory();
        ivh.setUniqueItem(ui);
        ivh.setNonUniqueItem(null);
        ivh.setYear(todayYear);
        ivh.setWeek(todayWeek);
        double newPerc = 0d;
        // Only the weeks basis multiplies by circulation weeks; every other case, including a null
        // scheme, multiplies by washes. Example: previous 80, washes basis with 50 max washes (2
        // per wash), 5 washes and 3 stock weeks at 0.5 gives 80 - 10 - 1.5 = 68.5. The result is
        // rounded to one decimal and never goes below 0.
        if (rvs != null && rvs.getCalculationBasis() == 1) {
            newPerc = prevPercentage - (deprecPercCirc * weeksCirc) - (deprecPercStock * weeksStock);
        } else {
            newPerc = prevPercentage - (deprecPercCirc * noWashes) - (deprecPercStock * weeksStock);
        }
        ivh.setPercentage(Math.max(0d, ABSUtil.round(newPerc, 1)));
        // The running total is stored so the next run can subtract it to get the washes since this
        // record.
        ivh.setNumberOfWashes(ui.getWashesTotal());
        pdInternalValueHistory.create(trans, ivh);
    }

    /**
     * Without a history record the item starts at 100 percent, with weeks counted from its issue
     * date. Only the weeks basis lowers the percentage here; the washes basis sets the rate to 0,
     * so the percentage carries over with 0 washes recorded.
     */
    private void processNonUniqueItem(Transaction trans, CostPriceListDetail cpld, ResidualValueScheme rvs, NonUniqueItem nui) throws ServerArchipelException, IOException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("nonUniqueItem", nui.getID());
        InternalValueHistory lastIVH = pdInternalValueHistory.getLastInternalValueHistory(trans, sc);
        double prevPercentage = (lastIVH != null ? lastIVH.getPercentage() : 100d);
        if (prevPercentage == 0) {
            throw new RuntimeException(res.getString("Previous_percentage"));
        }
        int weeksCirc = (lastIVH != null ? getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek()) : getNoOfWeeks(nui.getIssueDate()));

        double deprecPercCirc = 0d;
        if (weeksCirc != 0) {
            if (rvs == null) {
                throw new RuntimeException(res.getString("No_residual_value"));
            }
            if (rvs.getCalculationBasis() == 1) {
                if (rvs.getInternalValueMaxWeeks() == 0) {
                    throw new RuntimeException(res.getString("Internal_Value_Max"));
                }
                deprecPercCirc = 100d / rvs.getInternalValueMaxWeeks();
            } else {
                if (rvs.getCalculationBasis() == 2) {
                    if (rvs.getInternalValueMaxWashes() == 0) {
                        throw new RuntimeException(res.getString("Internal_Value_Max1"));
                    }
                    deprecPercCirc = 0;
                }
            }
        }

        InternalValueHistory ivh = new InternalValueHistory();
        ivh.setUniqueItem(null);
        ivh.setNonUniqueItem(nui);
        ivh.setYear(todayYear);
        ivh.setWeek(todayWeek);
        double newPerc = 0d;
        // Example: previous 100, 52 max weeks (about 1.923 per week) and 2 weeks elapsed gives
        // about 96.15, stored as 96.2.
        newPerc = prevPercentage - (deprecPercCirc * weeksCirc);
        ivh.setPercentage(Math.max(0d, ABSUtil.round(newPerc, 1)));
        ivh.setNumberOfWashes(0);
        pdInternalValueHistory.create(trans, ivh);
    }

    /**
     * The last record's percentage wins. Without one, a stock item that was never issued starts at
     * 100 if its quality grade marks a new garment, and at the grade's percentage otherwise; a
     * missing grade throws. Every other item starts at 100.
     */
    private double calculatePrevPrecentage(InternalValueHistory lastIVH, UniqueItem ui) {
        if (lastIVH != null) {
            return lastIVH.getPercentage();
        }
        if (ui.getStatus().getID() == statusStock.getID() && ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
            if (ui.getUniqueItemFixedInfo().getQualityGrade() == null) {
                throw new RuntimeException(res.getString("Quality_Grade_not"));
            }
            if (ui.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
                return 100;
            }
            return ui.getUniqueItemFixedInfo().getQualityGrade().getInternalValuePercentage();
        }
        return 100;
    }

    /**
     * With a history record, only stock items accrue stock weeks, counted since that record. An
     * item still at 100 percent gets none while its total stock weeks are within the cost price
     * detail's depreciation start week. Without a record, the start week is subtracted from the
     * raw weeks, so the result can be negative, which the caller treats as none.
     */
    private int calculateWeeksInStock(InternalValueHistory lastIVH, UniqueItem ui, CostPriceListDetail cpld, double prevPercentage) {
        if (cpld == null) {
            throw new RuntimeException(res.getString("Merchandize_cost"));
        }
        if (lastIVH != null) {
            if (ui.getStatus().getID() == statusStock.getID()) {
                if (prevPercentage == 100 && getTotalWeeksInStock(ui) <= cpld.getDepreciationStartWeek()) {
                    return 0;
                }
                return getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek());
            }
            return 0;
        }
        if (ui.getStatus().getID() == statusStock.getID()) {
            if (ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
                // Math.max applies before the start week is subtracted. Example: last on stock 30
                // days ago gives 5 weeks; with a start week of 8 this returns -3.
                return Math.max(0, getNoOfWeeks(ui.getUniqueItemFixedInfo().getLastOnStockDate())) - cpld.getDepreciationStartWeek();
            }
            // A stock item that was issued before adds its earlier stock days to the days since it
            // last came into stock.
            return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInStockPrevious(), ui.getUniqueItemFixedInfo().getLastOnStockDate()) - cpld.getDepreciationStartWeek();
        }
        // A non-stock item without history only counts its earlier stock days.
        return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInStockPrevious()) - cpld.getDepreciationStartWeek();
    }

    /**
     * Stock items accrue no circulation weeks once history exists, nor before their first issue.
     * Without history, an issued stock item counts its earlier circulation days. A non-stock item
     * adds the days since its last issue to those.
     */
    private int calculateWeeksInCirc(InternalValueHistory lastIVH, UniqueItem ui) {
        if (lastIVH != null) {
            if (ui.getStatus().getID() == statusStock.getID()) {
                return 0;
            }
            return getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek());
        }
        if (ui.getStatus().getID() == statusStock.getID()) {
            if (ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
                return 0;
            }
            return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue());
        }
        return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), ui.getUniqueItemFixedInfo().getLastIssueDate());
    }

    private int getNoOfWeeks(int year, int week) {
        // One less than what ABSUtil.getNoWeeksInBetween returns from the record's week to the
        // current week.
        return ABSUtil.getNoWeeksInBetween(year, week, todayYear, todayWeek) - 1;
    }

    private int getNoOfWeeks(Date date) {
        return getNoOfWeeks(ABSUtil.getNoDaysInBetween(date, today));
    }

    // number of started weeks (rounded up)
    private int getNoOfWeeks(int noDays) {
        // Example: 0 days gives 0, 1 to 7 give 1, and 8 gives 2. Integer division truncates toward
        // zero, so -1 to -13 also give 0.
        return (noDays + 6) / 7;
    }

    /**
     * Rounding applies to the combined total, so 3 earlier days plus 4 days since dateFrom give 1
     * week, not 2.
     */
    private int getNoOfWeeks(int noDaysPrevious, Date dateFrom) {
        return getNoOfWeeks(noDaysPrevious + ABSUtil.getNoDaysInBetween(dateFrom, today));
    }

    /**
     * Without a last-on-stock date the stock duration cannot be measured, so this throws. The
     * result is used for the depreciation start-week grace check.
     */
    private int getTotalWeeksInStock(UniqueItem ui) {
        if (ui.getUniqueItemFixedInfo().getLastOnStockDate() == null) {
            throw new RuntimeException(res.getString("Last_on_stock_date"));
        }
        int totalDays = ui.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getLastOnStockDate(), today);
        return getNoOfWeeks(totalDays);
    }

    private void addToLog(FileWriter fw, String message) throws IOException {
        // Lines end with CR LF whatever the platform.
        fw.write(message + NEWLINE);
    }

    /**
     * The widths add up to 114 characters, matching the dashed header line.
     */
    private void addToUniqueLog(FileWriter fw, String idCode, String product, String size, String status, String customer, String message) throws IOException {
        fw.write(ABSUtil.rightPad(idCode, 25, SPACE));
        fw.write(ABSUtil.rightPad(product, 15, SPACE));
        fw.write(ABSUtil.rightPad(size, 15, SPACE));
        fw.write(ABSUtil.rightPad(status, 7, SPACE));
        fw.write(ABSUtil.rightPad(customer, 12, SPACE));
        fw.write(ABSUtil.rightPad(message, 40, SPACE));
        fw.write(NEWLINE);
    }

    /**
     * The widths add up to 94 characters; the shared header line is still 114 dashes.
     */
    private void addToNonUniqueLog(FileWriter fw, String product, String size, String customer, String wearer, String message) throws IOException {
        fw.write(ABSUtil.rightPad(product, 15, SPACE));
        fw.write(ABSUtil.rightPad(size, 15, SPACE));
        fw.write(ABSUtil.rightPad(customer, 12, SPACE));
        fw.write(ABSUtil.rightPad(wearer, 12, SPACE));
        fw.write(ABSUtil.rightPad(message, 40, SPACE));
        fw.write(NEWLINE);
    }

    private void addHeaderLine(FileWriter fw) throws IOException {
        fw.write(ABSUtil.rightPad("", 114, '-'));
        fw.write(NEWLINE);
    }

    /**
     * Example: if the current minute's mask equals the last one used, the calendar moves one
     * minute ahead, so the name may carry a later minute than the real start. Files go to the
     * processes subfolder of the configured log folder, or to a relative processes folder when
     * none is set; the folder is created first.
     */
    private static synchronized File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        // the mask has minute accuracy; move to the next minute until it differs from the last one used
        String logMask = sdf.format(cal.getTime());
        while (logMask.equals(lastLogMask)) {
            cal.add(Calendar.MINUTE, 1);
            logMask = sdf.format(cal.getTime());
        }
        lastLogMask = logMask;
        fileName = fileName + "_" + logMask + ".log";

        String folder = null;
        if (ABSFolders.getInstance().getLogFolder().length() > 0) {
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY;
        } else {
            folder = LOG_DIRECTORY;
        }
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }
}
