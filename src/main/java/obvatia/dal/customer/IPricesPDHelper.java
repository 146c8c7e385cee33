/*
 * Declares the operations a price helper must offer. They cover point-in-time and date-range
 * lookups of prices and discounts for products, product lists, customers, rent, wash, repair,
 * emblem, weight, wearer, insurance, special charge and other categories, plus save, list and
 * delete calls for customer prices and discounts and filtered selections for bulk price updates.
 * Every operation except setWashCOGPriceSeparate takes the caller's Transaction as its first
 * argument and declares ServerArchipelException. Many lookups come as overload families that add
 * one boolean at a time (isGPL, checkExpired, isFuture, depositCost, alsoInactive), or swap a
 * single java.sql.Date for a from/to range and return an ArrayList. Collections are raw ArrayList
 * and Hashtable, so element types are not declared here and callers cast.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every member is implicitly public and abstract, including isWashCOGPriceDefined and
 * getAllChangingDaysForPriceLists, which omit the modifier. Adding an abstract method here
 * therefore obliges every implementing class to provide it.
 */
public interface IPricesPDHelper
{
    /**
     * NO_PRICE_FOUND and PRICE_FOUND are two distinct int codes, 1 and 2, and no signature here
     * names them. As interface constants they are compile-time constants inlined into the classes
     * that read them, so a changed value reaches only classes recompiled afterwards.
     */
    public static final int NO_PRICE_FOUND = 1;
    /**
     * Its value 2 differs from NO_PRICE_FOUND's 1, so an int can be compared against either with
     * ==, and zero matches neither.
     */
    public static final int PRICE_FOUND = 2;

    /**
     * The int priceListType precedes the date, and isGPL sits last. Because priceListType and the
     * priceType of the lookups below are both plain ints, passing one in place of the other still
     * compiles.
     */
    public ArrayList getAllActivePriceLists(Transaction transaction, Customer customer,
                                            int priceListType, Date priceDate,
                                            boolean isGPL) throws ServerArchipelException;

    /**
     * Simplest point-in-time lookup, taking a type code, the product or product list, and the date
     * the price must apply on. productOrProductList is typed as PersistentObject, so any
     * persistent object type-checks here whether or not it suits the price type.
     */
    public GenericPrice findPrice(Transaction transaction, int priceType,
                                  PersistentObject productOrProductList,
                                  Date priceDate) throws ServerArchipelException;

    /**
     * Adds an int volume to the plain findPrice arguments. Being a primitive, volume can never be
     * absent, so a caller without one must still pass some number.
     */
    public GenericPrice findPriceWithVolume(Transaction transaction,
                                            int priceType,
                                            PersistentObject productOrProductList,
                                            Date priceDate,
                                            int volume) throws
            ServerArchipelException;

    /**
     * Same arguments as the four-argument findPrice plus a trailing isGPL. A call with the extra
     * boolean selects this overload, and one without it selects the shorter one.
     */
    public GenericPrice findPrice(Transaction transaction, int priceType,
                                  PersistentObject productOrProductList,
                                  Date priceDate,
                                  boolean isGPL) throws ServerArchipelException;

    /**
     * Takes a caller-supplied prices list ahead of the product. This overload and the
     * ArrayList-returning findPrice differ only in whether one Date or two follow
     * productOrProductList, so adding a second Date switches the result from GenericPrice to
     * ArrayList.
     */
    public GenericPrice findPrice(Transaction transaction, int priceType,
                                  ArrayList prices,
                                  PersistentObject productOrProductList,
                                  Date priceDate) throws ServerArchipelException;

    /**
     * Extends the prices-list lookup with checkDiscount. findAllPrices has the same leading
     * arguments and differs only by a second Date before that flag.
     */
    public GenericPrice findPrice(Transaction transaction, int priceType,
                                  ArrayList prices,
                                  PersistentObject productOrProductList,
                                  Date priceDate, boolean checkDiscount) throws
            ServerArchipelException;

    /**
     * Range form of the checkDiscount lookup, returning a raw ArrayList rather than one
     * GenericPrice. priceDateFrom and priceDateTo share a type, so passing them in reverse order
     * still compiles.
     */
    public ArrayList findAllPrices(Transaction transaction, int priceType,
                                     ArrayList prices,
                                     PersistentObject productOrProductList,
                                     Date priceDateFrom,
                                     Date priceDateTo,
                                     boolean checkDiscount) throws
            ServerArchipelException;

