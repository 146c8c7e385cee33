package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.customer.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import java.util.Calendar;
import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.util.Iterator;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerInvPrice;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.StringTokenizer;
import obvatia.bl.billing.CustomerEasyCarePrice;
/**
 * Every run option, counter and cache lives in package-private fields instead of being passed down
 * the call chain, and the update and show methods read those fields directly. Their values
 * therefore only mean something after updatePrices or updatePricePerChain has assigned them.
 * Counters such as totalRecordsGPLUpdated and lists such as gplList are filled as a side effect of
 * the helper passes and are read back by the entry point when it writes totals.
 */
public class PriceUpdates extends MethodObject {

    /**
     * Resource bundle for the session language, loaded once in the constructor. Every user-visible
     * text in the report is looked up here by key, including headings, column titles, reason texts
     * and error lines, so adding a new report line also means adding its key to
     * ServerMessages_Res.
     */
    ABSResourceBundle res;

    boolean test = false;

    /**
     * Public name of the log sub-folder. createLogFile writes the same text as a literal rather
     * than reading this constant, so the two have to be kept identical for the folder to match
     * what other code expects under this name.
     */
    public static final String LOG_DIRECTORY = "PRICEUPDATE";

    /**
     * Holds the same text that both entry points pass literally as the first argument of
     * createLogFile, where it becomes the prefix of the process name and of the log file name.
     */
    private static final String PROCESSING_FILE_NAME = "Priceupdate";

    /**
     * A single space, the same separator that the report lines build inline with literal " "
     * strings.
     */
    private static final String SP = " ";

    /**
     * Four spaces, the unit of column spacing in this report. The heading and row builders use
     * literal "    " strings of the same width, so a layout change has to touch those literals,
     * not only these constants.
     */
    private static final String TAB_1_AS_SPACES = "    ";

    private static final String TAB = "    ";

    /**
     * Two four-space units (eight spaces), the gap that the product rows put before the old and
     * new prices.
     */
    private static final String TAB_2_AS_SPACES = "        ";

    /**
     * Three four-space units (twelve spaces), the gap used before the price pair on size-only
     * product rows and on wearer employment rows.
     */
    private static final String TAB_3_AS_SPACES = "            ";

    /**
     * Four four-space units (sixteen spaces), the gap used before prices on weighing category,
     * repair type, special charge and wearer function rows.
     */
    private static final String TAB_4_AS_SPACES = "                ";

    /**
     * The label separator in the "label    : value" heading lines, which write it as a literal
     * ":".
     */
    private static final String COLUMN = ":";

    /**
     * Separator between list codes and between the old and new values in the chain summary lines,
     * which write ", " as a literal.
     */
    private static final String COMMA = ", ";

    /**
     * Reason code 0: the price row was stored, and the show methods print the old and new price
     * instead of a reason text. The values 0 to 4 of these constants match the int reason argument
     * that every show method branches on.
     */
    private static final int REASON_OK = 0;

    /**
     * Reason 1: the latest price starts after the start date and no price exists on or before it;
     * in undo mode, no price exists on the day before the undo date. It prints has_no_price, or
     * has_no_price1 in the undo variant of showProduct.
     */
    private static final int REASON_NOPRICE_PRIOR = 1;

    /**
     * Reason 2: a price row already starts exactly on the start date, so a second row for that day
     * is not inserted and the item is reported with has_already_a_price.
     */
    private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;

    /**
     * Reason 3: no price row was found, or the current price is zero. Such items are reported with
     * has_no_price_ and left untouched, and the show calls pass 0.0 for both prices.
     */
    private static final int REASON_NOPRICE = 3;

    /**
     * Reason 4: skipProduct is set and the latest price starts on or after the start date, or
     * strictly after the undo date in undo mode. The item is reported with has_already_a_price1,
     * or has_already_a_price2 in undo mode.
     */
    private static final int REASON_HASPRICEUPDATED_AFTER = 4;

    /**
     * Matches the return value 1 that every update method uses for "nothing stored". That covers
     * all skips and any exception caught around the insert, so the caller neither commits nor
     * counts the item.
     */
    private static final int NO_PRICE_TOINSERT = 1;

    /**
     * Matches the return value 2 that the update methods use when a new price row was handed to
     * the data layer. The callers then commit when canCommit is set and increment the GPL or CSPL
     * counter.
     */
    private static final int HAS_NEWPRICE = 2;

    /**
     * Timestamp for log file names: year, month and day, an underscore, the hour, a literal h and
     * the minutes. Names made within the same minute get the same stamp, and the pattern contains
     * no colon, so it can be used in file names.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

    /**
     * Month/day/year with hours and minutes. It is used only for the "done at" line at the top of
     * each report.
     */
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    /**
     * Day-only month/day/year format for the start date, the new lock date and the undo date
     * lines, and for the new lock date in the chain summary.
     */
    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Report file opened by createLogFile at the start of each entry point, closed and cleared in
     * that entry point's finally block. The show methods receive it as the fw parameter;
     * showUserSelection and showGeneralPriceList read this field.
     */
    private ScheduledProcessLogFile logProcessing = null;

    /**
     * Listener that receives every report line and the progress bar counts. The entry points
     * assign it before anything is written, and showMessage and the bar updates call it directly,
     * so it has to be non-null for the whole run.
     */
    ProxyCallbackProgressListener proxyPL;

    /**
     * Passed to getCustomersForPriceUpdate when the customer pass selects customers. It is
     * assigned by both entry points.
     */
    long businessUnitID;

    // update General price
    // list
    boolean updateGeneralPriceList;

    // update Chain price
    // list
    boolean updateChainPriceList;

    // update
    // PriceListPerCustomer
    boolean updateMoreCustomerPriceListType;

    // price type
    int priceUpdateListType;

    /* price list matrix options */
    boolean allPriceIndexCodes;

    /**
     * Lower bound of the price index code selection, passed to getProductsForPriceUpdateGPL with
     * allPriceIndexCodes. updatePricePerChain sets both bounds to the single priceIndexCode when
     * one is given and not all codes are wanted.
     */
    String fromPriceIndexCode;

    /**
     * Upper bound of the price index code selection; it pairs with fromPriceIndexCode and is
     * echoed in the heading of general price list runs.
     */
    String toPriceIndexCode;

    // for GPL
    String priceIndexCode;
    // for PLC
    String newPriceIndexCode;

    /**
     * Selects every general price list code. It is passed with the code range below to
     * getProductsForPriceUpdateGPL, and updatePricePerChain forces it to true.
     */
    boolean allPriceList;

    /**
     * Lower bound of the general price list code range, echoed under Price_List_t in the heading
     * of general price list runs.
     */
    String fromPriceCode;

    String toPriceCode;

    /**
     * Selects every market segment for the customer pass. updatePricePerChain forces it to true,
     * so chain runs use no segment range.
     */
    boolean allMarketSegments;

    String fromMarketSegmentCode;

    String toMarketSegmentCode;

    /**
     * Selects every customer. When false, minCustomerNumber and maxCustomerNumber bound the
     * customers passed to getCustomersForPriceUpdate.
     */
    boolean allCustomers;

    /**
     * Lowest customer number of the range. The heading prints it through "" + number, so an unused
     * range still shows its numbers when allCustomers is false.
     */
    long minCustomerNumber;

    long maxCustomerNumber;

    /**
     * Selects every chain. updatePricePerChain sets it to false and both chain bounds to the chain
     * code when a chain price list is updated; otherwise it leaves it true.
     */
    boolean allChains;

    String fromChainCode;

    String toChainCode;

    /**
     * Product selection flags for the candidate queries. updatePrices forces the four
     * product-related flags to true for wearer employment (type 11), and updatePricePerChain sets
     * all of them to true.
     */
    boolean allProductGroups;

    boolean allProducts;

    boolean allSizes;

    boolean allFinishingMethods;

    boolean allWeighingCategories;

    boolean allRepairTypes;

    /**
     * Selects every changes-per-week value. The type 3 heading prints All_including_star only when
     * this flag and the SETPRICEPERCHANGE setting are both true.
     */
    boolean allChanges;

    boolean allSpecialCharges;

    /**
     * Selects every wearer function for type 25. Only the customer pass uses it;
     * updatePricePerChain sets it to true.
     */
    boolean allWearerFunction;

    /**
     * Read from the plant setting SETPRICEPERCHANGE in the constructor; it stays false when
     * reading the setting throws.
     */
    boolean setPricePerChange = false;

    String fromProductGroupCode;

    String toProductGroupCode;

    String fromProductCode;

    String toProductCode;

    String fromSizeCode;

    String toSizeCode;

    String fromFinishingMethodCode;

    String toFinishingMethodCode;

    String fromWeighingCategoryCode;

    String toWeighingCategoryCode;

    /**
     * Lowest changes per week of the selection. The heading prints the range only when fromChanges
     * >= 1 and toChanges <= 9999; for example 0 to 5 prints All.
     */
    long fromChanges;

    long toChanges;

    /**
     * Lowest frequency of the selection. The type 4 heading prints the range only when it lies
     * within 1 to 53, and updatePricePerChain sets exactly 1 and 53.
     */
    long fromFrequency;

    long toFrequency;

    /**
     * Lower bound of the repair type range for type 9, echoed with the fixed and per-minute update
     * flags in the heading.
     */
    String fromRepairTypeCode;

    String toRepairTypeCode;

    /**
     * Lower bound of the special charge range for type 20, passed to both candidate queries.
     */
    String fromSpecialChargeCode;

    String toSpecialChargeCode;

    /**
     * Lower bound of the wearer function range for type 25. Only getProductsForPriceUpdatePLPC
     * receives it.
     */
    String fromWearerFunctionCode;

    String toWearerFunctionCode;

    /* options for all types of lists */

    boolean updateFixedRepairPrice;

    /**
     * For repair prices (type 9), selects whether the per-minute price is recalculated. It is
     * independent of updateFixedRepairPrice, and either one, both or neither price can change.
     */
    boolean updatePerMinutePrice;

    /**
     * Enables the percentage change in computeNewPrice. In chain runs it also decides whether
     * chain lists and customers take part at all unless an undo date is set.
     */
    boolean applyPercentage;

    /**
     * Percentage as a whole number; computeNewPrice divides it by 100, so 3.5 raises 20.00 by
     * 0.70.
     */
    double percentage;

    /**
     * Enables the fixed amount in computeNewPrice, either on its own or as a fallback when the
     * percentage left the price unchanged.
     */
    boolean applyFixedAmount;

    /**
     * Amount added to the old price; a negative value lowers it. It is printed in the heading with
     * the decimals of the chosen currency, or 0 decimals when none was chosen.
     */
    double fixedAmount;

    /**
     * When set, getCurrencyForNewPrice uses currencyID instead of each price list's own currency
     * for the new price, provided currencyID is positive.
     */
    boolean applyCurrency;

    /**
     * Chosen currency. With applyCurrency and a value of 0, the currency of each price list or
     * customer still applies.
     */
    long currencyID;

    /**
     * Chain passed to getProductsForPriceUpdateGPL. Only updatePricePerChain assigns it; in
     * updatePrices runs it keeps its default 0.
     */
    long chainID;

    /**
     * Day from which every new price row starts, and the reference for all date checks in the
     * update methods.
     */
    Date startDate;

    /**
     * Lock date written by updatePricePerChain to every touched general price list and price list
     * per customer.
     */
    Date newLockDate;

    /**
     * When set, the run restores instead of recalculating: each new row starting on startDate
     * copies the price valid on the day before this date. Only updatePricePerChain sets it, so in
     * updatePrices runs on a new object it is null and undo is off.
     */
    Date undoPriceUpdateDate;

    /**
     * The day before the undo date, computed once in updatePricePerChain. The lookups at this date
     * find the price that applied before the update being undone.
     */
    Date undoPriceUpdateDateMinusOne;

    /**
     * When set, an item whose latest price starts on or after the start date, or after the undo
     * date in undo mode, is reported with reason 4 and left alone.
     */
    boolean skipProduct;

    /**
     * When set in customer runs, customers for which hasAniversaryPrice is true at the start date
     * are skipped with a message.
     */
    boolean excludeAniversary;

    /**
     * Passed to the customer candidate query. For changes-per-week rent it also drops the date
     * from the first price lookup, and it changes the message shown when a customer yields no
     * candidates.
     */
    boolean includeInactive;

    /**
     * Definitive run flag. When false the update methods still hand new rows to the data layer
     * inside the transaction, but no commit is made here, and the totals report 0 of N.
     */
    boolean canCommit;

    /**
     * Price category passed to the helper lookups and derived from priceUpdateListType; for
     * example types 2, 3, 4, 11 and 12 all map to 2, and types 5 and 6 map to 5.
     */
    int priceType = 0;

    // total records in price list
    int totalRecords = 0;

    // total records updated
    int totalRecordsUpdated = 0;

    // total GPL lists updated
    int totalGPLUpdated = 0;

    // total records in GPL list
    int totalRecordsGPLUpdated = 0;

    // total CSPL lists updated
    int totalPLCUpdated = 0;

    // total records in CSPL list
    int totalRecordsCSPLUpdated = 0;

    /**
     * Full .log file name built by createLogFile. Error messages quote it so that a failed insert
     * can be found in the matching report.
     */
    String logFileName = "";

    /**
     * Shared scratch string for report lines. showCustomer, showGeneralPriceList, the headings and
     * the error paths overwrite it, while most row builders use a local variable of the same name.
     */
    String msg = null;

    /**
     * Column title line for the price list type being processed. updatePricePerChain sets it per
     * type, and the passes print it when a new general price list or the first customer with
     * candidates appears.
     */
    String msgProductTitle = null;

    /**
     * Code of the general price list type being processed in updatePricePerChain. It is printed
     * once before the first block of rows of that type.
     */
    String msgPriceTypeCode = null;

    Session session;

    /**
     * Loader used by getCurrency to fill a Currency object by its ID.
     */
    IPDCurrency pdCurrency;

    /**
     * Helper behind every candidate query and price lookup. It is created in the constructor and
     * set to null at the end of a run that completes without exception.
     */
    IPricesPDHelper pdPrices;

    /**
     * Each pd field from here on stores one kind of price row. The update method for that kind
     * hands its changed price object to createInfo, or create, on the matching field.
     */
    IPDGeneralWashPrice pdGeneralWashPrice;

    IPDGeneralRentPrice pdGeneralRentPrice;

    IPDGeneralSalesPrice pdGeneralSalesPrice;

    IPDGeneralInsurancePrice pdGeneralInsurancePrice;

    IPDCustomerImageCarePrice pdCustomerImageCarePrice;

    IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;

    IPDGeneralReplacementPrice pdGeneralReplacementPrice;

    IPDGeneralEmblemPrice pdGeneralEmblemPrice;

    IPDGeneralRepairPrice pdGeneralRepairPrice;

    IPDGeneralWeightPrice pdGeneralWeightPrice;

    IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

    IPDCustomerWashPrice pdCustomerWashPrice;

    IPDCustomerRentPrice pdCustomerRentPrice;

    IPDCustomerSalesPrice pdCustomerSalesPrice;

    IPDCustomerReplacementPrice pdCustomerReplacementPrice;

    IPDCustomerRepairPrice pdCustomerRepairPrice;

    IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;

    IPDCustomerWeightPrice pdCustomerWeightPrice;

    IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;

    IPDWearerEmpPrice pdWearerEmpPrice;

    IPDWearerInvPrice pdWearerInvPrice;

    /**
     * Answers hasAniversaryPrice for the excludeAniversary option in the customer pass.
     */
    IPDContractsPerCustomer pdPDContractsPerCustomer;

    /**
     * Supplies and stores the default wearer prices that updateWearerFunctionSpecialPrice reads
     * and writes for type 25.
     */
    IPDDefaultWearerPrice pdDefaultWearerPrice;

    /**
     * Receives updatePerChain for each general price list collected in gplList, setting the new
     * index code and lock date.
     */
    IPDGeneralPriceList pdGeneralPriceList;

    /**
     * Receives updatePriceListPerCustomer for each de-duplicated customer key at the end of a
     * chain run.
     */
    IPDPriceListPerCustomer pdPriceListPerCustomer;

    /**
     * Currency last loaded by getCurrencyForNewPrice. It is kept across items so that consecutive
     * prices in the same currency reuse it, and the currency heading is printed only when the
     * currency changes.
     */
    Currency currency = null;

    /**
     * Decimals of that currency. The show methods format prices with it, so it stays 0 until a
     * currency is loaded; for example a reason-3 line before the first computed price prints its
     * zeros with no decimals.
     */
    int currencyDecimals = 0;

    /**
     * Session language used to pick product descriptions in the show methods.
     */
    Language language;

    /**
     * General price lists touched in a definitive chain run. updatePricePerChain later sets their
     * new index code and lock date.
     */
    ArrayList gplList = new ArrayList();

