package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Holds the settings and counters of one price update run in fields, which updatePricePerChain
 * overwrites on every call, so one instance carries one run at a time.
 */
public class PriceUpdates extends MethodObject {

    ABSResourceBundle res;

    /**
     * Formats the run time stamp in the log header; sdf3 formats the date-only settings.
     */
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");
    private ScheduledProcessLogFile logProcessing = null;

    ProxyCallbackProgressListener proxyPL;
    long businessUnitID;

    boolean updateChainPriceList;
    boolean updateMoreCustomerPriceListType;

    int priceUpdateListType;
    boolean allPriceIndexCodes;
    String fromPriceIndexCode;
    String toPriceIndexCode;

    String priceIndexCode;
    String newPriceIndexCode;
    boolean allPriceList;
    boolean allMarketSegments;
    boolean allCustomers;
    long minCustomerNumber;
    long maxCustomerNumber;
    boolean allChains;
    String fromChainCode;
    String toChainCode;

    boolean allProductGroups;
    boolean allProducts;
    boolean allSizes;
    boolean allFinishingMethods;
    boolean allWeighingCategories;
    boolean allRepairTypes;
    boolean allChanges;
    boolean allSpecialCharges;
    boolean allWearerFunction;

    long fromFrequency;
    long toFrequency;
    boolean applyPercentage;
    double percentage;
    
    long chainID;
    Date startDate;
    Date newLockDate;
    Date undoPriceUpdateDate;
    Date undoPriceUpdateDateMinusOne;
    boolean skipProduct;
    boolean includeInactive;
    boolean canCommit;

    int priceType = 0;
    int totalRecords = 0;
    int totalRecordsUpdated = 0;
    int totalRecordsGPLUpdated = 0;
    int totalRecordsCSPLUpdated = 0;

    int totalGPLUpdated = 0;
    int totalPLCUpdated = 0;

    String msg = null;
    String msgProductTitle = null;
    String msgPriceTypeCode = null;

    IPricesPDHelper pdPrices;
    IPDGeneralPriceList pdGeneralPriceList;
    IPDPriceListPerCustomer pdPriceListPerCustomer;

    Currency currency = null;
    int currencyDecimals = 0;

    ArrayList gplList = new ArrayList();
    ArrayList customerList = new ArrayList();