    /**
     * Carries two java.sql.Date values in different positions, priceDate and currentPriceDate,
     * with checkDiscount between them. Swapping the two dates compiles without complaint.
     */
    public GenericPrice findFuturePrice(Transaction transaction, int priceType,
                                  ArrayList prices,
                                  PersistentObject productOrProductList,
                                  Date priceDate, boolean checkDiscount,
                                  Date currentPriceDate) throws
            ServerArchipelException;

    /**
     * The ArrayList-returning findPrice has the same leading arguments as the prices-list lookup,
     * then fromDate and toDate. Unlike findAllPrices, it has no checkDiscount flag.
     */
    public ArrayList findPrice(Transaction transaction, int priceType,
                               ArrayList prices,
                               PersistentObject productOrProductList,
                               Date fromDate, Date toDate) throws
            ServerArchipelException;

    /**
     * Repair prices are keyed by RepairType and Customer rather than by a PersistentObject, with a
     * prices list passed in. findCustomerRepairPrice is the variant without that list but with an
     * isLocalizeDate flag.
     */
    public GenericRepairPrice findRepairPrice(Transaction transaction,
                                              ArrayList prices,
                                              RepairType repairType,
                                              Customer customer,
                                              Date priceDate) throws ServerArchipelException;

    /**
     * Discount counterpart of the four-argument findPrice: an int discountType takes the place of
     * priceType, and a GenericDiscount comes back.
     */
    public GenericDiscount findDiscount(Transaction transaction,
                                        int discountType,
                                        PersistentObject productOrProductList,
                                        Date priceDate) throws
            ServerArchipelException;

    /**
     * Adds a caller-supplied discounts list before the product, mirroring the prices-list
     * findPrice overload.
     */
    public GenericDiscount findDiscount(Transaction transaction,
                                        int discountType, ArrayList discounts,
                                        PersistentObject productOrProductList,
                                        Date priceDate) throws
            ServerArchipelException;

    /**
     * Adds a trailing isGPL to the list-based discount lookup. The three findDiscount overloads
     * differ only in argument count and the types at the added positions.
     */
    public GenericDiscount findDiscount(Transaction transaction,
                                        int discountType, ArrayList discounts,
                                        PersistentObject productOrProductList,
                                        Date priceDate,
                                        boolean isGPL) throws
            ServerArchipelException;

    /**
     * Rent lookup keyed by int priceType and volume, then four long codes in the order rentType,
     * businessType, locType, category. The four longs are adjacent and share a type, so any
     * permutation compiles. Every changes-per-week and CW method repeats this exact order.
     */
    public GenericRentPrice findChangesPerWeekPrice(Transaction transaction,
                                                    int priceType, int volume,
                                                    long rentType,
                                                    long businessType,
                                                    long locType,
                                                    long category,
                                                    Date priceDate) throws ServerArchipelException;
    
    /**
     * Same key plus a trailing isGPL. The later single-date overloads append depositCost and then
     * alsoInactive, so each step of the family is this signature with one more boolean.
     */
    public GenericRentPrice findChangesPerWeekPrice(Transaction transaction,
        int priceType, int volume,
        long rentType,
        long businessType,
        long locType,
        long category,
        Date priceDate, boolean isGPL) throws ServerArchipelException;

    /**
     * Unlike findFuturePrice, the prices list here comes after priceDate, and currentPriceDate is
     * last. The two future lookups therefore do not share an argument order.
     */
    public GenericRentPrice findChangesPerWeekFuturePrice(Transaction
            transaction,
            int priceType,
            int volume,
            long rentType,
            long businessType,
            long locType,
            long category,
            Date priceDate,
            ArrayList prices,
            Date currentPriceDate) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList for a ProductListPerCustomer at one date, using a caller-supplied
     * prices list. The next three overloads drop that list and add isGPL and then checkExpired.
     */
    public ArrayList findChangesPerWeekPrices(Transaction transaction,
                                              ArrayList prices,
                                              ProductListPerCustomer
                                              customerProductList,
                                              Date priceDate) throws
            ServerArchipelException;