    /**
     * Customers collected in a definitive multi-customer run. updatePricePerChain later replaces
     * them with their de-duplicated key strings.
     */
    ArrayList customerList = new ArrayList();

    /**
     * True when the plant has the EASYCARE module. It switches the labels for type 19 and price
     * type 9 between EasyCare and insurance.
     */
    private boolean hasEasyCare;

    /**
     * Resolves the settings that do not depend on a run once per instance: the per-change flag,
     * the report language and the EasyCare module flag.
     */
    public PriceUpdates(Session session) {
        this.session = session;

        // A fresh helper per instance; the entry points null it at the end of a run that completes
        // without exception.
        this.pdPrices = new PricesPDHelper();
        // Check setting "SETPRICEPERCHANGE"
        try {
            // Any failure to read the setting is swallowed, so setPricePerChange keeps its default
            // false.
            setPricePerChange = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
        } catch (Exception ex) {
        }

        language = session.getCurrentLanguage();

        // The bundle locale pairs the session language code, lower-cased, with the JVM default
        // country; for example code EN on a JVM whose default country is US gives en_US.
        String languageCode = this.session.getCurrentLanguage().getCode();
        Locale defaultLocale = java.util.Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));

        try {
            // Any exception, including one from resolving the business unit or plant, leaves
            // EasyCare off.
            this.hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            this.hasEasyCare = false;
        }
    }

  /**
   * Entry point for a single price type. It copies the options into fields, writes a heading and
   * the user's selection, runs either the general price list pass or the customer pass, and writes
   * the totals. Cancellation and other exceptions are reported and not rethrown, and the finally
   * block closes the log on every exit.
   */
  public void updatePrices(Transaction trans,
                           ProxyCallbackProgressListener proxyPL,
                           int settingLogDestination,
                           long absLogProcessJobID,
                           long businessUnitID,
                           boolean updateGeneralPriceList,
                           int priceUpdateListType,
                           boolean allPriceIndexCodes,
                           String fromPriceIndexCode,
                           String toPriceIndexCode,
                           boolean allPriceList, String fromPriceCode,
                           String toPriceCode, boolean allMarketSegments,
                           String fromMarketSegmentCode,
                           String toMarketSegmentCode,
                           boolean allChains,
                           String fromChainCode,
                           String toChainCode,
                           boolean allCustomers, long minCustomerNumber,
                           long maxCustomerNumber, boolean allProductGroups,
                           boolean allProducts, boolean allSizes,
                           boolean allFinishingMethods,
                           boolean allWeighingCategories,
                           boolean allRepairTypes,
                           boolean allChanges,
                           boolean allSpecialCharges,
                           boolean allWearerFunction,
                           String fromProductGroupCode,
                           String toProductGroupCode,
                           String fromProductCode, String toProductCode,
                           String fromSizeCode, String toSizeCode,
                           String fromFinishingMethodCode,
                           String toFinishingMethodCode,
                           String fromWeighingCategoryCode,
                           String toWeighingCategoryCode,
                           long fromChanges, long toChanges,
                           long fromFrequency, long toFrequency,
                           String fromRepairTypeCode,
                           String toRepairTypeCode,
                           String fromSpecialChargeCode,
                           String toSpecialChargeCode,
                           String fromWearerFunctionCode,
                           String toWearerFunctionCode,
                           boolean updateFixedRepairPrice,
                           boolean updatePerMinutePrice,
                           boolean applyPercentage, double percentage,
                           boolean applyFixedAmount, double fixedAmount,
                           boolean applyCurrency, long currencyID,
                           java.sql.Date startDate,
                           boolean skipProduct, boolean excludeAniversary,
                           boolean includeInactive, boolean canCommit) throws
      Exception
  {
    // Every option is mirrored into a field because the selection, update and show helpers read
    // fields, not parameters.
    this.proxyPL = proxyPL ;
    this.businessUnitID = businessUnitID;
    this.updateGeneralPriceList = updateGeneralPriceList;
    this.priceUpdateListType = priceUpdateListType;
    this.allPriceIndexCodes = allPriceIndexCodes;
    this.fromPriceIndexCode = fromPriceIndexCode;
    this.toPriceIndexCode = toPriceIndexCode;
    this.allPriceList = allPriceList;
    this.fromPriceCode = fromPriceCode;
    this.toPriceCode = toPriceCode;
    this.allMarketSegments =  allMarketSegments;
    this.fromMarketSegmentCode = fromMarketSegmentCode;
    this.toMarketSegmentCode = toMarketSegmentCode;
    this.allChains =  allChains;
    this.fromChainCode = fromChainCode;
    this.toChainCode = toChainCode;
    this.allCustomers = allCustomers;
    this.minCustomerNumber = minCustomerNumber;
    this.maxCustomerNumber = maxCustomerNumber;
    this.allProductGroups = allProductGroups;
    this.allProducts = allProducts;
    this.allSizes = allSizes;
    this.allFinishingMethods = allFinishingMethods;

    // wearer employment prices always cover all product selections
    if(priceUpdateListType == 11){
      this.allProductGroups = true;
      this.allProducts = true;
      this.allSizes = true;
      this.allFinishingMethods = true;
    }

    this.allWeighingCategories = allWeighingCategories;
    this.allRepairTypes = allRepairTypes;
    this.allChanges = allChanges;
    this.fromProductGroupCode = fromProductGroupCode;
    this.toProductGroupCode = toProductGroupCode;
    this.fromProductCode = fromProductCode;
    this.toProductCode = toProductCode;
    this.fromSizeCode = fromSizeCode;
    this.toSizeCode = toSizeCode;
    this.fromFinishingMethodCode = fromFinishingMethodCode;
    this.toFinishingMethodCode = toFinishingMethodCode;
    this.fromWeighingCategoryCode = fromWeighingCategoryCode;
    this.toWeighingCategoryCode = toWeighingCategoryCode;
    this.fromChanges = fromChanges;
    this.toChanges = toChanges;
    this.fromFrequency = fromFrequency;
    this.toFrequency = toFrequency;
    this.fromRepairTypeCode = fromRepairTypeCode;
    this.toRepairTypeCode = toRepairTypeCode;
    this.updateFixedRepairPrice = updateFixedRepairPrice;
    this.updatePerMinutePrice = updatePerMinutePrice;
    this.applyPercentage = applyPercentage;
    this.percentage = percentage;
    this.applyFixedAmount = applyFixedAmount;
    this.fixedAmount = fixedAmount;
    this.applyCurrency = applyCurrency;
    this.currencyID = currencyID;
    this.startDate = startDate;
    this.skipProduct = skipProduct;
    this.excludeAniversary = excludeAniversary;
    this.includeInactive = includeInactive;
    this.canCommit = canCommit;
    this.allSpecialCharges = allSpecialCharges;
    this.fromSpecialChargeCode = fromSpecialChargeCode;
    this.toSpecialChargeCode = toSpecialChargeCode;
    this.allWearerFunction = allWearerFunction;
    this.fromWearerFunctionCode = fromWearerFunctionCode;
    this.toWearerFunctionCode = toWearerFunctionCode;

    // Title and log tag stay empty for a type outside 1 to 26, and priceType then keeps whatever
    // value it had before.
    String name="";
    String logname="";
    // Maps the list type to its report title, its log file tag and the price category used by the
    // lookups. For example types 3, 4, 11 and 12 all use priceType 2, and types 18, 19 and 26 use
    // 9.
    switch (priceUpdateListType){
    case 1: name=res.getString("msgWashPrice"); logname="WashPrice";  priceType = 1; break;
    case 2: name=res.getString("msgRentPerPiecePrice"); logname="RentPerPiecePrice"; priceType = 2; break;
    case 3: name=res.getString("msgRentOnChangesPerWeekPrice"); logname="RentOnChangesPerWeekPrice"; priceType = 2; break;
    case 4: name=res.getString("msgRentPerFrequencyPrice"); logname="RentPerFrequencyPrice"; priceType = 2; break;
    case 5: name=res.getString("msgSoilWeighingPrice"); logname="SoilWeighingPrice"; priceType = 5; break;
    case 6: name=res.getString("msgCleanWeighingPrice"); logname="CleanWeighingPrice"; priceType = 5; break;
    case 7: name=res.getString("msgSalesPrice"); logname="SalesPrice"; priceType = 4; break;
    case 8: name=res.getString("msgReplacementPrice"); logname="ReplacementPrice"; priceType = 3; break;
    case 9: name=res.getString("msgRepairPrice"); logname="RepairPrice"; priceType = 6; break;
    case 10: name=res.getString("msgEmblemPrice"); logname="EmblemPrice"; priceType = 7; break;
    case 11: name=res.getString("msgWearerEmploymentPrice"); logname="WearerEmploymentPrice"; priceType = 2; break;
    case 12: name=res.getString("msgWearerInventoryPrice"); logname="WearerInventoryPrice"; priceType = 2; break;
    case 13: name=res.getString("msgWashCogOnlyPrice"); logname="WashCogOnlyPrice";  priceType = 1; break;
    case 14: name=res.getString("msgLeasePrice"); logname="LeasePrice";  priceType = 2; break;
    case 15: name=res.getString("msgWashSplitPrice"); logname="WashSplitPrice";  priceType = 1; break;
    case 16: name=res.getString("msgRentSplitPrice"); logname="RentSplitPrice";  priceType = 2; break;
    case 17: name=res.getString("msgRentUnderUsePrice"); logname = "RentUnderUsePrice"; priceType = 2; break;
    case 18: name=res.getString("msgImageCarePrice"); logname = "ImageCarePrice"; priceType = 9; break;
    // Type 19 keeps the GarmentInsurancePrice log tag, but its title follows the EasyCare module
    // flag.
    case 19: name=hasEasyCare ? res.getString("msgEasyCarePrice") : res.getString("msgGarmentInsurancePrice");
      logname = "GarmentInsurancePrice"; priceType = 9; break;
    case 20: name=res.getString("msgSpecialChargePrice"); logname = "SpecialChargePrice"; priceType = 10; break;
    case 21: name=res.getString("msgRentPerInvoiceFrequencyPrice"); logname = "RentPerInvoiceFrequencyPrice"; priceType = 2; break;
    case 22: name=res.getString("msgRentResidential"); logname="ResidentialRent";  priceType = 2; break;
    case 23: name=res.getString("msgLoan"); logname="Loan";  priceType = 2; break;
    case 24: name=res.getString("msgWashHeavySoil"); logname="WashHeavySoil";  priceType = 1; break;
    case 25: name=res.getString("msgWearerFunctionSpecial"); logname="WearerFunctionSpecial";  priceType = 11; break;
    case 26: name=res.getString("msgEasyCarePrice"); logname="EasyCarePrice";  priceType = 9; break;
    }

      // The localized mode goes into the report heading, and the fixed English name goes into the
      // log file name.
      String priceUpdateMode=canCommit?res.getString("Definitive_Run"):
         res.getString("Test_Run") ;
      String priceUpdateModeName=canCommit?"Definitive":"TestRun" ;

     // For example type 1 in a test run gives the process name Priceupdate_WashPrice_TestRun,
     // followed by the timestamp in the file name.
     logProcessing = createLogFile("Priceupdate" ,
                                  logname,
                                  priceUpdateModeName,
                                  absLogProcessJobID, settingLogDestination);
     // Resets the currency cache so that the first computed price prints a currency heading and
     // does not reuse a currency from an earlier run on this object.
     currency = null;
     currencyDecimals = 0;

      try {
          //Heading
          msg = res.getString("Price_update_done_at")+"    "+":"+" "+
          sdf2.format(Calendar.getInstance().getTime());
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update_mode")+"    "+":"+" "+
          priceUpdateMode;
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update_for")+"    "+":"+" "+
          name;
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update")+"    "+":"+" "+
          (updateGeneralPriceList ?
           res.getString("General_Pricelist")
           : res.getString("Customer_Related"));
          showMessage(proxyPL, logProcessing, msg , false);
          addNewLineToLog(logProcessing);

          //User parameters

        if(updateGeneralPriceList){
        // General price list runs echo the price index code and price code ranges; customer runs
        // echo the market segment, customer and chain ranges instead.
        showUserSelection(res.getString("Price_Index_Code"),allPriceIndexCodes,
              fromPriceIndexCode,toPriceIndexCode);

        showUserSelection(res.getString("Price_List_t"),allPriceList,
                         fromPriceCode,toPriceCode);
        }
        else{

        showUserSelection(res.getString("Market_Segment_t"),allMarketSegments,
              fromMarketSegmentCode,toMarketSegmentCode);
        // Customer numbers are turned into text through concatenation, so a range of 100 to 250
        // prints From 100 To 250.
        showUserSelection(res.getString("Customers_t"),allCustomers,
                  minCustomerNumber + "",maxCustomerNumber + "");
        showUserSelection(res.getString("Chain_t"),allChains,
                          fromChainCode + "", toChainCode + "");
        }

      // The product group range is echoed for product-based types only. Emblem (10) is absent here
      // but present in the next list, so emblem runs echo products and sizes without a product
      // group.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 7 || priceUpdateListType == 8
        || priceUpdateListType == 12|| priceUpdateListType == 13
        || priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16|| priceUpdateListType == 26
        || priceUpdateListType == 18|| priceUpdateListType == 19
        || priceUpdateListType == 22|| priceUpdateListType == 23
        || priceUpdateListType == 24){
      showUserSelection(res.getString("Product_Groups_t"),allProductGroups,
                        fromProductGroupCode,toProductGroupCode);
        }

      // Product and size ranges apply to every product-based type, including emblem.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 7 || priceUpdateListType == 8
        || priceUpdateListType == 10|| priceUpdateListType == 12
        || priceUpdateListType == 13|| priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16|| priceUpdateListType == 26
        || priceUpdateListType == 18|| priceUpdateListType == 19
       ||priceUpdateListType==22 ||priceUpdateListType==23
       || priceUpdateListType == 24){
        showUserSelection(res.getString("Products_t"),allProducts,
                        fromProductCode,toProductCode);

        showUserSelection(res.getString("Size_Definitions"),allSizes,
                        fromSizeCode,toSizeCode);
      }

      // Finishing methods are echoed only for types whose rows carry one. Sales, replacement,
      // emblem, image care, insurance and EasyCare are left out.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 12|| priceUpdateListType == 13
        || priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16
        ||priceUpdateListType==22 ||priceUpdateListType==23
          || priceUpdateListType == 24){
        showUserSelection(res.getString("Finishing_Methods"),
          allFinishingMethods,fromFinishingMethodCode,toFinishingMethodCode);
      }


      // Only type 3 rows carry changes per week.
      if (priceUpdateListType == 3){
        msg = res.getString("Changes_Per_Week")+"    "+":"+" ";
        if(allChanges && setPricePerChange){
          msg +=  res.getString("All_including_star");
        }else{
          // For example from 2 to 5 prints From 2 To 5, while 0 to 5 or 2 to 10000 prints All.
          if(fromChanges >= 1 && toChanges <= 9999)
            msg+=res.getString("From")+" "+fromChanges+" "+res.getString("To")+" "+toChanges;
          else
            msg +=  res.getString("All");
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      // Frequency applies only to type 4, and values outside 1 to 53 print All.
      if(priceUpdateListType == 4){
        msg = res.getString("Frequencies")+"    "+":"+" ";
        if(fromFrequency >= 1 && toFrequency <= 53)
          msg+=res.getString("From")+" "+fromFrequency+" "+res.getString("To")+" "+toFrequency;
        else
          msg +=  res.getString("All");
            showMessage(proxyPL, logProcessing, msg , false);
      }

      // The same block serves soil (5) and clean (6) weighing and appends the type word to the
      // range.
      if(priceUpdateListType == 6 || priceUpdateListType == 5){
        msg = res.getString("Weighing_Categories")+"    "+":"+" ";
        String msg3 =  res.getString("Type_")+" " + ((priceUpdateListType == 6) ? res.getString("CLEAN"):
   res.getString("SOIL") );

        if(allWeighingCategories){
          msg +=  (res.getString("All_") + msg3);
        }else{
          msg+=(res.getString("From")+" "+fromWeighingCategoryCode+
            " "+res.getString("To")+" "+
            toWeighingCategoryCode+"." + msg3);
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      if(priceUpdateListType == 9){
        msg = res.getString("Repair_Types")+"    "+":"+" ";
        // The repair line also states whether the fixed and the per-minute price are updated, each
        // as YES or NO.
        String msg3 = res.getString("Update_Fixed_Repair") +
           (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO"))
 + " "+ res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));

        if(allRepairTypes){
          msg +=  (res.getString("All_") +msg3);
        }else{
          msg+=(res.getString("From")+" "+fromRepairTypeCode+
            " "+res.getString("To")+" "+
            toRepairTypeCode+res.getString("KEY1") +
            msg3);
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      // Special charges (type 20) get their own selection line with the charge type word appended.
      if(priceUpdateListType == 20){
          msg=res.getString("SpecialCharges")+"    "+":"+" ";
          String msg3 = res.getString("Type_") +" " + res.getString("SPECIALCHARGE");
          if(allSpecialCharges){
              msg +=  (res.getString("All_") + msg3);
          }else{
              msg+=(res.getString("From")+" "+fromSpecialChargeCode+
                " "+res.getString("To")+" "+
                toSpecialChargeCode+"." + msg3);
          }
          showMessage(proxyPL, logProcessing, msg , false);
      }

      // Wearer function specials (type 25) get their own selection line with the function type
      // word appended.
      if(priceUpdateListType == 25) {
          msg=res.getString("WearerFunctionSpecial")+"    "+":"+" ";
          String msg3 = res.getString("Type_") +" " + res.getString("WearerFunction");
          if(allWearerFunction){
              msg +=  (res.getString("All_") + msg3);
          }else {
              msg+=(res.getString("From")+" "+fromWearerFunctionCode+
              " "+res.getString("To")+" "+
          toWearerFunctionCode+"." + msg3);
    }
    showMessage(proxyPL, logProcessing, msg , false);
   }


        addNewLineToLog(logProcessing);

          //User parameters
        if(applyPercentage){
          // The percentage prints as a double followed by the KEY2 text; for example 3.0 prints as
          // 3.0 and not 3.
          msg =res.getString("Price_update_percentage")+"    "+":"+" "+
              percentage + res.getString("KEY2");
          showMessage(proxyPL, logProcessing, msg , false);
        }



      // The currency is loaded before the fixed amount line so that the amount prints with that
      // currency's decimals; without applyCurrency the amount prints with 0 decimals.
      if(applyCurrency){
          currency = this.getCurrency(trans, currencyID);
          currencyDecimals = currency.getDecimals();
      }


      if(applyFixedAmount){
          msg =res.getString("Price_update_fixed")+"    "+":"+" "+ formatPrice(fixedAmount,
           currencyDecimals);
          showMessage(proxyPL, logProcessing, msg , false );
      }

          if(applyCurrency){
          addNewLineToLog(logProcessing);
          msg =res.getString("Price_update_currency")+"    "+":"+" "+
          currency.getCode();

          showMessage(proxyPL, logProcessing, msg, false);
          addNewLineToLog(logProcessing);
        }

      // The start date is printed day-only with sdf3.
      java.util.Date sd = new java.util.Date(startDate.getTime());
      msg = res.getString("Price_update_start") + "    " + ":" + " " + sdf3.format(sd);
      showMessage(proxyPL, logProcessing, msg, false);

      //Miscelaneous
      msg =  res.getString("Miscelaneous_")+" " + "";
      // With none of the three options set, a single line with None_selected is written. The
      // anniversary and inactive options are echoed only for customer runs.
      if(!(skipProduct || excludeAniversary || includeInactive)){
          msg +=  res.getString("None_selected");
          showMessage(proxyPL, logProcessing, msg, false);
      }
      else{
              showMessage(proxyPL, logProcessing, msg, false);
              if(skipProduct){
                msg = res.getString("Skip_products_that");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if(excludeAniversary && !updateGeneralPriceList){
                msg = res.getString("Exclude_Customers");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if(includeInactive && !updateGeneralPriceList){
                msg = res.getString("Include_Inactive");
                showMessage(proxyPL, logProcessing, msg, false);
            }
      }

      addNewLineToLog(logProcessing);

      // The column title depends on the row layout that the show methods will produce for this
      // type; the widths here are literal spacing meant to sit above those rows.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
      || priceUpdateListType == 7 || priceUpdateListType == 8
      || priceUpdateListType == 13|| priceUpdateListType == 14
      || priceUpdateListType == 17|| priceUpdateListType == 15
      || priceUpdateListType == 16|| priceUpdateListType == 26
      || priceUpdateListType == 18|| priceUpdateListType == 19
      ||priceUpdateListType == 22 || priceUpdateListType == 23
        || priceUpdateListType == 24)
      {msg = res.getString("Product_Code")+"    ";
        // Debug rows add the ID in parentheses after the code, so the title gets an extra space
        // unit.
        if (ExceptionHandlerBase.isDebugWorkingMode())
          msg += "    ";
        msg += res.getString("Product_Description")+"    "+"    ";
        msg += res.getString("Size_Code")+"    ";
        // Sales and replacement rows have no finishing method, so three space units stand in for
        // that column.
        if (priceUpdateListType == 7 || priceUpdateListType == 8)
          msg +=  "    "+"    "+"    ";
        else{
          msg +=res.getString("Finishing_Method_Code")+"    ";
          if (!ExceptionHandlerBase.isDebugWorkingMode())
            msg += "    ";
        }
        msg += res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 3){
        msg =res.getString("Product_Code") + "    "+
             res.getString("Product_Description") + "    "+
             "    "+
             res.getString("Size_Code")+"    "+
             res.getString("Finishing_Method_Code")+"    "+
             res.getString("Changes_Per_Week")+"    "+
             res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 4){
        msg=res.getString("Product_Code") + "    "+
            res.getString("Product_Description") + "    "+
            "    "+
            res.getString("Size_Code")+"    "+
            res.getString("Finishing_Method_Code")+"    "+
            res.getString("Frequency")+"    "+
            res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 10) {
        msg=res.getString("Emblem_Code") + "    "+
            "    "+
            "    "+
            "    "+
            "    ";
        if (ExceptionHandlerBase.isDebugWorkingMode())
          msg +=  "    ";
        msg += res.getString("Size_Code")+"    "+
             "    "+
             "    "+
             "    "+
             res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if(priceUpdateListType == 6 || priceUpdateListType == 5){
        msg=res.getString("Weighing_Category") + "    "+
            "    "+
            "    "+
            res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 9) {
          msg=res.getString("Repair_Type_Code") + "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price")+"    "+
              "    "+
              res.getString("Old_Price_Per_Minute")+" "+res.getString("New_Price_Per_Minute");
      }
      else
        if (priceUpdateListType == 11){
          // Widths 9, 35 and 11 match the right-padding that showWearerEmployment applies to
          // wearer number, name and employment sequence.
          msg =  ABSUtil.rightPad(res.getString("Wearer"),9,' ')+
                 ABSUtil.rightPad(res.getString("Wearer_Name"),35,' ')+
                 ABSUtil.rightPad(res.getString("Employment"),11,' ')+
                 res.getString("Old_Price")+"    "+"    "+res.getString("New_Price");
      }
      else
        if (priceUpdateListType == 12){
          // Widths 9, 35, 13, 31, 13 and 17 match showWearerInventory; the blank 31-character
          // column sits above the product description.
          msg =  ABSUtil.rightPad(res.getString("Wearer"),9,' ')+
          ABSUtil.rightPad(res.getString("Wearer_Name"),35,' ')+
          ABSUtil.rightPad(res.getString("Product"),13,' ')+
          ABSUtil.rightPad("",31,' ')+
          ABSUtil.rightPad(res.getString("Size1"),13,' ')+
          ABSUtil.rightPad(res.getString("Finishing_Method"),17,' ')+
          res.getString("Old_Price")+"    "+"    "+res.getString("New_Price");
      }
      else
        if (priceUpdateListType == 20) {
              msg=res.getString("SpecialCharges") + "    "+
              "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price");
          }

      else
        if (priceUpdateListType == 25) {
        msg=res.getString("WearerFunctionSpecial") + "    "+
              "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      showMessage(proxyPL, logProcessing, msg, false);

      // Counters are reset before the pass, so the totals below count only this run's rows.
      totalRecords = 0;
      totalRecordsUpdated = 0;
      addNewLineToLog(logProcessing);

      // Exactly one pass runs: general price lists or customer-specific prices.
      if (updateGeneralPriceList)
        this.updatePricesGPL(trans);
      else
        this.updatePricesPLPC(trans);


      // The combined total adds the customer and general counters filled by the pass.
      totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

      addNewLineToLog(logProcessing);
      msg = res.getString("Total_products") + " " + totalRecords + " " + ".";
      showMessage(proxyPL, logProcessing, msg , false);
      String msg2 = canCommit?"": res.getString("_Test_Run_");
      // The first number is the stored count in a definitive run and 0 in a test run; the second
      // is the number of rows that would be stored. For example seven updates print 7 and 7, or 0
      // and 7 in a test run.
      msg = res.getString("Total_products1") + " " + (canCommit?totalRecordsUpdated:0)+" "+
             res.getString("from2")+" "+ totalRecordsUpdated +" " + msg2+ " " + ".";
      showMessage(proxyPL, logProcessing, msg , false);

        // Assigns the parameter, which shadows the field; the proxyPL field keeps its listener.
        proxyPL = null;

        currency = null;
        pdPrices = null;
     }catch (  ProcessCancelledException pce ){
        if (proxyPL != null)
          proxyPL.setCancelledMessage(pce.getMessage());
        return;
     }catch (  Exception ex ){
        ExceptionHandlerServer.handle(ex);
        return;
     }finally{
        // Runs on every exit path, so the report file is finished after success, cancellation or
        // failure.
        closeLog(logProcessing);
        logProcessing = null;
     }
  }

  /**
   * Builds the process name and file name for a run and makes sure the target folder exists. It
   * returns the log object and remembers the full file name in logFileName for later error
   * messages.
   */
  private ScheduledProcessLogFile createLogFile(String fileName,
                                                String priceTypeName,
                                                String runTypeName,
                                                long absLogProcessJobID,
                                                int settingLogDestination) throws ServerArchipelException
  {
    Calendar cal = Calendar.getInstance();
    // The timestamp is taken once, so the file name and the log object get the same stamp.
    String timestamp = sdf.format(cal.getTime());
    
    // For example fileName Priceupdate, tag WashPrice and mode Definitive give
    // Priceupdate_WashPrice_Definitive. An empty tag, as used by updatePricePerChain, gives
    // Priceupdate__Definitive.
    String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
    
    // The fileName parameter is reused to hold the full name, which is the process name, an
    // underscore, the timestamp and .log.
    fileName = processName + "_" + timestamp + ".log";

    String folder = null;
    // With a configured log folder, the file goes into a PRICEUPDATE sub-folder of it; otherwise
    // the relative folder PRICEUPDATE is used, resolved against the working directory.
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar +
               "PRICEUPDATE";
    }
    else
    {
      folder = "PRICEUPDATE";
    }
    // The folder is created before the log object is built, so the log has a folder to write into.
    HelperTools.makeFolder(folder);

    logFileName = fileName;

    // The log object receives the process name and timestamp separately; the composed file name is
    // kept only for messages.
    return new ScheduledProcessLogFile(processName,
                                       timestamp,
                                       absLogProcessJobID,
                                       settingLogDestination,
                                       folder);

  }

  /**
   * Sends one report line to the listener and appends it to the log with priority 3 for errors and
   * 1 otherwise. Only a log write failure is caught, and it is written to the server log with
   * Cannot_write_into_log so that one failed write does not stop the run.
   */
  private void showMessage(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           String message,
                           boolean error)
  {
    try
    {
      // Errors go through setErrorMessage so the listener can show them apart from normal lines.
      if (error)
      {
        proxyPL.setErrorMessage(message);
      }
      else
      {
        proxyPL.setMessage(message);
      }
      // The listener is updated before the log, so a log failure still leaves the line visible in
      // the progress view.
      addToLog(fw, message, (error ? 3 : 1));
    }
    catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex,
        res.getString("Cannot_write_into_log"));
    }
  }

  /**
   * Appends a normal-priority line.
   */
  private void addToLog(ScheduledProcessLogFile fw,
                        String message) throws
    ServerArchipelException
  {
    addToLog(fw, message, 1);
  }

  private void addToLog(ScheduledProcessLogFile fw,
                        String message,
                        int priority) throws
    ServerArchipelException
  {
    // Each call appends the message followed by a line break.
    fw.addMessageLinePlusNewLine(message, priority);
  }

  /**
   * Writes a line holding a single space, used as a blank separator between report sections.
   */
  private void addNewLineToLog(ScheduledProcessLogFile fw) throws
    ServerArchipelException
  {
    addToLog(fw, " ");
  }

  /**
   * Finishes the log file. Failures are only written to the server log, so the finally blocks of
   * the entry points complete without a new exception from this step.
   */
  private void closeLog(ScheduledProcessLogFile logProcessing)
  {
    try
    {
      if (logProcessing != null)
        logProcessing.end();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex,
        res.getString("Cannot_close_log_file"));
    }
  }




  /**
   * Returns the decimals for a price about to be computed and keeps the currency and
   * currencyDecimals fields in step with it. The show methods that run after a computation
   * therefore format prices in the currency of the new price.
   */
  private int getCurrencyForNewPrice(Transaction trans, ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws
      Exception
  {
    //this sub method determines which currency will be used:
    //-the chosen currency when applyCurrency is set
    //or
    //-the currency from db
    
    long localCurrencyID = 0;
    
    // A positive chosen currency overrides the price list's own; with applyCurrency set and
    // currencyID 0, dbCurrencyID still applies.
    if ( applyCurrency && currencyID > 0)
    {
      localCurrencyID = currencyID;
    }
    else
    {
      localCurrencyID = dbCurrencyID;
    }
    
    // The currency is reloaded only when the ID changes. For example lists in currencies 5, 5 and
    // 7 load the currency twice and print the heading twice.
    if( currency == null ||
        (currency != null &&
         currency.getID() != localCurrencyID)
        )
    {
      // get the currency object for currencyID
      currency = getCurrency(trans,
                             localCurrencyID);
      // get the number of decimals for the new currency
      currencyDecimals = currency.getDecimals();
      // In multi-customer runs from updatePricePerChain the currency heading is not written, but
      // the decimals are still updated.
      if(!updateMoreCustomerPriceListType)
      {
        addNewLineToLog(logProcessing);
        // The heading names the currency code and its number of decimals for the prices that
        // follow.
        msg = res.getString("The_Following_Prices") + " " +
              currency.getCode() + " " + res.getString("with") + " " + currencyDecimals +
              " " + res.getString("decimals");
  
        showMessage(proxyPL, logProcessing, msg, false);
        addNewLineToLog(logProcessing);
      }
    }

    return currencyDecimals;
  }

  /**
   * Creates a Currency for the ID and lets pdCurrency fill it inside the given transaction.
   */
  private Currency getCurrency(Transaction trans,
                               long currencyID) throws
      Exception
  {
    Currency currency = new Currency(currencyID);
    pdCurrency.loadInfo(trans,
                        currency);
    return currency;
  }

  /**
   * Writes "label    : All" or "label    : From a To b". The bounds are concatenated as given, so
   * a null bound prints as the text null.
   */
  private void showUserSelection(String name,
                                 boolean all,
                                 String from,
                                 String to)
  {
    String msg = name + "    " + ":" + " ";
    if (all)
    {
      msg += res.getString("All");
    }
    else
    {
      msg += res.getString("From") + " " + from + 
              " " + res.getString("To") + " " + to;
    }

    showMessage(proxyPL, logProcessing, msg, false);
  }

  /**
   * Writes the header for a new general price list block. In debug mode the list ID follows the
   * code in parentheses, and a null price index code prints as empty.
   */
  private void showGeneralPriceList(long generalPriceListID,
                                    String code,
                                    String priceIndexCode)
  {
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = res.getString("General_Price_List") + "    " + ":" + " " + code +
            "(" + generalPriceListID +
            ")" + " " + (priceIndexCode == null ? "" : priceIndexCode);
    }
    else
    {
      msg = res.getString("General_Price_List") + "    " + ":" + " " + code +
            " " + (priceIndexCode == null ? "" : priceIndexCode);
    }
    showMessage(proxyPL, logProcessing, msg, false);
  }

  /**
   * Builds one report row for a rent price and logs it. The layout matches the general product row
   * plus a changes-per-week column for types 3 and 4. In multi-customer runs only stored rows
   * (reason 0) are logged, which keeps the chain report to actual changes.
   */
  private void showProductRent(ProxyCallbackProgressListener proxyPL,
                               ScheduledProcessLogFile fw,
                               Product product,
                               long sizeID,
                               String sizeCode,
                               long finishingMethodID,
                               String finMethodCode,
                               int changesPerWeek,
                               double oldPrice,
                               double newPrice,
                               int noDecimals,
                               int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    // A missing description object or a null description text both become empty, so the padding
    // below can measure the length.
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    // In debug mode IDs follow the codes in parentheses; the padding still counts only the code
    // length, so debug rows run wider than the titles.
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length()) +
            " " +

            finMethodCode + "(" + finishingMethodID + ")" +
            dupSP(6 - finMethodCode.length());
    }
    else
    {
      // Codes are padded to 12 characters and descriptions to 30. For example code AB12 gets 8
      // spaces, and a code of 12 or more characters gets none.
      msg = productCode + dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + dupSP(12 - sizeCode.length()) + " " +

            finMethodCode + dupSP(12 - finMethodCode.length());
    }
    // Type 4 rows put the same changesPerWeek value into the frequency column.
    if (((priceUpdateListType == 3) ||
         (priceUpdateListType == 4))
        )
    {
      msg += "        " + changesPerWeek + " " + " ";
    }
    // Reason codes 1 to 4 replace the price pair with a reason text; any other value, normally 0,
    // prints old and new price.
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    // In multi-customer runs every skip is left out of the report and only stored rows appear.
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds one report row for a product with size and finishing method and logs it. Reasons 1 and
   * 4 use separate texts in undo mode so the report tells which date the check used. In
   * multi-customer runs only stored rows are logged.
   */
  private void showProduct(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           Product product,
                           long sizeID,
                           String sizeCode,
                           long finishingMethodID,
                           String finMethodCode,
                           double oldPrice,
                           double newPrice,
                           int noDecimals,
                           int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length()) +
            " " +

            finMethodCode + "(" + finishingMethodID + ")" +
            dupSP(6 - finMethodCode.length());
    }
    else
    {
      msg = productCode + dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + dupSP(12 - sizeCode.length()) + " " +

            finMethodCode + dupSP(12 - finMethodCode.length());
    }
    if (reason == 1)
    {
      // Undo mode reports a missing price on the day before the undo date with its own text,
      // has_no_price1.
      if(undoPriceUpdateDate == null)
      {
        msg += " " + res.getString("has_no_price");
      }
      else
      {
        msg += " " + res.getString("has_no_price1");
      }
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      // In undo mode the reason-4 check used the undo date, so it gets its own text,
      // has_already_a_price2.
      if(undoPriceUpdateDate == null)
      {
        msg += " " + res.getString("has_already_a_price1");
      }
      else
      {
        msg += " " + res.getString("has_already_a_price2");
      }
    }
    else
    {
      msg += "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Row layout for prices without a finishing method: sales, replacement, image care, EasyCare and
   * emblem. Outside debug mode the size code is padded to 20 characters so the prices line up with
   * the finishing-method rows.
   */
  private void showProduct(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           Product product,
                           long sizeID,
                           String sizeCode,
                           double oldPrice,
                           double newPrice,
                           int noDecimals,
                           int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length());
    }
    else
    {
      msg = productCode + dupSP(12 - productCode.length()) + " " +
            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +
            sizeCode + dupSP(20 - sizeCode.length());
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds a wearer employment row. Unlike the product rows, it is logged in every mode, including
   * multi-customer runs.
   */
  private void showWearerEmployment(ProxyCallbackProgressListener proxyPL,
                                    ScheduledProcessLogFile fw,
                                    String wearerNumber,
                                    String wearerName,
                                    String employmentSequence,
                                    double oldPrice,
                                    double newPrice,
                                    int noDecimals,
                                    int reason)
  {
    // Right-padding to 9, 35 and 11 matches the column title built for type 11.
    String msg = ABSUtil.rightPad(wearerNumber, 9, ' ') +
                 ABSUtil.rightPad(wearerName, 35, ' ') +
                 ABSUtil.rightPad(employmentSequence, 11, ' ');

    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds a wearer inventory row with fixed right-padded columns and logs it in every mode. The
   * price pair follows the finishing method column directly, without an extra gap.
   */
  private void showWearerInventory(ProxyCallbackProgressListener proxyPL,
                                   ScheduledProcessLogFile fw,
                                   String wearerNumber,
                                   String wearerName,
                                   Product product,
                                   String sizeCode,
                                   String finMethodCode,
                                   double oldPrice,
                                   double newPrice,
                                   int noDecimals,
                                   int reason)
  {
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }
    String msg = ABSUtil.rightPad(wearerNumber, 9, ' ') +
                 ABSUtil.rightPad(wearerName, 35, ' ') +
                 ABSUtil.rightPad(productCode, 13, ' ') +
                 ABSUtil.rightPad(productDescription, 31, ' ') +
                 ABSUtil.rightPad(sizeCode, 13, ' ') +
                 ABSUtil.rightPad(finMethodCode, 17, ' ')
                 ;

    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds a weighing category row. The code is padded to 6 characters, with four extra spaces
   * outside debug mode, and the row is logged only when stored in multi-customer runs.
   */
  private void showWeighingCategory(ProxyCallbackProgressListener proxyPL,
                                    ScheduledProcessLogFile fw,
                                    long weighingCategoryID,
                                    String weighingCategoryCode,
                                    double oldPrice,
                                    double newPrice,
                                    int noDecimals,
                                    int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = weighingCategoryCode + "(" + weighingCategoryID + ")" +
            dupSP(6 - weighingCategoryCode.length());
    }
    else
    {
      msg = weighingCategoryCode + dupSP(6 - weighingCategoryCode.length()) +
            "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " + getFormattedPrices(oldPrice,
          newPrice,
          noDecimals);
    }
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds a repair type row with two price pairs: the fixed price and the per-minute price, both
   * formatted with the same decimals. The row is logged in every mode.
   */
  private void showRepairType(ProxyCallbackProgressListener proxyPL,
                              ScheduledProcessLogFile fw,
                              long repairTypeID,
                              String repairTypeCode,
                              double oldPrice,
                              double newPrice,
                              double oldPricePerMinute,
                              double newPricePerMinute,
                              int noDecimals,
                              int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = repairTypeCode + "(" + repairTypeID + ")" +
            dupSP(6 - repairTypeCode.length());
    }
    else
    {
      msg = repairTypeCode + dupSP(6 - repairTypeCode.length());
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " + getFormattedPrices(oldPrice,
          newPrice,
          noDecimals)
          +
          "        " + getFormattedPricesPerMinutes(oldPricePerMinute,
          newPricePerMinute,
          noDecimals)
          ;
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Writes the customer header line through the shared msg field. The customer number is padded to
   * 12 digits of width; for example 4711 gets 8 spaces before the name.
   */
  private void showCustomer(ProxyCallbackProgressListener proxyPL,
                            ScheduledProcessLogFile fw,
                            long customerID,
                            long customerNumber,
                            String customerDescription)
  {
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID +
            ")" +
            dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;

    }
    else
    {
      msg = res.getString("Customer_") + " " + customerNumber +
            dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Builds a special charge row with the code padded to 6 characters and logs it in every mode.
   */
  private void showSpecialCharge(ProxyCallbackProgressListener proxyPL,
                                 ScheduledProcessLogFile fw,
                                 long specialChargeID,
                                 String specialChargeCode,
                                 double oldPrice,
                                 double newPrice,
                                 int noDecimals,
                                 int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = specialChargeCode + "(" + specialChargeID + ")" +
            dupSP(6 - specialChargeCode.length());
    }
    else
    {
      msg = specialChargeCode + dupSP(6 - specialChargeCode.length()) + "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg,false);
  }


  /**
   * Builds a wearer function row in the same layout as special charge rows and logs it in every
   * mode.
   */
  private void showWearerFunction(ProxyCallbackProgressListener proxyPL,
                                  ScheduledProcessLogFile fw,
                                  long wearerFunctionID,
                                  String wearerFunctionCode,
                                  double oldPrice,
                                  double newPrice,
                                  int noDecimals,
                                  int reason,
                                  Customer customer)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = wearerFunctionCode + "(" + wearerFunctionID + ")" +
            dupSP(6 - wearerFunctionCode.length());
    }
    else
    {
      msg = wearerFunctionCode + dupSP(6 - wearerFunctionCode.length()) + "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " +
             getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Returns noDecimals zeros; for example 2 gives 00, which formatPrice inserts into the number
   * pattern.
   */
  private String decimals(int noDecimals)
  {
    StringBuffer buffer = new StringBuffer(noDecimals);
    for (int i = 0; i < noDecimals; i++)
    {
      buffer.append("0");
    }
    return new String(buffer);
  }

  /**
   * Returns length spaces, or an empty string for zero or negative lengths, so an over-long value
   * simply gets no padding.
   */
  private String dupSP(int length)
  {
    if (length <= 0)
      return "";
    StringBuffer s = new StringBuffer(length);

    for (int i = 0; i < length; i++)
      s.append(" ");
    return new String(s);
  }

  // the update methods return 2 when a new price was stored, otherwise 1
  private void updatePricesGPL(Transaction trans) throws Exception {
    // Loads every general price row that matches the selection and the currency, chain and date
    // options, then processes the rows in order. Rows of one list are expected to arrive together,
    // because a list header is printed on every change of list ID.
    ArrayList al = pdPrices.getProductsForPriceUpdateGPL(trans, priceType,
            priceUpdateListType, allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode,
            allPriceList, fromPriceCode, toPriceCode,
            allProductGroups, allProducts, allSizes, allFinishingMethods,
            allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges,
            fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode,
            fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode,
            fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges,
            fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode,
            fromSpecialChargeCode, toSpecialChargeCode,
            applyCurrency, currencyID, chainID, startDate, undoPriceUpdateDate);
    // In chain runs the outer loop over price list types owns the progress bar, so the rows here
    // do not move it.
    if (!updateChainPriceList) {
      proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());
    }
    // A null result is treated as an empty list; the loop then does nothing and only the counters
    // stay at their previous values.
    if (al == null) {
      al = new ArrayList();
    }
    Iterator it = al.listIterator();
    GenericPrice genericPrice;
    GeneralPriceList gpl;
    int returnCode;
    long lastGPL_id = -1;
    while (it.hasNext()) {
      if (!updateChainPriceList) {
        proxyPL.incrementBar();
      }
      totalRecords++;
      genericPrice = (GenericPrice) it.next();
      gpl = genericPrice.getGeneralPriceList();
      returnCode = 1;
      // A header is printed whenever the list ID differs from the previous row's; for example
      // lists 4, 4 and 9 print two headers.
      if (lastGPL_id != gpl.getID()) {
        // Before the very first list header, the code of the price type is printed once.
        if (lastGPL_id == -1) {
          showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
        }
        showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(),
                gpl.getPriceIndexCode());
        showMessage(proxyPL, logProcessing, msgProductTitle, false);
      }
      // General runs always update. Chain runs update only when a percentage or an undo date is
      // given and the list's lock date is absent or lies before the start date. For example with
      // lock day 10, start day 15 updates, while start day 10 is skipped because equal dates
      // compare as 0.
      if (updateGeneralPriceList || (updateChainPriceList &&
              (applyPercentage || undoPriceUpdateDate != null) &&
              (gpl.getPriceUpdateLockDate() == null ||
              ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
        // Types 11, 12 and 25 have no general-list case, so their rows keep return code 1 and only
        // count toward totalRecords.
        switch (priceUpdateListType) {
          case 1:
          case 13:
          case 15:
          case 24:
            returnCode = updatePricesGeneralWash(trans, logProcessing, genericPrice);
            break;
          case 2:
          case 3:
          case 4:
          case 14:
          case 16:
          case 17:
          case 21:
          case 22:
          case 23:
            returnCode = updatePricesGeneralRent(trans, logProcessing, genericPrice);
            break;
          case 5:
          case 6:
            returnCode = updatePricesGeneralWeighing(trans, logProcessing, genericPrice);
            break;
          case 7:
            returnCode = updatePricesGeneralSales(trans, logProcessing, genericPrice);
            break;
          case 8:
            returnCode = updatePricesGeneralReplacement(trans, logProcessing, genericPrice);
            break;
          case 9:
            returnCode = updatePricesGeneralRepair(trans, logProcessing, genericPrice);
            break;
          case 10:
            returnCode = updatePricesGeneralEmblem(trans, logProcessing, genericPrice);
            break;
          case 18:
          case 19:
          case 26:
            returnCode = updatePricesGeneralInsurance(trans, logProcessing, genericPrice);
            break;
          case 20:
            returnCode = updatePricesGeneralSpecialCharge(trans, logProcessing, genericPrice);
        }
      }
      lastGPL_id = gpl.getID();
      // Each stored row is committed on its own in a definitive run, so rows stored before a later
      // failure or cancellation remain.
      if (returnCode == 2) {
        if (canCommit) {
          trans.commit();
        }
        totalRecordsGPLUpdated++;
      }
      // In a definitive chain run a list is remembered for the index code and lock date change.
      // This also happens when neither a percentage nor an undo date was given, and duplicates are
      // avoided through contains, which uses equals.
      if (updateChainPriceList && canCommit && !gplList.contains(gpl) &&
              (((!applyPercentage && undoPriceUpdateDate == null) || gpl.getPriceUpdateLockDate() == null ||
              ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
        gplList.add(gpl);
      }
    }
  }

  // if the fixed price and percentage is filled, percentage will be considered
  private double computeNewPrice(Transaction trans, ScheduledProcessLogFile logProcessing,
          long dbCurrencyID, double oldPrice) throws Exception {
    // The currency is resolved first so that rounding uses the decimals of the currency the new
    // price will be stored in.
    int currencyDecimals = getCurrencyForNewPrice(trans, logProcessing, dbCurrencyID);
    double newPrice = 0.0;

    // For example 12.50 with 4 percent and 2 decimals gives 12.50 + 0.50 = 13.00.
    if (applyPercentage) {
      newPrice = ABSUtil.round(oldPrice + (oldPrice * (percentage / 100)),
              currencyDecimals);
    }
    // The fixed amount applies when it is the only option, or when the percentage produced the old
    // price again; for example 0 percent on 12.50 plus a fixed 0.75 gives 13.25.
    if ((applyFixedAmount && applyPercentage && newPrice == oldPrice) ||
            (applyFixedAmount && !applyPercentage)) {
      newPrice = ABSUtil.round(oldPrice + fixedAmount, currencyDecimals);
    }
    // With neither option set the result is 0.0.
    return newPrice;
  }

  /**
   * Writes a new general wash price starting on startDate for wash types 1, 13, 15 and 24. The
   * first lookup fills the passed price object, and return code 1 means no price was found. The
   * later checks refuse the row when a price already starts that day, skip it on request when a
   * later price exists, and otherwise compute or, in undo mode, restore the new price.
   */
  private int updatePricesGeneralWash(Transaction trans, ScheduledProcessLogFile logProcessing,
          GenericPrice genericPrice) throws Exception {
    GeneralWashPrice washPrice = (GeneralWashPrice) genericPrice;
    // The lookup writes the found price and start date into washPrice, which the following lines
    // read back.
    int returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
            washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
            washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
            false, washPrice, priceType, priceUpdateListType,
            applyCurrency, currencyID, startDate);

    // A missing price and a zero price are both reported as reason 3 with zero prices.
    if (returnCode == 1 || (returnCode != 1 && washPrice.getPrice() == 0.0)) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              0.0, 0.0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0.0;
    double oldPrice = washPrice.getPrice();
    Date dbStartDate = washPrice.getStartDate();
    // Normal runs compare with the start date and undo runs with the undo date, so the skip check
    // below tests the right boundary.
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
            (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    // In a normal run a price starting on or after the start date is skipped. In undo mode only a
    // price strictly after the undo date is skipped, so the row created by the update being
    // undone, which starts on that date, passes.
    if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              oldPrice, newPrice, currencyDecimals, 4);
      return 1;
    }

    // From here on the comparison is always against the start date, whatever the mode.
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

    // The latest price starts after the start date, so the lookup runs again with the flag set to
    // find the price valid at the start date.
    if (compareResultDates > 0) {
      returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
              washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
              true, washPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, startDate);
      // No earlier price exists, so the item is reported as reason 1 and no row is inserted before
      // the later one.
      if (returnCode == 1) {
        oldPrice = washPrice.getPrice();

        showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      // hold startDate and compare again
      dbStartDate = washPrice.getStartDate();
      // The start date of the earlier price replaces the later one, so the same-day check below
      // tests the earlier row.
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    // A row already starts on the start date, so a second one is not inserted (reason 2).
    if (compareResultDates == 0) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    } else {
      oldPrice = washPrice.getPrice();
      // Normal mode recalculates from the price valid at the start date, in the price list's
      // currency.
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
      } else {
        // Undo mode looks up the price on the day before the undo date and uses it unchanged as
        // the new price.
        returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
              washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
              true, washPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
        if (returnCode == 1) {
          oldPrice = washPrice.getPrice();

          showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
          return 1;
        }
        // Called only for its side effect of setting currencyDecimals, so the restored price is
        // reported with the right decimals.
        getCurrencyForNewPrice(trans, logProcessing,
                washPrice.getGeneralPriceList().getCurrency().getID());
        newPrice = washPrice.getPrice();
      }
    }
    try {
      // The loaded object gets the new start date and price and is then handed to createInfo with
      // its other fields as read from the lookup.
      washPrice.setStartDate(startDate);
      washPrice.setPrice(newPrice);
      pdGeneralWashPrice.createInfo(trans, washPrice);
    } catch (Exception ex2) {
      // A failed insert is written as an error line and sent to the server exception handler with
      // the user name. Returning 1 means no commit for this row, and the run continues with the
      // next one.
      msg = res.getString("Error_updating_price") + " " +
              washPrice.getProduct().getCode() + " " + ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
              (msg + msgAdd), false, true, session, null);
      return 1;
    }

    showProduct(proxyPL, logProcessing,
            washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
            washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
            washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
            0);
    return 2;
  }

  /**
   * Writes a new general rent price for rent types 2, 3, 4, 14, 16, 17, 21, 22 and 23, with the
   * same checks and undo handling as the wash update. Report rows carry changes per week, and the
   * stored row gets a type of rent derived from the list type.
   */
  private int updatePricesGeneralRent(Transaction trans, ScheduledProcessLogFile logProcessing,
          GenericPrice genericPrice) throws Exception {
    GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;
    int returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
            rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
            rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
            false, rentPrice, priceType, priceUpdateListType,
            applyCurrency, currencyID, startDate);

    // A missing or zero rent price is reported as reason 3.
    if (returnCode == 1 || (returnCode != 1 && rentPrice.getPrice() == 0.0)) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), 0.0, 0.0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0.0;
    double oldPrice = rentPrice.getPrice();
    Date dbStartDate = rentPrice.getStartDate();
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
            (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    // Skip rule as for wash prices: in a normal run a row starting on or after the start date
    // blocks, and in undo mode only one strictly after the undo date does.
    if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

    // A later price exists, so the price valid at the start date is looked up before deciding.
    if (compareResultDates > 0) {
      returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
              true, rentPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, startDate);
      if (returnCode == 1) {
        showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
                rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
                rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
                rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals,
                1);
        return 1;
      }
      // hold startDate and compare again
      dbStartDate = rentPrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals,
              2);
      return 1;
    } else {
      oldPrice = rentPrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                rentPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
      } else {
        // Undo restores the rent price valid on the day before the undo date.
        returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
              true, rentPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
        if (returnCode == 1) {
          oldPrice = rentPrice.getPrice();

          // This no-earlier-price report uses showProduct, so the row has no changes-per-week
          // column.
          showProduct(proxyPL, logProcessing, rentPrice.getProduct(),
                rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
                rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
          return 1;
        }
        getCurrencyForNewPrice(trans, logProcessing,
                rentPrice.getGeneralPriceList().getCurrency().getID());
        newPrice = rentPrice.getPrice();
      }
    }
    try {
      rentPrice.setStartDate(startDate);
      rentPrice.setPrice(newPrice);
      // map the price list type to the matching type of rent
      if (priceUpdateListType == 2) {
        rentPrice.setTypeOfRent(1);
      } else if (priceUpdateListType == 3) {
        rentPrice.setTypeOfRent(2);
      } else if (priceUpdateListType == 4) {
        rentPrice.setTypeOfRent(4);
      } else if (priceUpdateListType == 17) {
        rentPrice.setTypeOfRent(5);
      } else if (priceUpdateListType == 14) {
        rentPrice.setTypeOfRent(6);
      } else if (priceUpdateListType == 16) {
        rentPrice.setTypeOfRent(7);
      } else if (priceUpdateListType == 22) {
        rentPrice.setTypeOfRent(9);
      } else if (priceUpdateListType == 23) {
        rentPrice.setTypeOfRent(10);
      }
      // Type 21 and any type not listed above keep the type of rent that the loaded row already
      // had.
      pdGeneralRentPrice.createInfo(trans, rentPrice);
    } catch (Exception ex2) {
      msg = res.getString("Error_updating_price") + " " +
              rentPrice.getProduct().getCode() + " " + ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
              (msg + msgAdd), false, true, session, null);
      return 1;
    }

    // The stored row is reported with its changes per week and the old and new prices.
    showProductRent(proxyPL, logProcessing,
            rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
            rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
            rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
            oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

	/**
	 * Writes a new general sales price (type 7). Sales rows have no finishing method, so the
	 * lookups pass 0 for it and the report uses the size-only layout. Zero or missing prices are
	 * reported as reason 3 at the end of the method rather than at its start.
	 */
	private int updatePricesGeneralSales(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		GeneralSalesPrice salesPrice = (GeneralSalesPrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
				salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
				0,	// No Finishing method.
				false, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && salesPrice.getPrice() != 0) {
			double newPrice = 0.0;
			double oldPrice = salesPrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = salesPrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
						salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
							salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
							0,	// No Finishing method.
							true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = salesPrice.getPrice();
						showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
								salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					dbStartDate = salesPrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
							salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = salesPrice.getPrice();
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						salesPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
						salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
						0,	// No Finishing method.
						true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
							salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1;
				}
				// The currency is resolved only to set currencyDecimals for the report of the
				// restored price.
				long currCurrencyID = salesPrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = salesPrice.getPrice();					
			}
			try {
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				pdGeneralSalesPrice.createInfo(trans, salesPrice);
			}
			catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + salesPrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
					salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			// 2 tells updatePricesGPL to commit and count this row.
			return 2;
		}
		showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
				salesPrice.getSizeDefinition().getCode(), 0.0, 0.0, currencyDecimals, 3);
		return 1;
	}

	/**
	 * Writes a new general price for types 18, 19 and 26 through the insurance price data object.
	 * Unlike sales and replacement, these rows keep the finishing method in every lookup and
	 * report line. The flow otherwise matches updatePricesGeneralSales.
	 */
	private int updatePricesGeneralInsurance(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		GeneralInsurancePrice insurancePrice = (GeneralInsurancePrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
				insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
				insurancePrice.getFinishingMethod().getID(),
				false, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && insurancePrice.getPrice() != 0) {
			double newPrice = 0.0;
			double oldPrice = insurancePrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = insurancePrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
						insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
							insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getFinishingMethod().getID(),
							true, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = insurancePrice.getPrice();
						showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
								insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
								insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					dbStartDate = insurancePrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
							insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = insurancePrice.getPrice();
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						insurancePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
						insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getFinishingMethod().getID(),
						true, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(),
							insurancePrice.getSizeDefinition().getID(), insurancePrice.getSizeDefinition().getCode(),
							insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals,
							1);
					return 1;
				}
				long currCurrencyID = insurancePrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = insurancePrice.getPrice();					
			}
			try {
				insurancePrice.setStartDate(startDate);
				insurancePrice.setPrice(newPrice);
				// Image care, insurance and EasyCare rows of general lists are all stored through
				// pdGeneralInsurancePrice.
				pdGeneralInsurancePrice.createInfo(trans, insurancePrice);
			}
			catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + insurancePrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
					insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
					insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			return 2;
		}
		// Reached when no price was found or the price is zero: the item is reported as reason 3
		// and nothing is stored.
		showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
				insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
				insurancePrice.getFinishingMethod().getCode(), 0.0, 0.0, currencyDecimals,
				3);
		return 1;
	}

	/**
	 * Writes a new general replacement price (type 8), with finishing method 0 and the size-only
	 * report layout. The checks and undo handling match updatePricesGeneralSales.
	 */
	private int updatePricesGeneralReplacement(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		GeneralReplacementPrice replacePrice = (GeneralReplacementPrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
				replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
				0,	// No Finishing method.
				false, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && replacePrice.getPrice() != 0) {
			double newPrice = 0.0;
			double oldPrice = replacePrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = replacePrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
						replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
							replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
							0,	// No Finishing method.
							true, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = replacePrice.getPrice();
						showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
								replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					dbStartDate = replacePrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
							replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = replacePrice.getPrice();
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						replacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
						replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
						0,	// No Finishing method.
						true, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = replacePrice.getPrice();
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
							replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				long currCurrencyID = replacePrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = replacePrice.getPrice();					
			}
			try {
				replacePrice.setStartDate(startDate);
				replacePrice.setPrice(newPrice);
				// The replacement row is stored through its own data object,
				// pdGeneralReplacementPrice.
				pdGeneralReplacementPrice.createInfo(trans, replacePrice);
			}
			catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + replacePrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
					replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			return 2;
		}
		// Reached when no price was found or the price is zero: reason 3 with zero prices and no
		// insert.
		showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
				replacePrice.getSizeDefinition().getCode(), 0.0, 0.0, currencyDecimals, 3);
		return 1;
	}
	
	/**
	 * Updates a given {@link GeneralEmblemPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralEmblemPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralEmblem(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		// Both prices start at 0.0; newPrice keeps that value on every path that returns before a
		// calculation.
		double oldPrice, newPrice; // new price will be 0 if greatest price and price next day are not found.
		java.sql.Date dbStartDate;
		int returnCode;

		GeneralEmblemPrice emblemPrice = (GeneralEmblemPrice) genericPrice;
		// The emblem's product and size identify the price, and finishing method 0 is passed
		// because emblem rows carry none.
		returnCode = pdPrices.getLastPriceForUpdateGPL (
				trans,
				emblemPrice.getGeneralPriceList ().getID (),
				emblemPrice.getProduct ().getID (),
				emblemPrice.getSizeDefinition ().getID (),
				0L, false, emblemPrice,
				priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		// Return code 1 or a zero price both end in reason 3.
		if (returnCode == 1 || emblemPrice.getPrice () == 0.) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		newPrice = 0.0;
		oldPrice = emblemPrice.getPrice ();
		dbStartDate = emblemPrice.getStartDate ();
		// If we are in Undo mode, the a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		// Later checks compare with the start date only, as in the other update methods.
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					emblemPrice.getGeneralPriceList ().getID (),
					emblemPrice.getProduct ().getID (),
					emblemPrice.getSizeDefinition ().getID (),
					0L, true, emblemPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = emblemPrice.getPrice ();
				showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
						emblemPrice.getSizeDefinition ().getID (),
						emblemPrice.getSizeDefinition ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		// oldPrice of the newest reel price.
		oldPrice = emblemPrice.getPrice ();
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice (trans, logProcessing,
					emblemPrice.getGeneralPriceList ().getCurrency ().getID (),
					oldPrice);
		}
		else { // Undo mode: get old price
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					emblemPrice.getGeneralPriceList ().getID (),
					emblemPrice.getProduct ().getID (),
					emblemPrice.getSizeDefinition ().getID (),
					0L, true, emblemPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = emblemPrice.getPrice ();
				showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
						emblemPrice.getSizeDefinition ().getID (),
						emblemPrice.getSizeDefinition ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			getCurrencyForNewPrice (trans, logProcessing,
					emblemPrice.getGeneralPriceList ().getCurrency ().getID ());
			newPrice = emblemPrice.getPrice ();
		}
		// Make a new definition starting at the update's start date.
		try {
			emblemPrice.setStartDate (startDate);
			emblemPrice.setPrice (newPrice);
			pdGeneralEmblemPrice.createInfo (trans, emblemPrice);
		}
		catch (Exception ex2) {
			// Emblem failures use the Error_updating_price1 key so the report line names an emblem
			// product.
			msg = res.getString ("Error_updating_price1") + " "
			+ emblemPrice.getProduct ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
				emblemPrice.getSizeDefinition ().getID (),
				emblemPrice.getSizeDefinition ().getCode (),
				oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}


	/**
	 * Updates a given {@link GeneralRepairPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralRepairPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralRepair(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		// The repair type ID takes the product slot of the lookup, with size and finishing method
		// passed as 0.
		int returnCode;

		GeneralRepairPrice repairPrice = (GeneralRepairPrice) genericPrice;
		returnCode = pdPrices.getLastPriceForUpdateGPL (
				trans,
				repairPrice.getGeneralPriceList ().getID (),
				repairPrice.getRepairType ().getID (),
				0L,
				0L, false, repairPrice,
				priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);

		// Only a missing row is reason 3 here; a zero fixed price does not stop the update, so a
		// row with only a per-minute price can still change.
		if (returnCode == 1) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					0.0, 0.0, 0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0.0; // new price will be 0 if greatest price and price next day are not found.
		double newPricePerMinute = 0.0;

		double oldPrice = repairPrice.getPrice ();
		double oldPricePerMinute = repairPrice.getPricePerMinute ();
		java.sql.Date dbStartDate = repairPrice.getStartDate ();
		// If we are in Undo mode, then a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// Skip rule as for the other kinds; the repair row prints both price pairs with zeros as
		// new values.
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
			return 1;
		}
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					repairPrice.getGeneralPriceList ().getID (),
					repairPrice.getRepairType ().getID (),
					0L,
					0L, true, repairPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, startDate);

			if (returnCode == 1) {
				showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
						repairPrice.getRepairType ().getCode (),
						oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = repairPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		// A definition with the same start date already exists: no new definition can be added.
		if (compareResultDates == 0) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
			return 1;
		}

		// Make a new definition starting at the update's start date.
		try {
			// The fixed price and the per-minute price are recalculated independently. With both
			// flags set and 10 percent, 10.00 and 0.50 become 11.00 and 0.55.
			if (updateFixedRepairPrice) {
				// oldPrice = newest reel price.
				oldPrice = repairPrice.getPrice ();
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID (),
							oldPrice);
				}
				else { // Undo mode: get old price
					returnCode = pdPrices.getLastPriceForUpdateGPL (
							trans,
							repairPrice.getGeneralPriceList ().getID (),
							repairPrice.getRepairType ().getID (),
							0L,
							0L, true, repairPrice,
							priceType, priceUpdateListType,
							applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
								repairPrice.getRepairType ().getCode (),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID ());
					newPrice = repairPrice.getPrice ();
				}
			}
			// In undo mode with both flags set, the per-minute old price is read from the object
			// that the fixed-price branch may already have reloaded at the day before the undo
			// date.
			if (updatePerMinutePrice) {
				// oldPrice = newest reel price.
				oldPricePerMinute = repairPrice.getPricePerMinute ();
				if (undoPriceUpdateDate == null) {
					newPricePerMinute = computeNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID (),
							oldPricePerMinute);
				}
				else { // Undo mode: get old price
					returnCode = pdPrices.getLastPriceForUpdateGPL (
							trans,
							repairPrice.getGeneralPriceList ().getID (),
							repairPrice.getRepairType ().getID (),
							0L,
							0L, true, repairPrice,
							priceType, priceUpdateListType,
							applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
								repairPrice.getRepairType ().getCode (),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID ());
					newPricePerMinute = repairPrice.getPricePerMinute ();
				}
			}
			// If neither flag is set, the row keeps its loaded prices but still gets the new start
			// date, is stored, and the method returns 2.
			repairPrice.setStartDate (startDate);
			if (updateFixedRepairPrice) {
				repairPrice.setPrice (newPrice);
			}
			if (updatePerMinutePrice) {
				repairPrice.setPricePerMinute (newPricePerMinute);
			}
			pdGeneralRepairPrice.createInfo (trans, repairPrice);
		}
		catch (Exception ex2) {
			// Repair failures use Error_updating_price2 and name the repair type code.
			msg = res.getString ("Error_updating_price2") + " "
			+ repairPrice.getRepairType ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
				repairPrice.getRepairType ().getCode (),
				oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);
		return 2;
	}



	/**
	 * Updates a given {@link GeneralWeightPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralWeightPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralWeighing(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		double oldPrice, newPrice; // new price will be 0 if greatest price and price next day are not found.
		java.sql.Date dbStartDate;

		// The weight price found by the candidate query is used only for its list and weighing
		// category; the price itself comes from the discount lookup below.
		GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice) (Object) genericPrice;
		GeneralPriceList priceDiscountList = new GeneralPriceList (foundWeightPrice.getGeneralPriceList ().getID ());
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer ();
		weighCategPerCust.setWeighingCategory (foundWeightPrice.getWeighingCategory ());
		// Soil weighing (type 5) looks up invoice method 2, and clean weighing (type 6) looks up
		// invoice method 3.
		weighCategPerCust.setInvoiceMethod (priceUpdateListType == 5 ? 2 : 3);

		// The lookup runs at the start date on a list object that holds only the ID; a null result
		// or a zero price gives reason 3.
		GeneralWeightPrice weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
				trans,
				priceDiscountList,
				weighCategPerCust,
				startDate, true, false);

		if (weightPrice == null || weightPrice.getPrice () == 0.) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		newPrice = 0.;
		oldPrice = weightPrice.getPrice ();
		dbStartDate = weightPrice.getStartDate ();
		// If we are in Undo mode, the a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			// The flag changes from false to true for the second lookup, which the method relies
			// on to find the price valid at the start date.
			weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
					trans,
					priceDiscountList,
					weighCategPerCust,
					startDate, true, true);

			if (weightPrice == null) {
				showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
						foundWeightPrice.getWeighingCategory ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		// Make a new definition starting at the update's start date.
		try {
			oldPrice = weightPrice.getPrice ();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice (trans, logProcessing,
						foundWeightPrice.getGeneralPriceList ().getCurrency ().getID (),
						oldPrice);
			}
			else {
				// Undo restores the weight price valid on the day before the undo date, found
				// through the same discount lookup.
				weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
						trans,
						priceDiscountList,
						weighCategPerCust,
						undoPriceUpdateDateMinusOne, true, true);

				if (weightPrice == null) {
					showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
							foundWeightPrice.getWeighingCategory ().getCode (),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice (trans, logProcessing,
						foundWeightPrice.getGeneralPriceList ().getCurrency ().getID ());
				newPrice = weightPrice.getPrice ();
			}
			// The row from the discount lookup, not the candidate row, is given the new start date
			// and price and stored.
			weightPrice.setStartDate (startDate);
			weightPrice.setPrice (newPrice);
			pdGeneralWeightPrice.createInfo (trans, weightPrice);
		}
		catch (Exception ex2) {
			msg = res.getString ("Error_updating_price3") + " "
			+ foundWeightPrice.getWeighingCategory ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
				foundWeightPrice.getWeighingCategory ().getCode (),
				oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}


	/**
	 * Writes a new general special charge price (type 20). It looks the price up on a list object
	 * holding only the ID and then follows the same checks, recalculation and undo steps as the
	 * other general update methods.
	 */
	private int updatePricesGeneralSpecialCharge(Transaction trans, ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice)genericPrice;
		GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());
		SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
		GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, startDate);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0) {
		showSpecialCharge(proxyPL
	                            ,logProcessing
	                            ,foundSpecialChargePrice.getSpecialCharge().getID()
	                            ,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,0.0
	                            ,0.0
	                            ,currencyDecimals
	                            ,3);
			return 1;
		}
		double newPrice = 0.0;
		double oldPrice = specialChargePrice.getPrice();
		
		Date dbStartDate = specialChargePrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,undoPriceUpdateDate != null? undoPriceUpdateDate : startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0)) {
			showSpecialCharge(proxyPL
								,logProcessing
								,foundSpecialChargePrice.getSpecialCharge().getID()
								,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,oldPrice
	                            ,newPrice
								,currencyDecimals
                                ,4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		if (compareResultDates > 0) {
			// When the latest price starts after the start date, the lookup is repeated at the
			// start date; a null result is reported as reason 1.
			specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, startDate);
			if (specialChargePrice == null) {
			showSpecialCharge(proxyPL
                                ,logProcessing
                                ,foundSpecialChargePrice.getSpecialCharge().getID()
                                ,foundSpecialChargePrice.getSpecialCharge().getCode()
                                ,oldPrice
                                ,newPrice
                                ,currencyDecimals
                                ,1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		}
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL
								,logProcessing
								,foundSpecialChargePrice.getSpecialCharge().getID()
								,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,oldPrice
	                            ,newPrice
								,currencyDecimals
                                ,2);
			return 1;
		}

		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(trans, logProcessing,foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			}
			else {
				// Undo restores the special charge price valid on the day before the undo date.
				specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, undoPriceUpdateDateMinusOne);
				if (specialChargePrice == null) {
                    showSpecialCharge(proxyPL
                							,logProcessing
											,foundSpecialChargePrice.getSpecialCharge().getID()
											,foundSpecialChargePrice.getSpecialCharge().getCode()
				                            ,oldPrice
				                            ,newPrice
											,currencyDecimals
                                            ,1);
                    return 1;
                }
                getCurrencyForNewPrice(trans, logProcessing,foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdGeneralSpecialChargePrice.createInfo(trans, specialChargePrice);
		} catch (Exception ex2) {
			// Special charge failures use Error_updating_price3, the same key as weight failures.
			msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2,
					session.getSysUserProfile().getName(),
					msg + msgAdd,
					false,
					true,session,null);
			return 1;
		}
		showSpecialCharge(proxyPL
                            ,logProcessing
                            ,foundSpecialChargePrice.getSpecialCharge().getID()
                            ,foundSpecialChargePrice.getSpecialCharge().getCode()
                            ,oldPrice
                            ,newPrice
							,currencyDecimals
                            ,0);
		return 2;
	}
	/**
	 * Runs the customer-specific pass. It selects customers, lists each customer's candidate rows
	 * for the current type, dispatches every row to the matching update method, and commits and
	 * counts stored rows. In multi-customer runs it reports only customers with candidates and
	 * finally hands the customers to updatePricePerChain.
	 */
	private void updatePricesPLPC(Transaction trans) throws Exception {
		// Wearer inventory prices (type 12) are processed only when the plant setting
		// WEARERINVENTPRICE is on; otherwise a single message is written and the pass ends.
		boolean isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
		if (priceUpdateListType == 12 && !isWearerInvPrice) {
			msg = res.getString("Price_not_updated_")
			+ " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}
		// A null or empty code is passed as null, the same as the all case.
		ArrayList alCustomers = pdPrices.getCustomersForPriceUpdate(trans,businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode,
						 allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber, applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes, (allPriceIndexCodes || priceIndexCode == null || priceIndexCode.equals("")) ? null : priceIndexCode, priceType);
		// A single-type run puts customers on the main bar, while a chain run puts them on the
		// sub-bar under the price-type bar.
		if (!updateMoreCustomerPriceListType)
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());
		// A null customer list is treated as empty.
		if (alCustomers == null) {
			alCustomers = new ArrayList();
		}
		Iterator itCustomers = alCustomers.listIterator();
		// -1 marks that no customer with candidates has been reported yet in a multi-customer run.
		long customerID = -1;
		while(itCustomers.hasNext()) {
			Customer customer = (Customer)itCustomers.next();
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			// Single-type runs show every customer, including those that produce no candidates or
			// are skipped.
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			// A customer with an anniversary price at the start date is skipped with a message,
			// before any of its prices are read.
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(trans, customer.getID(), startDate)) {
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg,false);
				continue;
			}
			int returnCode = 1;
			// In chain runs, customers are skipped when there is neither a percentage nor an undo
			// date, or when their lost date is on or after the start date. For example with lost
			// day 10, start day 10 is skipped and start day 11 is processed.
			if (updateMoreCustomerPriceListType) {
				if (!applyPercentage && undoPriceUpdateDate == null) continue;
				if (customer.getLostDate() != null
						&& ABSUtil.compareSQLDates(startDate, customer.getLostDate()) <= 0)
					continue;
			}
			
			// Candidate rows depend on the type: product list entries, rent prices, weighing
			// categories, repair types, emblem lines, wearer employments or inventories, special
			// charges or wearer functions.
			ArrayList al = pdPrices.getProductsForPriceUpdatePLPC(
					trans,
					customer.getID(),
					priceType,
					priceUpdateListType,
					allProductGroups,
					allProducts,
					allSizes,
					allFinishingMethods,
					allWeighingCategories,
					allRepairTypes,
					allSpecialCharges,
					allWearerFunction,	
					fromProductGroupCode,
					toProductGroupCode,
					fromProductCode,
					toProductCode,
					fromSizeCode,
					toSizeCode,
					fromFinishingMethodCode,
					toFinishingMethodCode,
					fromWeighingCategoryCode,
					toWeighingCategoryCode,
					fromChanges,
					toChanges,
					fromFrequency,
					toFrequency,
					fromRepairTypeCode,
					toRepairTypeCode,
					fromSpecialChargeCode,
					toSpecialChargeCode,
					fromWearerFunctionCode,
					toWearerFunctionCode,
					startDate,
					includeInactive,
					undoPriceUpdateDate);
			if (!updateMoreCustomerPriceListType)
				proxyPL.setNoOfSubunitsBar(al.size());
			// A customer without candidates gets a type-specific reason. Wearer types say the
			// wearer or item is not active, the others point to a finished or missing contract
			// depending on includeInactive.
			if (al.size() == 0) {
				msg = res.getString("Price_not_updated_");
				if (priceUpdateListType == 11) {
					msg = msg + " " + res.getString("Wearer_not_active_at");
				}
				else if (priceUpdateListType == 12) {
					msg = msg + " " + res.getString("Wearer_or_wearer");
				}
				else {
					if (!includeInactive)
						msg = msg + " " + res.getString("msgContract_finishes");
					else
						msg = msg + " " + res.getString("No_contract_found_for");
				}
				if (!updateMoreCustomerPriceListType)
					showMessage(proxyPL, logProcessing, msg,false);
				continue;
			}
			// In chain runs the type code and column title are printed only before the first
			// customer that has candidates, and each such customer gets its header here.
			if (updateMoreCustomerPriceListType) {
				if (customerID == -1) {
					showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
					showMessage(proxyPL, logProcessing, msgProductTitle, false);
				}
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			}
			Iterator it = al.listIterator();
			
			while(it.hasNext()) {
				if (!updateMoreCustomerPriceListType)
					proxyPL.incrementSubUnitsBar();
				totalRecords++;
				ProductListPerCustomer productListPerCustomer = null;
				// Each listed case advances the iterator once and casts the row to the type that
				// the candidate query returns for that list type.
				switch (priceUpdateListType) {
					
					case 1:
					case 13:
					case 15:
					case 24:
						
						productListPerCustomer = (ProductListPerCustomer)it.next();
						// The customer is attached so that the update method can read the
						// customer's currency for the new price.
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerWash(trans, logProcessing, productListPerCustomer);
						break;
					case 2:
					case 3:
					case 4:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23: {
						CustomerRentPrice rentPrice = (CustomerRentPrice)it.next();
						// Rent candidates carry their product list entry, which receives the
						// customer for the same reason.
						rentPrice.getProductListPerCustomer().setCustomer(customer);
						returnCode = updatePricesCustomerRent(trans, logProcessing, rentPrice);
						break;
					}
					case 5:
					case 6:
						returnCode = updatePricesCustomerWeight(trans, logProcessing, (WeighingCategoryPerCustomer)it.next(), customer);
						break;
					case 7:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerSales(trans, logProcessing, productListPerCustomer);
						break;
					case 8:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerReplacement(trans, logProcessing, productListPerCustomer);
						break;
					case 9:
						returnCode = updatePricesCustomerRepair(trans, logProcessing, (RepairType)it.next(), customer);
						break;
					case 10:
						EmblemTemplateLine emblem = (EmblemTemplateLine)it.next();
						returnCode = updatePricesCustomerEmblem(trans, logProcessing, emblem, customer);
						break;
					case 11:
						WearerEmployment we = (WearerEmployment)it.next();
						// Wearer rows reach the customer through the wearer, which the employment
						// update uses for the currency.
						we.getWearer().setCustomer(customer);
						returnCode = updatePricesWearerEmployment(trans, logProcessing, we);
						break;
					case 12:
						WearerInventory wi = (WearerInventory)it.next();
						wi.getWearerEmployment().getWearer().setCustomer(customer);
						returnCode = updatePricesWearerInventory(trans, logProcessing, wi);
						break;
					case 18:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerImageCare(trans, logProcessing, productListPerCustomer);
						break;
					case 20:
						returnCode = updatePricesCustomerSpecialCharge(trans, logProcessing, (SpecialCharge)it.next(), customer);
						break;
	                case 25:
	                	returnCode = updateWearerFunctionSpecialPrice(trans, logProcessing, (WearerFunction)it.next(), customer);
                        break;
					case 26:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerEasyCare(trans, logProcessing, productListPerCustomer);
						break;
				}
				// 2 means the price was updated
				if (returnCode == 2) {
					// Each stored price is committed on its own in a definitive run.
					if (canCommit) {
						trans.commit();
					}
					totalRecordsCSPLUpdated++;
				}
			}
			// Records that a customer with candidates has been processed, so later customers do
			// not repeat the block header.
			customerID = customer.getID();
		}
		// Only a definitive chain run remembers its customers for the price list per customer
		// update in updatePricePerChain.
		if (canCommit && updateMoreCustomerPriceListType) {
			customerList.addAll(alCustomers);
		}
	}

	/**
	 * Writes a new customer wash price for one product list entry, following the same sequence as
	 * the general update methods but with customer lookups and the customer's currency.
	 */
	private int updatePricesCustomerWash(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerWashPrice washPrice = null;
		// This local priceType shadows the field: type 1 looks up price type 1, heavy soil (24)
		// price type 5, and the other wash types (13, 15) price type 2.
		int priceType = 
			priceUpdateListType == 1 ? 1 :
					priceUpdateListType == 24 ? 5 :
						2;
					
		// The first lookup finds the current wash price at the start date; a second one with the
		// fourth argument true is used when that price starts later.
		washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, startDate, true, false, false, priceType);
		if ((washPrice == null) || (washPrice.getPrice() == 0)) {
			showProduct(proxyPL
					,logProcessing
					,plpc.getProduct()
					,plpc.getSizeDefinition().getID()
					,plpc.getSizeDefinition().getCode()
					,plpc.getFinishingMethod().getID()
					,plpc.getFinishingMethod().getCode()
					,0.0
					,0.0
					,currencyDecimals
					,3);
			return 1;
		}
		double newPrice = 0.0;
		double oldPrice = washPrice.getPrice();
		
		Date dbStartDate = washPrice.getStartDate();
		// Skip rule as for general prices: a normal run blocks on a price starting on or after the
		// start date, and undo mode blocks only on one after the undo date.
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) ||  compareResultDates > 0)) {
			showProduct(proxyPL
					,logProcessing
					,plpc.getProduct()
					,plpc.getSizeDefinition().getID()
					,plpc.getSizeDefinition().getCode()
					,plpc.getFinishingMethod().getID()
					,plpc.getFinishingMethod().getCode()
					,washPrice.getPrice()
					,newPrice
					,currencyDecimals
					,4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		if (compareResultDates > 0) {
			washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, startDate, true, true, false, priceType);
			if (washPrice == null) {
				showProduct(proxyPL
						,logProcessing
						,plpc.getProduct()
						,plpc.getSizeDefinition().getID()
						,plpc.getSizeDefinition().getCode()
						,plpc.getFinishingMethod().getID()
						,plpc.getFinishingMethod().getCode()
						,oldPrice
						,newPrice
						,currencyDecimals
						,1);
				return 1;
			}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL
						,logProcessing
						,plpc.getProduct()
						,plpc.getSizeDefinition().getID()
						,plpc.getSizeDefinition().getCode()
						,plpc.getFinishingMethod().getID()
						,plpc.getFinishingMethod().getCode()
						,oldPrice
						,newPrice
						,currencyDecimals
						,2);
			return 1;
		}

		oldPrice = washPrice.getPrice();
		if (undoPriceUpdateDate == null) {
			// The customer's currency decides the decimals unless a chosen currency overrides it
			// in getCurrencyForNewPrice.
			newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		}
		else {
			// Undo restores the wash price valid on the day before the undo date.
			washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, this.undoPriceUpdateDateMinusOne, true, true, false, priceType);
			if (washPrice == null) {
	                showProduct(proxyPL
	                            ,logProcessing
	                            ,plpc.getProduct()
	                            ,plpc.getSizeDefinition().getID()
	                            ,plpc.getSizeDefinition().getCode()
	                            ,plpc.getFinishingMethod().getID()
	                            ,plpc.getFinishingMethod().getCode()
	                            ,oldPrice
	                            ,newPrice
	    						,currencyDecimals
	                            ,1);
                    return 1;
                }
				getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = washPrice.getPrice();
		}
		
		try {
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdCustomerWashPrice.createInfo(trans, washPrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2,
					session.getSysUserProfile().getName(),
					msg + msgAdd,
					false,
					true,
					session,
					null);
			return 1;
		}
		showProduct(proxyPL
                    ,logProcessing
                    ,plpc.getProduct()
                    ,plpc.getSizeDefinition().getID()
                    ,plpc.getSizeDefinition().getCode()
                    ,plpc.getFinishingMethod().getID()
                    ,plpc.getFinishingMethod().getCode()
                    ,oldPrice
                    ,newPrice
                    ,currencyDecimals
                    ,0);
		return 2;
	}

    /**
     * Writes a new customer rent price. Per-piece rent (type 2) goes through the volume discount
     * lookup, and the other rent types through the changes-per-week lookup, keyed by the
     * candidate's type of rent and changes per week.
     */
    private int updatePricesCustomerRent(Transaction trans, ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception {
        ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
        CustomerRentPrice rentPrice = null;
        if(priceUpdateListType == 2) {
            //Finds current rent price per volume discount
            rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, startDate, true, false, false);
        } else {
            //finds current rent price for the changes per week and rent type
            rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), includeInactive?null:startDate, false, false, true);
        }
        // A missing or zero rent price is reason 3, reported with the candidate's changes per
        // week.
        if (rentPrice == null || rentPrice.getPrice() == 0) {
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no rent price, not an error
        }

        //Sets Type Of Rent according to product in the base price list.
        rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
        // Changes per week and the invoice frequency number come from the candidate, so the stored
        // row keeps the candidate's rent variant.
        rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
        rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());

        double newPrice = 0d;
        double oldPrice = rentPrice.getPrice();
        Date dbStartDate = rentPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)||(compareResultDates>0))) {
            //skips because it already has prices for the update period
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }


        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        if(compareResultDates > 0) {
            //final price is in the future
            if(priceUpdateListType == 2) {
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, startDate, true, true, false);
            } else {
                // When the current price starts after the start date, the changes-per-week lookup
                // runs again with the start date and a true first flag to reach the price valid at
                // that date.
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), startDate, true, false, true);
            }
            if(rentPrice == null) {
                //no price or base price
                showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            dbStartDate = rentPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        //sets the price previously retrieved so price update can be saved
        rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
        rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
        
        oldPrice = rentPrice.getPrice();

       
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            // Undo uses the same two lookups at the day before the undo date, depending on whether
            // the type is per piece or not.
            if(priceUpdateListType == 2) {
                //Finds previous(the day before the start date) price per volume discount
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, undoPriceUpdateDateMinusOne, true, true, false);
            } else {
                //finds previous(the day before the start date) rent price for the changes per week and rent type
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), undoPriceUpdateDateMinusOne, true, false, true);
            }
            if(rentPrice == null) {
                showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                return 1;
            }
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = rentPrice.getPrice();

        }

        try {
            rentPrice.setStartDate(startDate);
            rentPrice.setPrice(newPrice);
            pdCustomerRentPrice.createInfo(trans, rentPrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);            

            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";                        
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }

        // The stored row is reported with the changes per week of the object that was stored.
        showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
            plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 0 /*OK*/);
        
        return 2; //updated
    }

    /**
     * Writes a new customer image care price (type 18) for one product list entry, using the
     * size-only report layout and the same date checks and undo handling.
     */
    private int updatePricesCustomerImageCare(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
        CustomerImageCarePrice imageCarePrice = null;
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                    startDate, false, false);
       
        if (imageCarePrice == null || imageCarePrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),  0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1;// no image care price, not an error
        }
        
        double newPrice = 0d;
        double oldPrice = imageCarePrice.getPrice();
        Date dbStartDate = imageCarePrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0))   ) {
            //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), imageCarePrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        if(compareResultDates > 0) {
            //final price is in the future
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                    startDate, true, false);
            if(imageCarePrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            dbStartDate = imageCarePrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        oldPrice = imageCarePrice.getPrice();

        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                        undoPriceUpdateDateMinusOne, true, false);
                if (imageCarePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                    return 1;
                }
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = imageCarePrice.getPrice();
            
        }


        try {
            imageCarePrice.setStartDate(startDate);            
            imageCarePrice.setPrice(newPrice);
            pdCustomerImageCarePrice.createInfo(trans, imageCarePrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }

    /**
     * Writes a new customer sales price (type 7). The shared replacement and sales lookup is
     * called with its first flag false for sales; the replacement method passes true.
     */
    private int updatePricesCustomerSales(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {

        CustomerSalesPrice salesPrice = null;
        salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, false, false, false);
        if (salesPrice == null || salesPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no sales price, not an error
        }
       
        double newPrice = 0d;
        double oldPrice = salesPrice.getPrice();
        Date dbStartDate = salesPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)) ) {
           //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), salesPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        if(compareResultDates > 0) {
            //final price is in the future
            salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, false, true, false);
            if(salesPrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/ );
                return 1;
            }
            dbStartDate = salesPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        oldPrice = salesPrice.getPrice();
        
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            
                salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, undoPriceUpdateDateMinusOne, false, true, false);
                if (salesPrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                    return 1;
                }
                            
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = salesPrice.getPrice();
            
        }

        try {
            salesPrice.setStartDate(startDate);
            salesPrice.setPrice(newPrice);
            pdCustomerSalesPrice.createInfo(trans, salesPrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }

    /**
     * Writes a new customer replacement price (type 8) through the shared lookup with its first
     * flag true, following the same steps as the sales update.
     */
    private int updatePricesCustomerReplacement(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {

        CustomerReplacementPrice replacementPrice = null;


        replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, true, false, false);
        if (replacementPrice == null || replacementPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),  0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no replacement price, not an error
        }
       
        double newPrice = 0d;
        double oldPrice = replacementPrice.getPrice();
        Date dbStartDate = replacementPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)||(compareResultDates > 0))) {
            //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), replacementPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        if(compareResultDates > 0) {
            //final price is in the future           
            replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, true, true, false);
            if(replacementPrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            dbStartDate = replacementPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        oldPrice = replacementPrice.getPrice();
        
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {                
            // Undo restores the replacement price valid on the day before the undo date.
            replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, undoPriceUpdateDateMinusOne, true, true, false);
            if (replacementPrice == null) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                return 1;
            }
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = replacementPrice.getPrice();
                        
        }

        try {
            replacementPrice.setStartDate(startDate);
            replacementPrice.setPrice(newPrice);
            pdCustomerReplacementPrice.createInfo(trans, replacementPrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }
	
	/**
	 * Writes a new customer repair price for one repair type. The fixed and per-minute prices
	 * follow the two update flags independently, and both are reported on one row.
	 */
	private int updatePricesCustomerRepair(Transaction trans, ScheduledProcessLogFile logProcessing, RepairType repairType, Customer customer) throws Exception {
		CustomerRepairPrice repairPrice = null;
		
		// The lookup result is cast through Object before the cast to CustomerRepairPrice; a
		// missing or zero fixed price is reason 3.
		repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, startDate, false);
		if (repairPrice==null || repairPrice.getPrice()==0)
		{
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 0, 0, 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double newPricePerMinute = 0;
		double oldPrice = repairPrice.getPrice();
		double oldPricePerMinute = repairPrice.getPricePerMinute();
		
		int compareResultDates; //=-1 --This date is before the date argument; =0 --They're equal; =1 --This date is after the date argument.
		Date dbStartDate = repairPrice.getStartDate();
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if(skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		
		if (compareResultDates>0) {	// dbstartDate is after startDate and shouldn't be!!
			repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, startDate, true);
			if (repairPrice==null)
			{
				showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = repairPrice.getStartDate();				
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);				
		}
		
		if (compareResultDates==0) { //=0 --They're equal
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
			return 1;
		}

		//determine the new price		
		try 
		{
			// Only the selected prices are recalculated; the other keeps its loaded value in the
			// stored row.
			if (updateFixedRepairPrice)
			{
				oldPrice = repairPrice.getPrice();
				if (undoPriceUpdateDate==null)
					newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
				else {//undoPriceUpdateDate!=null
					repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, undoPriceUpdateDateMinusOne, true);
					if (repairPrice==null)
					{
						showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
					newPrice = repairPrice.getPrice();
				}
			}
			// In undo mode with both flags set, the per-minute old price comes from the object the
			// fixed-price branch may already have reloaded.
			if (updatePerMinutePrice)
			{
				oldPricePerMinute = repairPrice.getPricePerMinute();
				if (undoPriceUpdateDate==null)
					newPricePerMinute = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPricePerMinute);
				else {//undoPriceUpdateDate!=null
					repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, undoPriceUpdateDateMinusOne, true);
					if (repairPrice==null)
					{
						showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
					newPricePerMinute = repairPrice.getPricePerMinute();
				}
			}
			// If neither flag is set, the row is still stored with only its start date changed,
			// and the method returns 2.
			repairPrice.setStartDate(startDate);
			if (updateFixedRepairPrice)
				repairPrice.setPrice(newPrice);
			if (updatePerMinutePrice)
				repairPrice.setPricePerMinute(newPricePerMinute);
			pdCustomerRepairPrice.createInfo(trans, repairPrice); //create new price		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price4")+ " " + repairType.getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		//show
		showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);
		return 2; //+1 ok processed
	}
	
	/**
	 * Writes a new customer emblem price for one emblem template line, reporting it with the
	 * emblem's product and size.
	 */
	private int updatePricesCustomerEmblem(Transaction trans, ScheduledProcessLogFile logProcessing, EmblemTemplateLine emblem, Customer customer) throws Exception {
		EmblemTemplateLinePrice emblemPrice = null;
		int compareResultDates;
		
		emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, startDate, false);		
		if (emblemPrice==null || emblemPrice.getPrice()==0)
		{
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		// The emblem line is attached so that the stored price refers to it; it is attached again
		// before the insert because the object may be replaced by later lookups.
		emblemPrice.setEmblemTemplateLine(emblem);
		double newPrice = 0;
		double oldPrice = emblemPrice.getPrice();
		
		Date dbStartDate = emblemPrice.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			// When the current price starts after the start date, the lookup with a true last flag
			// finds the price valid at the start date.
			emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, startDate, true);
			if (emblemPrice==null)
			{
				showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = emblemPrice.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, undoPriceUpdateDateMinusOne, true);
				if (emblemPrice==null)
				{
					showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
				newPrice = emblemPrice.getPrice();
			}
			emblemPrice.setEmblemTemplateLine(emblem);
			emblemPrice.setStartDate(startDate);
			emblemPrice.setPrice(newPrice);
			pdEmblemTemplateLinePrice.createInfo(trans, emblemPrice); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price1")+ " " + emblem.getProduct().getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}	
	
	/**
	 * Writes a new customer weight price for one weighing category of the customer, reported by
	 * category code and ID.
	 */
	private int updatePricesCustomerWeight (Transaction trans, ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
		CustomerWeightPrice weightPrice = null;
		int compareResultDates;
		
		// The discount lookup's last flag is false for the current price and true for the price
		// valid at a given date.
		weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, startDate, true, false);
		if (weightPrice==null || weightPrice.getPrice()==0)
		{
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double oldPrice = weightPrice.getPrice();
		
		Date dbStartDate = weightPrice.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, startDate, true, true);
			if (weightPrice==null)
			{
				showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, undoPriceUpdateDateMinusOne, true, true);
				if (weightPrice==null)
				{
					showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
				newPrice = weightPrice.getPrice();
			}

			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdCustomerWeightPrice.createInfo(trans, weightPrice); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price3")+ " " + weighingCategoryPerCustomer.getWeighingCategory().getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}
	
	/**
	 * Writes a new price for one wearer employment. findWearerPrice receives the employment and a
	 * null inventory, and the row is stored with create rather than createInfo.
	 */
	private int updatePricesWearerEmployment(Transaction trans, ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		int compareResultDates;
		
		// A missing or zero employment price is reported as reason 3 with the wearer number, name
		// and employment sequence.
		wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, startDate, false);
		if (wep==null || wep.getPrice()==0)
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double oldPrice = wep.getPrice();
		
		Date dbStartDate = wep.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, startDate, true);
			if (wep==null)
			{
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = wep.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = wep.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, we.getWearer().getCustomer().getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, undoPriceUpdateDateMinusOne, true);
				if (wep==null)
				{
					showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, we.getWearer().getCustomer().getCurrency().getID());
				newPrice = wep.getPrice();
			}

			wep.setStartDate(startDate);
			wep.setPrice(newPrice);
			// The employment is attached so that the new price row belongs to it.
			wep.setWearerEmployment(we);
			pdWearerEmpPrice.create(trans, wep); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating")+ " " + we.getWearer().getWearerNumber()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}


  /**
   * <p> Actually updates the price of the given wearer inventory item if it has
   * a non-zero price.
   */
  private int updatePricesWearerInventory(Transaction trans,
      ScheduledProcessLogFile logProcessing,
      WearerInventory wi) throws Exception {
    // findWearerPrice receives a null employment and the inventory item, which selects inventory
    // prices; the same call with arguments swapped serves employments.
    WearerInvPrice wip = null;
    wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
                                                    startDate, false);
    if (wip == null || wip.getPrice() == 0.0) {
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          0, 0,
                          currencyDecimals, 3);
      return 1;
    }
    double newPrice = 0.0;
    double oldPrice = wip.getPrice();
    Date dbStartDate = wip.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 4);
      return 1;
    }
    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
          startDate, true);
      if (wip == null) {
        showWearerInventory(proxyPL, logProcessing,
                            String.valueOf(wi.getWearerEmployment().
                                           getWearer().getWearerNumber()),
                            wi.getWearerEmployment().getWearer().getFullName(),
                            wi.getProduct(),
                            wi.getSizeDefinition().getCode(),
                            wi.getFinishingMethod().getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1);
        return 1;
      }
      dbStartDate = wip.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0) { // this date already exists
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 2);
      return 1;
    }
    try {
      // The price valid at the start date, possibly reloaded above, is the base of the
      // recalculation.
      oldPrice = wip.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   wi.getWearerEmployment().getWearer().
                                   getCustomer().getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
            undoPriceUpdateDateMinusOne, true);
        if (wip == null) {
          showWearerInventory(proxyPL, logProcessing,
                              String.valueOf(wi.getWearerEmployment().
                                             getWearer().getWearerNumber()),
                              wi.getWearerEmployment().getWearer().getFullName(),
                              wi.getProduct(),
                              wi.getSizeDefinition().getCode(),
                              wi.getFinishingMethod().getCode(),
                              oldPrice, newPrice,
                              currencyDecimals, 1);
          return 1;
        }
        // while the currency decimals can be different now from the decimals per date,
        // while traveling back from date to date now we assume that the decimals are the
        // same for now
        getCurrencyForNewPrice(trans, logProcessing,
                               wi.getWearerEmployment().getWearer().
                               getCustomer().getCurrency().getID());
        newPrice = wip.getPrice();
      }
      // update the prices now

      wip.setStartDate(startDate);
      wip.setPrice(newPrice);
      // The inventory item is attached before create so that the new row belongs to it.
      wip.setWearerInventory(wi);

      pdWearerInvPrice.create(trans, wip);
    } catch (Exception ex) {
      // The error line names wearer number, product, size and finishing method, so the failing
      // item can be identified in the report.
      msg = res.getString("Error_updating1") + " " +
          wi.getWearerEmployment().getWearer().getWearerNumber() + " " +
          wi.getProduct().getCode() + " " +
          wi.getSizeDefinition().getCode() + " " +
          wi.getFinishingMethod().getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showWearerInventory(proxyPL, logProcessing,
                        String.valueOf(wi.getWearerEmployment().
                                       getWearer().getWearerNumber()),
                        wi.getWearerEmployment().getWearer().getFullName(),
                        wi.getProduct(),
                        wi.getSizeDefinition().getCode(),
                        wi.getFinishingMethod().getCode(),
                        oldPrice, newPrice, currencyDecimals,
                        0);
    return 2;
  }

  /**
   * <p> Updates the price of the given special charge for the given customer
   * whose pricing is determined on the customer level.
   */
  private int updatePricesCustomerSpecialCharge(Transaction trans,
      ScheduledProcessLogFile logProcessing,
      SpecialCharge specialCharge,
      Customer customer) throws Exception {

    // identify the special charge price at the given date
    CustomerSpecialChargePrice specialChargePrice = null;
    // The current special charge price for this customer at the start date; a missing or zero
    // price is reason 3.
    specialChargePrice = (CustomerSpecialChargePrice)
        pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer,
                startDate, false);
    if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0) {
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        0, 0,
                        currencyDecimals, 3);
      return 1;
    }
    // cache needed values
    double newPrice = 0.0;
    double oldPrice = specialChargePrice.getPrice();
    Date dbStartDate = specialChargePrice.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 4);
      return 1;
    }

    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    // When the latest price starts after the start date, the lookup with a true last flag finds
    // the price valid at the start date.
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      specialChargePrice = (CustomerSpecialChargePrice)
          pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer, startDate, true);
      if (specialChargePrice == null) {
        showSpecialCharge(proxyPL, logProcessing,
                          specialCharge.getID(), specialCharge.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 1);
        return 1;

      }
      dbStartDate = specialChargePrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0) { // this date already exists
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 2);
      return 1;
    }
    try {
      oldPrice = specialChargePrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   customer.getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        specialChargePrice = (CustomerSpecialChargePrice)
            pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer,
            undoPriceUpdateDateMinusOne, true);
        if (specialChargePrice == null) {
          showSpecialCharge(proxyPL, logProcessing,
                            specialCharge.getID(), specialCharge.getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1);
          return 1;
        }
        // for now we try to apply the dec points
        getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
        newPrice = specialChargePrice.getPrice();
      }
      // update the price now
      specialChargePrice.setStartDate(startDate);
      specialChargePrice.setPrice(newPrice);
      // The customer row is stored through pdCustomerSpecialChargePrice with the new start date
      // and price.
      pdCustomerSpecialChargePrice.createInfo(trans, specialChargePrice);
    } catch (Exception ex) {
      msg = res.getString("Error_updating_price3") + " " +
          specialCharge.getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showSpecialCharge(proxyPL, logProcessing,
                      specialCharge.getID(), specialCharge.getCode(),
                      oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

  /**
   * <p> Handles updating wearer function special price based on default wearer price
   * in case when this price has been set in the database.
   */
  private int updateWearerFunctionSpecialPrice(Transaction trans,
                                               ScheduledProcessLogFile logProcessing,
                                               WearerFunction wearerFunction,
                                               Customer customer) throws Exception {

    // identify default wearer price function at the given date
    DefaultWearerPrice defaultWearerPrice = null;
    // The default wearer price of the function at the start date is the base. Its report lines
    // reuse the special charge layout for the no-price case and the wearer function layout
    // otherwise, and both layouts print the same columns.
    defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                         getActualPrice(trans, wearerFunction.getID(), startDate);
    
    if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0.0) {
      showSpecialCharge(proxyPL, logProcessing,
                        wearerFunction.getID(), wearerFunction.getCode(),
                        0, 0,
                        currencyDecimals, 3);
      return 1;
    }

    // cache needed values
    double newPrice = 0.0;
    double oldPrice = defaultWearerPrice.getPrice();
    Date dbStartDate = defaultWearerPrice.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showWearerFunction(proxyPL, logProcessing,
                        wearerFunction.getID(), wearerFunction.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 4, customer);
      return 1;
    }

    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                           getActualPrice(trans, wearerFunction.getID());              
                         
      if (defaultWearerPrice == null) {
        showWearerFunction(proxyPL, logProcessing,
                          wearerFunction.getID(), wearerFunction.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals,
                          1,
                          customer);
        return 1;
      }

      dbStartDate = defaultWearerPrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0) { // this date already exists
      showWearerFunction(proxyPL, logProcessing,
                          wearerFunction.getID(), wearerFunction.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 2,
                          customer);
      return 1;
    }
    
    try {
      oldPrice = defaultWearerPrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   customer.getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                             getActualPrice(trans, wearerFunction.getID(),
                             undoPriceUpdateDateMinusOne);
        if (defaultWearerPrice == null) {
          showWearerFunction(proxyPL, logProcessing,
                            wearerFunction.getID(), wearerFunction.getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1, customer);
          return 1;
        }
        // for now we try to apply the dec points
        getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
        newPrice = defaultWearerPrice.getPrice();
      }
      // update the price now
      defaultWearerPrice.setStartDate(startDate);
      defaultWearerPrice.setPrice(newPrice);
      // The default wearer price itself gets the new dated row; the customer is used only for the
      // currency.
      pdDefaultWearerPrice.createInfo(trans, defaultWearerPrice);
    } catch (Exception ex) {
      msg = res.getString("Error_updating_price5") + " " +
            wearerFunction.getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showWearerFunction(proxyPL, logProcessing,
                      wearerFunction.getID(), wearerFunction.getCode(),
                      oldPrice, newPrice, currencyDecimals, 0, customer);
    return 2;
  }

  /**
   * <p> Returns the number in the form "10000000.00".
   */
  private String formatPrice(double price, int noDecimals) {
    // Formats with MessageFormat using the pattern #####0 followed by the decimals, so there is no
    // grouping separator and the default locale decides the decimal mark. For example 12.5 with 2
    // decimals gives 12.50.
    Object[] args = { new Double(price) };
    // The result is right-padded with 0 up to the integer digit count plus one plus noDecimals;
    // for 12.50 that target is 5, so nothing is added.
    String s = ABSUtil.rightPad(MessageFormat.format("{0,number,#####0." +
        decimals(noDecimals) + "}", args),
                                java.lang.Long.valueOf("" + (long) price).
                                toString().length() +
                                1 + noDecimals, '0');
    args = null;
    return s;
  }

  /** Produces the formatted old and new prices */
  private String getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
    // Delegates to the general formatter, so per-minute prices use the same layout as fixed
    // prices.
    return getFormattedPrices(oldPrice, newPrice, noDecimals, "            ", "        ");
  }

  /** Produces the formatted old and new prices, padded to a fixed column */
  private String getFormattedPrices(double oldPrice, double newPrice, int noDecimals,
      String sep1, String sep2) {
    // Puts a space and the old price first, then pads to column 11 and appends the new price. For
    // example 12.50 and 13.00 give " 12.50" plus five spaces plus "13.00"; an old price text of 11
    // or more characters is followed directly by the new price.
    String s = "";
    int len = 0;
      s += " " + formatPrice(oldPrice, noDecimals);
      len = s.length();
      s += dupSP(11 - len) + formatPrice(newPrice,noDecimals);

    return s;
  }

  /** Produces the formatted old and new prices */
  private String getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
    // Default separators are passed, but the layout comes only from the fixed column 11 in the
    // method above.
    return getFormattedPrices(oldPrice, newPrice, noDecimals, "        ", "    ");
  }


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
        // Chain and customer-related runs share the selection and update methods with
        // updatePrices, so every option they read is set here first.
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
        // The day before the undo date is computed once here, and every undo lookup of the update
        // methods uses it.
        undoPriceUpdateDateMinusOne = ABSUtil.getDatePlusDays(undoPriceUpdateDate, -1);
        this.skipProduct = skipProduct;
        this.includeInactive = includeInactive;
        this.canCommit = canCommit;
        // Marks a multi-customer run. It suppresses the per-skip report lines and currency
        // headings, moves customers to the sub-bar and enables collecting lists and customers.
        updateMoreCustomerPriceListType = true;

        String name = "";
        String logname = "";
        // The title joins the codes of the chosen price list types with commas, or says All when
        // none were chosen.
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

        String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        // logname stays empty here, so the file name has a double underscore where updatePrices
        // puts the price type tag.
        logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        currency = null;
        currencyDecimals = 0;

        try {
            msg = res.getString("Price_update_done_at") + "    " + ":" + " " + sdf2.format(Calendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Price_update_mode") + "    " + ":" + " " + priceUpdateMode;
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Price_update_for") + "    " + ":" + " " + name;
            showMessage(proxyPL, logProcessing, msg, false);

            // Chain runs show the chain code; otherwise the run is labelled customer related.
            msg = res.getString("Price_update") + "    " + ":" + " " + (updateChainPriceList ? res.getString("Chain_Code") + " " + chainCode : res.getString("Customer_Related"));
            showMessage(proxyPL, logProcessing, msg, false);

            // Shows the single price index code the run is limited to, or All.
            msg = res.getString("Only_for_priceindexcode") + "    " + ":" + " " + (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
            showMessage(proxyPL, logProcessing, msg, false);

            addNewLineToLog(logProcessing);

            if (applyPercentage) {
                msg = res.getString("Price_update_percentage") + "    " + ":" + " " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // Unlike updatePrices, a null start date is tolerated here and simply not printed.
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

            // Chain runs never filter by product, size, finishing method, category, repair type,
            // change, special charge, price code or market segment; every such option is set to
            // all.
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
            // A chain run limits customers and general lists to the one chain by using the chain
            // code as both range bounds.
            if (updateChainPriceList) {
                allChains = false;
                fromChainCode = chainCode;
                toChainCode = chainCode;
            }

            allWearerFunction = true;

            // The frequency range is fixed to 1 to 53, the range the heading treats as a real
            // selection.
            fromFrequency = 1;
            toFrequency = 53;

            int totalCSPLUpdated = 0;

            //if priceIndexCode is not empty, it will be used instead of using the range of priceindexcode
            if (allPriceIndexCodes == false && priceIndexCode.equals("") == false) {
                // A single index code is used as both bounds of the range.
                fromPriceIndexCode = priceIndexCode;
                toPriceIndexCode = priceIndexCode;
            }

            // Without chosen types, the available types are processed. An empty but non-null
            // choice is not replaced, so no type is processed.
            if (priceUpdateListTypes == null && availablePriceTypes != null) {
                priceUpdateListTypes = availablePriceTypes;
            }

            ArrayList priceTypes = new ArrayList();
            if (priceUpdateListTypes != null) {
                // The main bar counts price list types; the passes below use the sub-bar for
                // customers.
                proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());

                Iterator itGPL = priceUpdateListTypes.iterator();
                while (itGPL.hasNext()) {
                    proxyPL.incrementBar();

                    GeneralPriceList gpl = (GeneralPriceList) itGPL.next();

                    // Each chosen general price list contributes its price type, which drives the
                    // dispatch in both passes.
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

                    // Each price category is recorded once in priceTypes; autoboxing makes
                    // contains compare the int values.
                    if (updateMoreCustomerPriceListType && !priceTypes.contains(priceType)) {
                        priceTypes.add(priceType);
                    }

                    addNewLineToLog(logProcessing);
                    // The code printed before the first block of rows of this type.
                    msgPriceTypeCode = gpl.getCode();

                    // Same title layouts as in updatePrices, stored in msgProductTitle for the
                    // passes to print when they reach the first list or customer.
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

                    // Chain runs update the chain's general price rows before the customer prices
                    // of the same type.
                    if (updateChainPriceList) {
                        updatePricesGPL(trans);
                    }
                    // Types 19 and 15 are not run through the customer pass.
                    if (priceUpdateListType != 19
                            && priceUpdateListType != 15)
                    {
                        updatePricesPLPC(trans);
                    }
                }//end loop price lists
            }

            // Index codes and lock dates change only when something was collected, which happens
            // only in a definitive run, and when at least one new value is given.
            if ((gplList.size() > 0 || customerList.size() > 0) && (newPriceIndexCode != null || newLockDate != null)) {
                //change the pricelistindexcode and/or pricelistlockdate field
                int noOfPriceLists = gplList.size();
                for (int i = 0; i < noOfPriceLists; i++) {
                    GeneralPriceList gpl = ((GeneralPriceList) gplList.get(i));
                    // Each collected general list gets the new index code and lock date; the
                    // report line shows the old values read from the list object beside the new
                    // ones.
                    pdGeneralPriceList.updatePerChain(trans, gpl.getID(), newPriceIndexCode, newLockDate);

                    msg = res.getString("General_Price_List") + "    " + ":" + " " + gpl.getCode() + " " + gpl.getDescription() + " "
                            + res.getString("oldPriceIndexCode") + "=" + (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode())
                            + ", " + res.getString("oldPriceLockedDate") + "=" + (gpl.getPriceUpdateLockDate() == null ? "" : "" + gpl.getPriceUpdateLockDate())
                            + ", " + res.getString("New_Priceindexcode") + "=" + (newPriceIndexCode == null ? "" : newPriceIndexCode)
                            + ", " + res.getString("New_prices_Lockdate") + "=" + (newLockDate == null ? "" : sdf3.format(new java.util.Date(newLockDate.getTime())));
                    totalGPLUpdated++;
                    showMessage(proxyPL, logProcessing, msg, false);
                }

                // The same customer is collected once per processed price type, so a set of key
                // strings removes duplicates before the per-customer update.
                HashSet priceListPerCustomerToUpdate_HS = new HashSet();
                int noOfCustomerLists = customerList.size();
                for (int i = 0; i < noOfCustomerLists; i++) {
                    Customer customer = ((Customer) customerList.get(i));
                    // Without a percentage every customer qualifies; with one, only customers
                    // without a lost date or lost before the start date.
                    if (!applyPercentage //no percentage to apply
                            || ((applyPercentage) // percentage to apply and start date to use
                            && (customer.getLostDate() == null
                            || ABSUtil.compareSQLDates(startDate, customer.getLostDate()) > 0))) {
                        // Six fields are joined with *, and null loading programs and lost dates
                        // become a single space. StringTokenizer skips empty tokens, so an empty
                        // field would shift every later position.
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
                // customerList now holds the key strings instead of Customer objects.
                customerList.clear();
                customerList.addAll(priceListPerCustomerToUpdate_HS);
                int noOfPriceListPerCustomerToUpdate = customerList.size();
                long priceListPerCutomer_id = -1;
                for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
                    // The tokens are read back in order: number, the ID passed to
                    // updatePriceListPerCustomer, the type code, the old index code, the old lock
                    // date and the value that decides counting.
                    StringTokenizer st = new StringTokenizer((String) customerList.get(i), "*");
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
                                // The third field is turned into a text through
                                // getPriceListTypeCode.
                                msg += res.getString("PriceType") + " " + getPriceListTypeCode(Integer.valueOf(st.nextToken()).intValue()) + " " + res.getString("oldPriceIndexCode") + "=";
                                break;
                            case 3:
                                msg += st.nextToken() + ", ";
                                break;
                            case 4:
                                msg += res.getString("oldPriceLockedDate") + "=" + st.nextToken();
                                break;
                            case 5:
                                // For a sixth field greater than 0, continue ends the token loop
                                // before the count. The price list per customer is still updated,
                                // but totalCSPLUpdated is not raised.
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
                    // Every key string leads to one update, using the ID parsed from its second
                    // field.
                    pdPriceListPerCustomer.updatePriceListPerCustomer(trans, priceListPerCutomer_id, newPriceIndexCode, newLockDate);
                    totalPLCUpdated++;

                }
                // All index code and lock date changes are committed together.
                trans.commit();
            }

            addNewLineToLog(logProcessing);
            // The totals split stored rows into general list prices and customer-specific prices.
            totalRecordsUpdated = (totalRecordsCSPLUpdated + totalRecordsGPLUpdated);
            String msg2 = (canCommit ? "" : res.getString("_Test_Run_"));
            msg = "" + res.getString("Total_products1") + " " + (canCommit ? (totalRecordsUpdated) : 0) + " " + res.getString("from2") + " " + (totalRecordsUpdated) + " " + msg2 + " : "
                    + totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + "
                    + totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
            showMessage(proxyPL, logProcessing, msg, false);
            // General lists and customer lists whose index code or lock date changed are counted
            // separately, each shown as 0 in a test run.
            msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? (totalGPLUpdated) : 0) + " " + res.getString("from2") + " " + (totalGPLUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? (totalCSPLUpdated) : 0) + " " + res.getString("from2") + " " + (totalCSPLUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? (totalPLCUpdated) : 0) + " " + res.getString("from2") + " " + (totalPLCUpdated) + " " + msg2 + " " + ".";
            showMessage(proxyPL, logProcessing, msg, false);

            // Assigns the parameter, which shadows the field.
            proxyPL = null;
            currency = null;
            pdPrices = null;
        } catch (ProcessCancelledException pce) {
            // A cancellation reports its text to the listener; the method returns normally and
            // earlier commits stay.
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
        } catch (Exception ex) {
            // Other failures go to the server exception handler and are not rethrown.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The report file is finished on every exit path.
            closeLog(logProcessing);
            logProcessing = null;
        }
    }

	/**
	 * Maps a price category to its report label. Category 9 follows the EasyCare module flag, and
	 * values without a label, such as 8 or 11, print as their number.
	 */
	public String getPriceListTypeCode(int priceType)
	{
	switch (priceType)
		{
			case 1:
				return res.getString("Wash");
			case 2:
				return res.getString("Rent");
			case 3:
				return res.getString("Replacement");
			case 4:
				return res.getString("Sales");
			case 5:
				return res.getString("Weight");
			case 6:
				return res.getString("Repair");
			case 7:
				return res.getString("Emblem");
			case 9:
				return hasEasyCare? res.getString("EasyCare"):res.getString("Insurance");
			case 10:
				return res.getString("SpecialCharge");
			}
		return ""+priceType;
	}

	/**
	 * Price update and fill the customer EasyCare price list according to the given arguments.
	 * Returns 2 when the price was updated, otherwise 1.
	 */
	private int updatePricesCustomerEasyCare(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		// Writes a new customer EasyCare price (type 26) for one product list entry, using the
		// size-only report layout and storing the row through create.
		CustomerEasyCarePrice easyCarePrice = null;
		// The last two flags are false for the current price; the second lookup sets the first of
		// them to find the price valid at the start date.
		easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, startDate, false, false);
		if ( easyCarePrice ==null || easyCarePrice.getPrice() == 0) {
			//all the rest actions became needless. (not price for that product ID in price list)
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		//at this point there is a price in the table
		double newPrice = 0;
		double oldPrice = easyCarePrice.getPrice();

		Date dbStartDate = easyCarePrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate !=null? undoPriceUpdateDate : startDate);
		if ( skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)	|| compareResultDates > 0)) {
			//a price change already exists in the future
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), easyCarePrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
		}

		//dbStartDate after startDate: look up the price valid before startDate
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if ( compareResultDates > 0) {
			easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, startDate, true, false);
			if(easyCarePrice == null) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			} else {
				dbStartDate = easyCarePrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
		}

		//a price already starts on startDate
		if ( compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		//a price in the past
		oldPrice = easyCarePrice.getPrice();
		if ( undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		} else {
			// Undo restores the EasyCare price valid on the day before the undo date.
			easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, undoPriceUpdateDateMinusOne, true, false);
			if(easyCarePrice == null) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			} else {
				getCurrencyForNewPrice(trans,logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = easyCarePrice.getPrice();
			}
		}

		//make the price update
		try {
			// in both cases New or Undo price update is an update of price amount
			easyCarePrice.setStartDate(startDate);
			easyCarePrice.setPrice(newPrice);
			// The row goes through create, unlike the image care path, which uses createInfo.
			pdCustomerEasyCarePrice.create(trans, easyCarePrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price") + " " +plpc.getProduct().getCode() +" " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			return 1;
		}

		//all is ok
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
				plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		// 2 makes updatePricesPLPC commit, when canCommit is set, and count this row.
		return 2;
	}
}
