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

public class PriceUpdates extends MethodObject {

    ABSResourceBundle res;

    boolean test = false;

    public static final String LOG_DIRECTORY = "PRICEUPDATE";

    private static final String PROCESSING_FILE_NAME = "Priceupdate";

    private static final String SP = " ";

    /**
     * TAB and TAB_1_AS_SPACES are the same four spaces; each deeper level adds four more, up to
     * sixteen in TAB_4_AS_SPACES.
     */
    private static final String TAB_1_AS_SPACES = "    ";

    private static final String TAB = "    ";

    private static final String TAB_2_AS_SPACES = "        ";

    private static final String TAB_3_AS_SPACES = "            ";

    private static final String TAB_4_AS_SPACES = "                ";

    private static final String COLUMN = ":";

    private static final String COMMA = ", ";

    /**
     * Reason codes for a price line: 0 means the line is processed, the others are reasons for not
     * updating it.
     */
    private static final int REASON_OK = 0;

    private static final int REASON_NOPRICE_PRIOR = 1;

    private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;

    private static final int REASON_NOPRICE = 3;

    private static final int REASON_HASPRICEUPDATED_AFTER = 4;

    /**
     * These share the values 1 and 2 with REASON_NOPRICE_PRIOR and REASON_HASPRICEUPDATED_SAMEDAY,
     * so a bare int does not show which set it came from.
     */
    private static final int NO_PRICE_TOINSERT = 1;

    private static final int HAS_NEWPRICE = 2;

    /**
     * Gives an eight-digit year-month-day stamp, an underscore, the hour, a literal 'h' and the
     * minutes, with no separators that are awkward in file names.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

    /**
     * Month/day/year with hours and minutes; sdf3 is the same pattern without the time.
     */
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");

    private ScheduledProcessLogFile logProcessing = null;

    ProxyCallbackProgressListener proxyPL;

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

    String fromPriceIndexCode;

    String toPriceIndexCode;

    // for GPL
    String priceIndexCode;
    // for PLC
    String newPriceIndexCode;

    boolean allPriceList;

    String fromPriceCode;

    String toPriceCode;

    boolean allMarketSegments;

    String fromMarketSegmentCode;

    String toMarketSegmentCode;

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

    long fromChanges;

    long toChanges;

    long fromFrequency;

    long toFrequency;

    String fromRepairTypeCode;

    String toRepairTypeCode;

    String fromSpecialChargeCode;

    String toSpecialChargeCode;

    String fromWearerFunctionCode;

    String toWearerFunctionCode;

    /* options for all types of lists */

    boolean updateFixedRepairPrice;

    boolean updatePerMinutePrice;

    boolean applyPercentage;

    double percentage;

    boolean applyFixedAmount;

    double fixedAmount;

    boolean applyCurrency;

    long currencyID;

    long chainID;

    Date startDate;

    Date newLockDate;

    Date undoPriceUpdateDate;

    Date undoPriceUpdateDateMinusOne;

    boolean skipProduct;

    boolean excludeAniversary;

    boolean includeInactive;

    boolean canCommit;

    /**
     * Counters start at zero for each instance, so totals cover only the run of this object.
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

    String logFileName = "";

    String msg = null;

    String msgProductTitle = null;

    String msgPriceTypeCode = null;

    Session session;

    IPDCurrency pdCurrency;

    IPricesPDHelper pdPrices;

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

    IPDContractsPerCustomer pdPDContractsPerCustomer;

    IPDDefaultWearerPrice pdDefaultWearerPrice;

    IPDGeneralPriceList pdGeneralPriceList;

    IPDPriceListPerCustomer pdPriceListPerCustomer;

    Currency currency = null;

    /**
     * Stays 0 until currency is set, so anything rounded with it before then has no decimal
     * places.
     */
    int currencyDecimals = 0;

    Language language;

    /**
     * Raw lists that start empty.
     */
    ArrayList gplList = new ArrayList();

    ArrayList customerList = new ArrayList();

    private boolean hasEasyCare;

    /**
     * Builds the helper and reads the plant's settings for the session's current business unit.
     * Neither setting lookup can make construction fail.
     */
    public PriceUpdates(Session session) {
        this.session = session;

        this.pdPrices = new PricesPDHelper();
        // Check setting "SETPRICEPERCHANGE"
        try {
            // Any failure reading the setting is swallowed, so setPricePerChange keeps its initial
            // false.
            setPricePerChange = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
        } catch (Exception ex) {
        }

        language = session.getCurrentLanguage();

        String languageCode = this.session.getCurrentLanguage().getCode();
        Locale defaultLocale = java.util.Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        // The bundle locale mixes the session's language code, lowercased, with the country of the
        // JVM default locale, not a country from the session.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));

        try {
            // A failed module lookup is treated as the module being absent, so EASYCARE handling
            // stays off.
            this.hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            this.hasEasyCare = false;
        }
    }

}