    /**
     * Runs a price update for a chain or for the customer related price lists: writes the run
     * settings to the log, updates the prices per price list type, sets the new price index code
     * and lock date on the touched price lists and writes the totals.
     */
    public void updatePricePerChain(Transaction trans,
            ProxyCallbackProgressListener proxyPL,
            int settingLogDestination,
            long absLogProcessJobID,
            long businessUnitID,
            boolean updateChainPriceList,
            String chainCode,
            long chainID,
            boolean allCustomers,
            long minCustomerNumber,
            long maxCustomerNumber,
            ArrayList<GeneralPriceList> priceUpdateListTypes,
            ArrayList<GeneralPriceList> availablePriceTypes,
            boolean allPriceIndexCodes,
            String priceIndexCode,
            boolean applyPercentage,
            double percentage,
            Date startDate,
            String newPriceIndexCode,
            Date newLockDate,
            Date undoPriceUpdateDate,
            boolean skipProduct,
            boolean includeInactive,
            boolean canCommit) throws Exception {
        this.proxyPL = proxyPL;
        this.businessUnitID = businessUnitID;
        this.updateChainPriceList = updateChainPriceList;
        this.chainID = chainID;
        this.allPriceIndexCodes = allPriceIndexCodes;
        this.priceIndexCode = priceIndexCode;
        this.newPriceIndexCode = newPriceIndexCode;
        this.newLockDate = newLockDate;
        this.allCustomers = allCustomers;
        this.minCustomerNumber = minCustomerNumber;
        this.maxCustomerNumber = maxCustomerNumber;

        this.applyPercentage = applyPercentage;
        this.percentage = percentage;
        this.startDate = startDate;
        this.undoPriceUpdateDate = undoPriceUpdateDate;
        // The day before the undo date is computed up front, whether or not an undo date is used.
        undoPriceUpdateDateMinusOne = ABSUtil.getDatePlusDays(undoPriceUpdateDate, -1);
        this.skipProduct = skipProduct;
        this.includeInactive = includeInactive;
        this.canCommit = canCommit;
        updateMoreCustomerPriceListType = true;

        String name = "";
        String logname = "";
        // Joins the selected list type codes for the log header, for example codes A and B give
        // "A, B". A null or empty list is logged as "All".
        if (priceUpdateListTypes != null && priceUpdateListTypes.size() != 0) {
            StringBuilder nameBuilder = new StringBuilder();
            for (GeneralPriceList gpl : priceUpdateListTypes) {
                if (nameBuilder.length() == 0) {
                    nameBuilder.append(gpl.getCode());
                } else {
                    nameBuilder.append(", ").append(gpl.getCode());
                }
            }
            name = nameBuilder.toString();
        } else {
            name = "All";
        }

        // canCommit decides between a definitive run and a test run, both in the log header and in
        // the totals at the end.
        String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        // Resets the currency state at the start of each run.
        currency = null;
        currencyDecimals = 0;

        try {
            msg = res.getString("Price_update_done_at") + "    " + ":" + " " + sdf2.format(Calendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Price_update_mode") + "    " + ":" + " " + priceUpdateMode;
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Price_update_for") + "    " + ":" + " " + name;
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Price_update") + "    " + ":" + " " + (updateChainPriceList ? res.getString("Chain_Code") + " " + chainCode : res.getString("Customer_Related"));
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Only_for_priceindexcode") + "    " + ":" + " " + (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
            showMessage(proxyPL, logProcessing, msg, false);

            addNewLineToLog(logProcessing);

            if (applyPercentage) {
                msg = res.getString("Price_update_percentage") + "    " + ":" + " " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (startDate != null) {
                java.util.Date sd = new java.util.Date(startDate.getTime());
                msg = res.getString("Price_update_start") + "    " + ":" + " " + sdf3.format(sd);
                showMessage(proxyPL, logProcessing, msg, false);
            }

            msg = res.getString("New_Priceindexcode") + "    " + ":" + " " + (newPriceIndexCode == null ? "" : newPriceIndexCode);
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("New_prices_Lockdate") + "    " + ":" + " " + (newLockDate == null ? "" : sdf3.format(new java.util.Date(newLockDate.getTime())));
            showMessage(proxyPL, logProcessing, msg, false);

            if (undoPriceUpdateDate != null) {
                msg = res.getString("Undo_price_update") + "    " + ":" + " " + sdf3.format(new java.util.Date(undoPriceUpdateDate.getTime()));
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (includeInactive) {
                msg = res.getString("Include_Inactive");
                showMessage(proxyPL, logProcessing, msg, false);
            }

            addNewLineToLog(logProcessing);

            totalRecords = 0;
            totalRecordsUpdated = 0;

            totalGPLUpdated = 0;

            addNewLineToLog(logProcessing);

            // Only the chain range and the price index code range are narrowed below. Every other
            // selection field is set to cover everything.
            allProductGroups = true;
            allProducts = true;
            allSizes = true;
            allFinishingMethods = true;
            allWeighingCategories = true;
            allRepairTypes = true;
            allChanges = true;
            allSpecialCharges = true;

            allPriceList = true;
            allMarketSegments = true;

            allChains = true;
            // For a chain run the chain range is the single given chain code. Otherwise all chains
            // stay selected.
            if (updateChainPriceList) {
                allChains = false;
                fromChainCode = chainCode;
                toChainCode = chainCode;
            }

            allWearerFunction = true;

            // The frequency range is fixed at 1 through 53 for every run.
            fromFrequency = 1;
            toFrequency = 53;

            int totalCSPLUpdated = 0;

            //if priceIndexCode is not empty, it will be used instead of using the range of priceindexcode
            if (allPriceIndexCodes == false && priceIndexCode.equals("") == false) {
                fromPriceIndexCode = priceIndexCode;
                toPriceIndexCode = priceIndexCode;
            }

            // Only a null list falls back to the available price types. An empty list is kept, so
            // the loop below does nothing even though the header said "All".
            if (priceUpdateListTypes == null && availablePriceTypes != null) {
                priceUpdateListTypes = availablePriceTypes;
            }

            ArrayList priceTypes = new ArrayList();
            if (priceUpdateListTypes != null) {
                // One progress unit per list type. The bar is advanced at the start of each
                // iteration, before that type is processed.
                proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());

                Iterator itGPL = priceUpdateListTypes.iterator();
                while (itGPL.hasNext()) {
                    proxyPL.incrementBar();

                    GeneralPriceList gpl = (GeneralPriceList) itGPL.next();

                    priceUpdateListType = gpl.getPriceType();
                    // map the general price list type to the price type of the price lists per customer
                    switch (priceUpdateListType) {

                        case 1:
                        case 13:
                        case 15:
                        case 24:
                            priceType = 1;
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 11:
                        case 12:
                        case 14:
                        case 16:
                        case 17:
                        case 21:
                        case 22:
                        case 23:
                            priceType = 2;
                            break;

                        case 5:
                        case 6:
                            priceType = 5;
                            break;

                        case 7:
                            priceType = 4;
                            break;
                        case 8:
                            priceType = 3;
                            break;

                        case 9:
                            priceType = 6;
                            break;

                        case 10:
                            priceType = 7;
                            break;

                        case 18:
                            priceType = 9;
                            break;

                        case 19:
                            priceType = 9;
                            break;

                        case 20:
                            priceType = 10;
                            break;

                        case 25:
                            priceType = 11;
                            break;

                        case 26:
                            priceType = 9;
                            break;
                    }

                    // Collects each mapped price type once. The int is boxed for contains, so
                    // equal values match.
                    if (updateMoreCustomerPriceListType && !priceTypes.contains(priceType)) {
                        priceTypes.add(priceType);
                    }

                    addNewLineToLog(logProcessing);
                    msgPriceTypeCode = gpl.getCode();

                    // Builds the column header for this type's detail lines. Debug mode shifts the
                    // spacing, so the header stays aligned with the lines logged in that mode.
                    if (priceUpdateListType == 1
                            || priceUpdateListType == 2
                            || priceUpdateListType == 7
                            || priceUpdateListType == 8
                            || priceUpdateListType == 13
                            || priceUpdateListType == 14
                            || priceUpdateListType == 17
                            || priceUpdateListType == 15
                            || priceUpdateListType == 16
                            || priceUpdateListType == 18
                            || priceUpdateListType == 26
                            || priceUpdateListType == 19
                            || priceUpdateListType == 22
                            || priceUpdateListType == 23
                            || priceUpdateListType == 24) {
                        msg = res.getString("Product_Code") + "    ";
                        if (ExceptionHandlerBase.isDebugWorkingMode()) {
                            msg += "    ";
                        }
                        msg += res.getString("Product_Description") + "    " + "    " + res.getString("Size_Code") + "    ";
                        // Types 7 and 8 have no finishing method column. Its place is filled with
                        // spaces to keep the later columns aligned.
                        if (priceUpdateListType != 7
                                && priceUpdateListType != 8) {
                            msg += res.getString("Finishing_Method_Code") + "    ";
                            if (!ExceptionHandlerBase.isDebugWorkingMode()) {
                                msg += "    ";
                            }
                        } else {
                            msg += "    " + "    " + "    ";
                        }

                        msg += res.getString("Old_Price") + "    " + res.getString("New_Price");
                    } else if (priceUpdateListType == 3) {
                        msg = res.getString("Product_Code") + "    "
                                + res.getString("Product_Description") + "    "
                                + "    "
                                + res.getString("Size_Code") + "    "
                                + res.getString("Finishing_Method_Code") + "    "
                                + res.getString("Changes_Per_Week") + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 4) {
                        msg = res.getString("Product_Code") + "    "
                                + res.getString("Product_Description") + "    "
                                + "    "
                                + res.getString("Size_Code") + "    "
                                + res.getString("Finishing_Method_Code") + "    "
                                + res.getString("Frequency") + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 5
                            || priceUpdateListType == 6) {
                        msg = res.getString("Weighing_Category") + "    "
                                + "    "
                                + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 10) {
                        msg = res.getString("Emblem_Code") + "    "
                                + "    "
                                + "    "
                                + "    "
                                + "    ";
                        if (ExceptionHandlerBase.isDebugWorkingMode()) {
                            msg += "    ";
                        }
                        msg += res.getString("Size_Code") + "    "
                                + "    "
                                + "    "
                                + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 9) {
                        msg = res.getString("Repair_Type_Code") + "    "
                                + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price") + "    "
                                + "    "
                                + res.getString("Old_Price_Per_Minute") + " "
                                + res.getString("New_Price_Per_Minute");
                    } else if (priceUpdateListType == 11) {
                        // Fixed widths of 9, 35 and 11 characters align the wearer columns with
                        // the detail lines.
                        msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
                                + ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
                                + ABSUtil.rightPad(res.getString("Employment"), 11, ' ')
                                + res.getString("Old_Price") + "    "
                                + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 12) {
                        msg = ABSUtil.rightPad(res.getString("Wearer"), 9, ' ')
                                + ABSUtil.rightPad(res.getString("Wearer_Name"), 35, ' ')
                                + ABSUtil.rightPad(res.getString("Product"), 13, ' ')
                                + ABSUtil.rightPad("", 31, ' ')
                                + ABSUtil.rightPad(res.getString("Size1"), 13, ' ')
                                + ABSUtil.rightPad(res.getString("Finishing_Method"), 17, ' ')
                                + res.getString("Old_Price") + "    "
                                + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 20) {
                        msg = res.getString("SpecialCharges") + "    "
                                + "    "
                                + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    } else if (priceUpdateListType == 25) {
                        msg = res.getString("WearerFunctionSpecial") + "    "
                                + "    "
                                + "    "
                                + res.getString("Old_Price") + "    "
                                + res.getString("New_Price");
                    }

                    msgProductTitle = msg;

                    // General price lists are only updated on a chain run.
                    if (updateChainPriceList) {
                        updatePricesGPL(trans);
                    }
                    // Types 19 and 15 are never applied to the price lists per customer.
                    if (priceUpdateListType != 19
                            && priceUpdateListType != 15)
                    {
                        updatePricesPLPC(trans);
                    }
                }//end loop price lists
            }

            // Index code and lock date are only written when something was collected in gplList or
            // customerList, and at least one of the new index code or new lock date is given.
            if ((gplList.size() > 0 || customerList.size() > 0) && (newPriceIndexCode != null || newLockDate != null)) {
                //change the pricelistindexcode and/or pricelistlockdate field
                int noOfPriceLists = gplList.size();
                for (int i = 0; i < noOfPriceLists; i++) {
                    GeneralPriceList gpl = ((GeneralPriceList) gplList.get(i));
                    pdGeneralPriceList.updatePerChain(trans, gpl.getID(), newPriceIndexCode, newLockDate);

                    // The old index code and lock date come from the gpl object, whose values were
                    // read before the update call.
                    msg = res.getString("General_Price_List") + "    " + ":" + " " + gpl.getCode() + " " + gpl.getDescription() + " "
                            + res.getString("oldPriceIndexCode") + "=" + (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode())
                            + ", " + res.getString("oldPriceLockedDate") + "=" + (gpl.getPriceUpdateLockDate() == null ? "" : "" + gpl.getPriceUpdateLockDate())
                            + ", " + res.getString("New_Priceindexcode") + "=" + (newPriceIndexCode == null ? "" : newPriceIndexCode)
                            + ", " + res.getString("New_prices_Lockdate") + "=" + (newLockDate == null ? "" : sdf3.format(new java.util.Date(newLockDate.getTime())));
                    totalGPLUpdated++;
                    showMessage(proxyPL, logProcessing, msg, false);
                }

                HashSet priceListPerCustomerToUpdate_HS = new HashSet();
                int noOfCustomerLists = customerList.size();
                for (int i = 0; i < noOfCustomerLists; i++) {
                    Customer customer = ((Customer) customerList.get(i));
                    // A customer is kept when no percentage is applied, when it has no lost date,
                    // or when compareSQLDates(startDate, lostDate) is positive.
                    if (!applyPercentage //no percentage to apply
                            || ((applyPercentage) // percentage to apply and start date to use
                            && (customer.getLostDate() == null
                            || ABSUtil.compareSQLDates(startDate, customer.getLostDate()) > 0))) {
                        // Builds a key of six fields ending in "*", for example "1001*55*2* *
                        // *0*". A null loading program or lost date becomes a single space,
                        // because StringTokenizer skips empty tokens between delimiters and would
                        // shift the later positions. The HashSet drops duplicate keys, so each
                        // price list per customer is updated once.
                        priceListPerCustomerToUpdate_HS.add((new StringBuilder(50))
                                .append(customer.getNumber()).append("*")
                                .append(customer.getTransferId()).append("*")
                                .append(customer.getAssociationType()).append("*")
                                .append(customer.getLoadingProgram() == null ? " " : customer.getLoadingProgram()).append("*")
                                .append(customer.getLostDate() == null ? " " : customer.getLostDate()).append("*")
                                .append(customer.getSicCodeId()).append("*")
                                .toString());
                    }
                }
                customerList.clear();
                // From here on customerList holds key strings, not Customer objects, in the
                // HashSet's iteration order.
                customerList.addAll(priceListPerCustomerToUpdate_HS);
                int noOfPriceListPerCustomerToUpdate = customerList.size();
                long priceListPerCutomer_id = -1;
                for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
                    StringTokenizer st = new StringTokenizer((String) customerList.get(i), "*");
                    // j is the token position in the key. 0 is the customer number, 1 the transfer
                    // id used as the price list per customer id, 2 the association type shown as
                    // price type, 3 and 4 the loading program and lost date shown as old index
                    // code and old lock date, and 5 the sic code id.
                    byte j = 0;
                    msg = res.getString("PriceListPerCustomer") + "    " + ":" + " ";
                    while (st.hasMoreTokens()) {
                        switch (j++) {
                            case 0:
                                msg += st.nextToken() + " ";
                                break;
                            case 1:
                                priceListPerCutomer_id = Long.valueOf(st.nextToken()).longValue();
                                break;
                            case 2:
                                msg += res.getString("PriceType") + " " + getPriceListTypeCode(Integer.valueOf(st.nextToken()).intValue()) + " " + res.getString("oldPriceIndexCode") + "=";
                                break;
                            case 3:
                                msg += st.nextToken() + ", ";
                                break;
                            case 4:
                                msg += res.getString("oldPriceLockedDate") + "=" + st.nextToken();
                                break;
                            case 5:
                                // continue moves on to the next token. Since this is the last
                                // token, it only skips the count, so totalCSPLUpdated counts keys
                                // whose sic code id is 0 or less. The price list is still updated
                                // below either way.
                                if (Long.valueOf(st.nextToken()).longValue() > 0) {
                                    continue;
                                }
                                totalCSPLUpdated++;
                                break;
                        }
                    }
                    msg += ", " + res.getString("New_Priceindexcode") + "=" + (newPriceIndexCode == null ? "" : newPriceIndexCode) + "";
                    msg += ", " + res.getString("New_prices_Lockdate") + "=" + (newLockDate == null ? "" : sdf3.format(new java.util.Date(newLockDate.getTime())));
                    showMessage(proxyPL, logProcessing, msg, false);
                    pdPriceListPerCustomer.updatePriceListPerCustomer(trans, priceListPerCutomer_id, newPriceIndexCode, newLockDate);
                    totalPLCUpdated++;

                }
                trans.commit();
            }

            addNewLineToLog(logProcessing);
            // Adds the two per-list counters, for example 40 general and 15 customer-specific give
            // 55.
            totalRecordsUpdated = (totalRecordsCSPLUpdated + totalRecordsGPLUpdated);
            String msg2 = (canCommit ? "" : res.getString("_Test_Run_"));
            // A test run reports 0 done, as in "0 from 55". A definitive run reports the full
            // total.
            msg = "" + res.getString("Total_products1") + " " + (canCommit ? (totalRecordsUpdated) : 0) + " " + res.getString("from2") + " " + (totalRecordsUpdated) + " " + msg2 + " : "
                    + totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + "
                    + totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? (totalGPLUpdated) : 0) + " " + res.getString("from2") + " " + (totalGPLUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? (totalCSPLUpdated) : 0) + " " + res.getString("from2") + " " + (totalCSPLUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? (totalPLCUpdated) : 0) + " " + res.getString("from2") + " " + (totalPLCUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);

            // This assigns the parameter, not this.proxyPL. pdPrices is cleared, so it has to be
            // set again before another run.
            proxyPL = null;
            currency = null;
            pdPrices = null;
        } catch (ProcessCancelledException pce) {
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The log is closed on every path, including cancellation and failure.
            closeLog(logProcessing);
            logProcessing = null;
        }
    }
}