    /**
     * Same lookup without a caller-supplied prices list.
     */
    public ArrayList findChangesPerWeekPrices(Transaction transaction,
                                              ProductListPerCustomer
                                              customerProductList,
                                              Date priceDate) throws
            ServerArchipelException;

    public ArrayList findChangesPerWeekPrices(Transaction transaction,
                                              ProductListPerCustomer
                                              customerProductList,
                                              Date priceDate,
                                              boolean isGPL) throws
            ServerArchipelException;

    /**
     * Adds checkExpired after isGPL. Both are booleans, so swapping them compiles.
     */
    public ArrayList findChangesPerWeekPrices(Transaction transaction,
                                              ProductListPerCustomer
                                              customerProductList,
                                              Date priceDate,
                                              boolean isGPL,
                                              boolean checkExpired) throws
            ServerArchipelException;

    /**
     * Takes no date argument, so no point in time is passed to restrict the result.
     */
    public ArrayList getAllCustomerChangesPerWeekPrices(Transaction transaction,
            ProductListPerCustomer pl) throws ServerArchipelException;
    
    /**
     * Returns a primitive double rather than a GenericPrice, so it cannot report absence with null
     * as the object-returning lookups can. Customer and product are passed as bare long ids.
     */
    public double findCustomerProductPrice(Transaction transaction, long customerId,
            long productId, Date priceDate) throws ServerArchipelException;
    
    /**
     * Range form of findChangesPerWeekPrice, keeping the same key order, with priceDateFrom and
     * priceDateTo replacing priceDate and a raw ArrayList returned.
     */
    public ArrayList findChangesPerWeekPrice(Transaction transaction, int priceType, int volume,
                                                                    long rentType, long businessType, long locType,
                                                                    long category, Date priceDateFrom,
                                                                    Date priceDateTo)
                                                throws ServerArchipelException;

    /**
     * In the ninth position this overload takes a Date (priceDateTo), while the single-date isGPL
     * overload takes a boolean there. That type alone picks a list result over a single
     * GenericRentPrice.
     */
    public ArrayList findChangesPerWeekPrice(Transaction transaction, int priceType, int volume,
                                                                    long rentType, long businessType, long locType, long category,
                                                                    Date priceDateFrom, Date priceDateTo, boolean isGPL)
                                                throws ServerArchipelException;
    
    /**
     * Appends depositCost after isGPL. The two trailing booleans are accepted in either order.
     */
    public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType,
                                                    int volume, long rentType, long businessType,
                                                    long locType, long category, Date priceDate,
                                                    boolean isGPL, boolean depositCost)
                                                    throws ServerArchipelException;
    
    /**
     * Appends alsoInactive, leaving three consecutive booleans after priceDate in the order isGPL,
     * depositCost, alsoInactive, which calls must follow.
     */
    public GenericRentPrice findChangesPerWeekPrice(Transaction transaction, int priceType,
            int volume, long rentType, long businessType,
            long locType, long category, Date priceDate,
            boolean isGPL, boolean depositCost, boolean alsoInactive)
            throws ServerArchipelException;

    /**
     * Wash counterpart of findChangesPerWeekPrices with a caller-supplied prices list, returning a
     * raw ArrayList.
     */
    public ArrayList findWashPrices(Transaction transaction, ArrayList prices,
                                    ProductListPerCustomer customerProductList,
                                    Date priceDate) throws
            ServerArchipelException;

    public ArrayList findWashPrices(Transaction transaction,
                                    ProductListPerCustomer customerProductList,
                                    Date priceDate) throws
            ServerArchipelException;

    /**
     * Returns a raw Hashtable whose key and value types are not declared. Hashtable rejects null
     * keys and values, so no null priority can be stored in it.
     */
    public Hashtable getSpecificPriceListPriorities(Transaction transaction,
            long customerId,
            Date priceDate) throws ServerArchipelException;

    /**
     * Discount-list counterpart of getSpecificPriceListPriorities, with the same Hashtable null
     * restriction.
     */
    public Hashtable getSpecificDiscountListPriorities(Transaction transaction,
                                                       long customerId,
                                                       Date priceDate) throws
            ServerArchipelException;

    /**
     * Writes the customerPrices list for one priceType and product or product list.
     * getAllCustomerPrices reads by the same two keys, and deleteCustomerPrice removes a single
     * GenericPrice rather than a list.
     */
    public void saveAllCustomerPrices(Transaction transaction, int
                                      priceType, PersistentObject
                                      productOrProductList,
                                      ArrayList customerPrices) throws
            ServerArchipelException;

    /**
     * Takes no date, only the priceType and product used by saveAllCustomerPrices.
     */
    public ArrayList getAllCustomerPrices(Transaction transaction, int
                                          priceType, PersistentObject
                                          productOrProductList) throws
            ServerArchipelException;

    /**
     * Discount counterpart of saveAllCustomerPrices, keyed by discountType and the product or
     * product list.
     */
    public void saveAllCustomerDiscounts(Transaction transaction, int
                                         discountType, PersistentObject
                                         productOrProductList,
                                         ArrayList customerDiscounts) throws
            ServerArchipelException;

    public ArrayList getAllCustomerDiscounts(Transaction transaction, int
                                             discountType, PersistentObject
                                             productOrProductList) throws
            ServerArchipelException;

    /**
     * Identifies what to remove by a GenericPrice object together with priceType, not by the
     * product it belongs to.
     */
    public void deleteCustomerPrice(Transaction transaction, int
                                    priceType,
                                    GenericPrice productOrProductListPrice) throws
            ServerArchipelException;

    /**
     * Identifies what to remove by a GenericDiscount object together with discountType.
     */
    public void deleteCustomerDiscount(Transaction transaction, int
                                       discountType,
                                       GenericDiscount
                                       productOrProductListDiscount) throws
            ServerArchipelException;

    /**
     * Returns one int priority for a given priceType. getSpecificPriceListPriorities takes the
     * same customer and date but no priceType, and returns a Hashtable instead.
     */
    public int getSpecificPriceListPriority(Transaction transaction, long
                                            customerId,
                                            int priceType,
                                            Date priceDate) throws
            ServerArchipelException;

    /**
     * Same lookup with an extra customerName String alongside customerId.
     */
    public int getSpecificPriceListPriority(Transaction transaction, long
                                            customerId,
                                            int priceType,
                                            Date priceDate,
                                            String customerName) throws
            ServerArchipelException;

    /**
     * Accepts any PersistentObject and returns nothing, so it reports only through side effects or
     * a ServerArchipelException.
     */
    public void priceUpdateAtAnniversaryDate(Transaction transaction,
                                              PersistentObject pObject) throws
            ServerArchipelException;

    /**
     * Returns a plain PersistentObject rather than a typed price or discount, so callers must
     * check and cast the result. The int volume comes last, after three booleans: isGPL, isFuture,
     * checkExpired.
     */
    public PersistentObject findCustomerWashPriceDiscount(Transaction transaction,
            ProductListPerCustomer productListPerCustomer,
            Date priceDate,
            boolean isGPL,
            boolean isFuture, boolean checkExpired, int volume) throws
                                                                               ServerArchipelException;

    /**
     * Rent counterpart of the wash price-discount lookup, without volume. The overload with an
     * extra toDate returns an ArrayList instead.
     */
    public PersistentObject findCustomerRentPriceDiscount(Transaction
            transaction,
                                                          ProductListPerCustomer
                                                          productListPerCustomer,
                                                          Date priceDate,
                                                          boolean isGPL,
                                                          boolean isFuture,
                                                          boolean checkExpired) throws
            ServerArchipelException;

    /**
     * Customer-level form of findChangesPerWeekPrice with the same key order, followed by isGPL,
     * isFuture and checkExpired. Later overloads append depositCost and alsoInactive.
     */
    public GenericRentPrice findCustomerCWPrice(Transaction transaction,
                                                int priceType,
                                                int volume,
                                                long rentType,
                                                long businessType,
                                                long locType,
                                                long category,
                                                Date priceDate,
                                                boolean isGPL,
                                                boolean isFuture,
                                                boolean checkExpired) throws ServerArchipelException;

    /**
     * Wash prices are keyed by productId, businessType, locType and size as adjacent longs, with
     * finMethod last after priceDate.
     */
    public GenericWashPrice findWashPrice(Transaction transaction,
                                          int priceType,
                                          long productId,
                                          long businessType,
                                          long locType,
                                          long size,
                                          Date priceDate,
                                          long finMethod) throws ServerArchipelException;

    /**
     * Inserts isFinishMethod before finMethod. finMethod is a primitive long and always carries
     * some number, so this overload supplies a separate flag beside it.
     */
    public GenericWashPrice findWashPrice(Transaction transaction,
                                          int priceType,
                                          long productId,
                                          long businessType,
                                          long locType,
                                          long size,
                                          Date priceDate,
                                          boolean isFinishMethod,
                                          long finMethod) throws ServerArchipelException;

    /**
     * Takes isFuture, isLocaleDate and checkExpired as three adjacent booleans after the date, so
     * their order must be kept.
     */
    public GenericPrice findCustomerReplacementSalesPrice(Transaction
            transaction, ProductListPerCustomer productList, Date date,
            boolean isFuture,
            boolean isLocaleDate,
            boolean checkExpired) throws ServerArchipelException;

    /**
     * Single-customer repair lookup without a caller-supplied prices list, with an isLocalizeDate
     * flag after the date.
     */
    public GenericRepairPrice findCustomerRepairPrice(Transaction transaction,
            RepairType repType, Customer customer, Date priceDate, boolean isLocalizeDate) throws ServerArchipelException;
    
    /**
     * Keyed by an EmblemTemplateLine and returns an untyped PersistentObject, so callers cast.
     */
    public PersistentObject findCustomerEmblemPrice(Transaction transaction,
            EmblemTemplateLine emblemTemplLine, Date priceDate, boolean isLocalizedDate) throws ServerArchipelException;
    
    /**
     * The general form takes an extra PersistentObject pObject ahead of the
     * WeighingCategoryPerCustomer, which the customer form lacks. Both return a PersistentObject.
     */
    public PersistentObject findGeneralWeightPriceDiscount(Transaction transaction,
                                                                PersistentObject pObject,
                                                                WeighingCategoryPerCustomer weightPriceDiscount,
                                                                Date priceDate,
                                                                boolean isFuture,
                                                                boolean checkExpired) throws ServerArchipelException;
    
    public PersistentObject findCustomerWeightPriceDiscount(Transaction transaction,
                                                    WeighingCategoryPerCustomer weightPriceDiscount,
                                                    Date priceDate,
                                                    boolean isFuture,
                                                    boolean checkExpired) throws
        ServerArchipelException;
    
    /**
     * Keyed by a WearerEmployment and a WearerInventory together, and returns an untyped
     * PersistentObject.
     */
    public PersistentObject findWearerPrice(Transaction transaction,
                                                     WearerEmployment wearerEmployment,
                                                     WearerInventory wearerInventory,
                                                     Date priceDate,
                                                     boolean isLocalizedDate) throws ServerArchipelException;
    
    /**
     * Most filter values here are passed as Strings, so the compiler cannot catch a value landing
     * in the wrong position. startDate and undoPriceUpdateDate are the only java.sql.Date
     * parameters.
     */
    public ArrayList getProductsForPriceUpdateGPL(Transaction transaction, int priceType,
                                       int listType, boolean allPriceIndexCodes, String fromPriceIndexCode,
                                       String toPriceIndexCode, boolean allPriceList,
                                       String fromPriceCode, String toPriceCode,
                                       boolean allProductGroups, boolean allProducts,
                                       boolean allSizes, boolean allFinishingMethods,
                                       boolean allWeighingCategories,boolean allRepairTypes,
                                       boolean allChanges,boolean allSpecialCharges,
                                       String fromProductGroupCode,String toProductGroupCode,String fromProductCode,
                                       String toProductCode,String fromSizeCode,
                                       String toSizeCode,String fromFinishingMethodCode,String toFinishingMethodCode,
                                       String fromWeighingCategoryCode,String toWeighingCategoryCode,
                                       long fromChanges, long toChanges, long fromFrequency,
                                       long toFrequency,String fromRepairTypeCode,String toRepairTypeCode,
                                       String fromSpecialChargeCode, String toSpecialChargeCode,
                                       boolean applyCurrency, long currencyID, long chainID, Date startDate, Date undoPriceUpdateDate) throws ServerArchipelException;
    
    /**
     * volume and finMethod are primitive longs that cannot be null, so isVolumeNull and
     * isFinMethod travel with them as separate flags. lastChangedDate is the only Date argument.
     */
    public int getLastPriceForUpdateGPL(Transaction transaction, long locationType,
                                        long category, long businessType,
                                        long volume, boolean isVolumeNull,
                                        GenericPrice price, int priceType, int fromInt,
                                        boolean isFinMethod, long finMethod,Date lastChangedDate) throws ServerArchipelException;
    
    /**
     * Eighteen positional parameters. allMarketSegments, allChains and allCustomers each precede
     * the from/to pair of the same subject: Strings for segment and chain codes, min/max longs for
     * customer numbers. allPriceIndexCodes is followed by a single priceIndexCode rather than a
     * range. Adjacent Strings and booleans make misordered calls compile.
     */
    public ArrayList getCustomersForPriceUpdate(Transaction transaction, long businessUnitID, 
            boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, boolean allChains, String fromChainCode,
            String toChainCode, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, boolean applyCurrency,
            long currencyID,  Date startDate, boolean moreListTypes, boolean allPriceIndexCodes, String priceIndexCode, int priceType ) throws ServerArchipelException;
    
    /**
     * Per-customer counterpart of getProductsForPriceUpdateGPL. It takes a customerId, adds
     * wearer-function filters and includeInactive, and has no price index, price code, currency or
     * chain filters.
     */
    public ArrayList getProductsForPriceUpdatePLPC(Transaction transaction, long customerId,
                                                         int priceType,int listType,
                                                         boolean allProductGroups,boolean allProducts,
                                                         boolean allSizes,boolean allFinishingMethods,
                                                         boolean allWeighingCategories,boolean allRepairTypes,
                                                         boolean allSpecialCharges,boolean allWearerFunction,
                                                         String fromProductGroupCode,String toProductGroupCode,String fromProductCode,
                                                         String toProductCode,String fromSizeCode,
                                                         String toSizeCode,String fromFinishingMethodCode,
                                                         String toFinishingMethodCode,
                                                         String fromWeighingCategoryCode,String toWeighingCategoryCode,
                                                         long fromChanges, long toChanges,
                                                         long fromFrequency,long toFrequency,
                                                         String fromRepairTypeCode,String toRepairTypeCode,
                                                         String fromSpecialChargeCode,String toSpecialChargeCode,
                                                         String fromWearerFunctionCode,String toWearerFunctionCode,
                                                         Date startDate, boolean includeInactive,
                                                         Date undoPriceUpdateDate) throws ServerArchipelException;
    
    /**
     * Returns a count as an int for one ProductListPerCustomer, with getAllRelatedProducts as its
     * only option.
     */
    public int getNoOfPricesOutsidePLPCLifespan( Transaction transaction, ProductListPerCustomer customerPL, boolean getAllRelatedProducts ) throws ServerArchipelException;
    
    /**
     * Takes a Transaction, while its companion setter below takes none.
     */
    boolean isWashCOGPriceDefined( Transaction transaction ) throws ServerArchipelException;
    
    /**
     * The only method here with neither a Transaction nor a throws clause, so the setting it makes
     * is tied to the helper instance rather than to any Transaction argument.
     */
    public void setWashCOGPriceSeparate( boolean newVal );
    
    /**
     * First step of a drill-down: products, then sizes for a productId, then finishing methods for
     * a productId and sizeId. Each later call needs ids from the earlier result.
     */
    public ArrayList getAllProductsWithCOGPrice( Transaction tr ) throws ServerArchipelException;
    public ArrayList getAllSizesWithCOGPrice( Transaction tr, long productId ) throws ServerArchipelException;
    /**
     * Needs both the productId and a sizeId, so it follows getAllSizesWithCOGPrice in the
     * drill-down.
     */
    public ArrayList getAllFinMethodsWithCOGPrice( Transaction tr, long productId, long sizeId ) throws ServerArchipelException;

	/**
	 * Range query for one Customer bounded by dateFrom and dateTo, with isGPL last.
	 */
	ArrayList getAllChangingDaysForPriceLists(Transaction tr, Customer customer, Date dateFrom, Date dateTo, boolean isGPL) throws ServerArchipelException;

	/**
	 * Four adjacent booleans (isGPL, isLocaleDate, isFuture, checkExpired) sit between priceType
	 * and createDate, and three java.sql.Date values appear. createDate is distinct from the
	 * from/to range, and positional mistakes among any of these compile.
	 */
	public ArrayList findInvFreqRelatedPrice(Transaction transaction, ArrayList prices,
			ProductListPerCustomer customerProductList, Date priceDateFrom, Date priceDateTo, int priceType, boolean isGPL, boolean isLocaleDate, boolean isFuture,
			boolean checkExpired, Date createDate) throws ServerArchipelException;

	/**
	 * Takes no date, unlike findCustomerImageCarePrice, which adds priceDate and two validity
	 * flags.
	 */
	public ArrayList getAllCustomerImageCarePrices(Transaction transaction,
			ProductListPerCustomer imageCarePortfolio) throws ServerArchipelException;
	
	/**
	 * checkValidFrom and checkValidTill are separate booleans, so callers pass each bound's flag
	 * independently.
	 */
	public GenericPrice findCustomerImageCarePrice(Transaction transaction, ProductListPerCustomer imageCarePortfolio, 
			Date priceDate, boolean checkValidFrom, boolean checkValidTill) 
			throws ServerArchipelException;
	
	/**
	 * Insurance prices are keyed by four adjacent longs (insuranceType, businessType, locType,
	 * size) in this order, with invFreq trailing after the date.
	 */
	public GenericPrice findInsurancePrice(Transaction transaction, 
			long insuranceType, long businessType, long locType, long size, 
			Date priceDate, boolean invFreq)
    		throws ServerArchipelException;

	/**
	 * Base of a three-overload family. One overload adds the booleans ft and ch, and another takes
	 * a second date and returns a list.
	 */
	public GenericPrice findCustomerPrice(Transaction transaction, 
			int customerPriceType, PersistentObject productOrProductList,
            Date productionDate) throws ServerArchipelException;
	
	public GenericPrice findCustomerPrice(Transaction transaction, 
			int customerPriceType, PersistentObject productOrProductList,
            Date productionDate, boolean ft, boolean ch) throws ServerArchipelException;
	
	/**
	 * The boolean ch sits between productionDateS and productionDateE, and the result is an
	 * ArrayList rather than one GenericPrice.
	 */
	public ArrayList findCustomerPrice(Transaction transaction, 
			int customerPriceType, PersistentObject productOrProductList,
            Date productionDateS, boolean ch, Date productionDateE) throws ServerArchipelException;
	
	/**
	 * The int here is named discountValue but occupies the place where findDiscount takes
	 * discountType.
	 */
	public GenericDiscount findCustomerDiscount(Transaction transaction, 
			int discountValue, PersistentObject productOrProductList,
            Date productionDate) throws ServerArchipelException;
	
	/**
	 * Identical to the single-result findCustomerRentPriceDiscount plus a trailing toDate,
	 * returning an ArrayList instead of a PersistentObject.
	 */
	public ArrayList findCustomerRentPriceDiscount(Transaction
            transaction,
            ProductListPerCustomer
            productListPerCustomer,
            Date priceDate,
            boolean isGPL,
            boolean isFuture,
            boolean checkExpired,
            Date toDate) throws
            ServerArchipelException;
	
	/**
	 * Its argument list is not the single-result form plus a date: isFuture and checkExpired are
	 * absent, and int volume comes before toDate.
	 */
	public ArrayList findCustomerWashPriceDiscount(Transaction transaction,
			ProductListPerCustomer productListPerCustomer,
			Date priceDate,
			boolean isGPL, int volume, Date toDate) throws
			ServerArchipelException;
	
	/**
	 * Returns a CustomerRentPrice, the only method here typed to that class.
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequency(Transaction transaction, ProductListPerCustomer pList, Date priceDate) throws ServerArchipelException; 
	
	/**
	 * Adds depositCost after checkExpired to the customer CW lookup.
	 */
	public GenericRentPrice findCustomerCWPrice(Transaction transaction,
			int priceType,
			int volume,
			long rentType,
			long businessType,
			long locType,
			long category,
			Date priceDate,
			boolean isGPL,
			boolean isFuture,
			boolean checkExpired,
			boolean depositCost) throws ServerArchipelException;
	
	/**
	 * Adds alsoInactive after depositCost, leaving five booleans in a row after priceDate.
	 */
	public GenericRentPrice findCustomerCWPrice(Transaction transaction,
			int priceType,
			int volume,
			long rentType,
			long businessType,
			long locType,
			long category,
			Date priceDate,
			boolean isGPL,
			boolean isFuture,
			boolean checkExpired,
			boolean depositCost,
			boolean alsoInactive) throws ServerArchipelException;
	
	/**
	 * Takes a start and end date yet returns a single GenericPrice, with locType passed separately
	 * from the ProductListPerCustomer.
	 */
	public GenericPrice findSalesPrice(Transaction transaction,
			long locType, ProductListPerCustomer productListPerCustomer,
            Date priceDateS, Date priceDateE) throws ServerArchipelException;

	/**
	 * Shares its first ten arguments with the single-result findCustomerCWPrice. An eleventh
	 * argument that is a Date (dateTo) rather than the boolean checkExpired selects this list
	 * form, which then takes numPrices, onlyActive and depositCost.
	 */
	public ArrayList findCustomerCWPrice(Transaction transaction,
			int priceType,
			int volume,
			long rentType,
			long businessType,
			long locType,
			long category,
			Date priceDate,
			boolean isGPL,
			boolean isFuture,
			Date dateTo, int numPrices, boolean onlyActive, boolean depositCost)
	throws ServerArchipelException;
	
	/**
	 * Takes only a start date, priceDateS, and returns a list, unlike findSalesPrice, which takes
	 * a start and end date and returns one price.
	 */
	public ArrayList findAllSalesPrices(Transaction transaction, ProductListPerCustomer pList,
			Date priceDateS) throws ServerArchipelException;

	/**
	 * Uses a caller-supplied prices list. findCustomerSpecialChargePrice drops the list and adds
	 * alsoInactive, while findGeneralSpecialChargePrice takes a GeneralPriceList in place of a
	 * Customer.
	 */
	public GenericSpecialChargePrice findSpecialChargePrice(Transaction transaction, 
			ArrayList prices, SpecialCharge specialCharge,
			Customer customer, Date priceDate) throws ServerArchipelException;

	public GenericSpecialChargePrice findCustomerSpecialChargePrice(Transaction transaction,
			SpecialCharge specialCharge, Customer customer, Date priceDate,
			boolean alsoInactive) throws ServerArchipelException;
	
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(Transaction transaction,
	        GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date priceDate) throws ServerArchipelException;
	
	public ArrayList getAllCustomerLoanPrices(Transaction tr, ProductListPerCustomer pList) throws ServerArchipelException;
	
	/**
	 * The parameter named rentType is a ResidentialRent object, not a long code like rentType in
	 * the changes-per-week methods.
	 */
	public GenericPrice findCustomerResidentialRentPrice(Transaction transaction, ResidentialRent rentType, Date priceDate ) 
	throws ServerArchipelException;

	/**
	 * category is an int here but a long in the rent lookups, so passing a long variable needs an
	 * explicit cast, which drops any bits above the int range.
	 */
	public ArrayList loadBothPricelists(Transaction transaction, long locType, int category, long size, Date endDate) throws ServerArchipelException;

	/**
	 * findCustomerReplacementSalesPrice is the single-result counterpart and takes isFuture,
	 * isLocaleDate and checkExpired instead of alsoInactive.
	 */
	public ArrayList getAllCustomerReplacementSalesPrice(Transaction transaction, ProductListPerCustomer pl,
			boolean alsoInactive) throws ServerArchipelException;

	/**
	 * isFuture and checkValidityDates are adjacent booleans. getAllCustomerEasyCarePrices is the
	 * dateless list form for the same ProductListPerCustomer.
	 */
	public GenericPrice findCustomerEasyCarePrice(Transaction transaction,
			ProductListPerCustomer productListPerCustomer, Date priceDate, boolean isFuture,
			boolean checkValidityDates) throws ServerArchipelException;

	public ArrayList getAllCustomerEasyCarePrices(Transaction transaction,
			ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;
}
