/*
 * Persistent entry for one product, in one size and finishing method, as agreed with a customer,
 * carrying billing, soil counting, season, sales staff and labelling settings plus prices grouped
 * by price list type. Nearly every member is a plain field with a getter and setter and no checks,
 * so int codes such as billingMethod or inventoryBillingType accept any value. The only logic is
 * the price map: prices are stored and fetched per integer price list type, and a type that was
 * never set yields null rather than an empty list.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ProductListPerCustomer extends PersistentObject {
	private int priceUsage;
	/**
	 * Keyed by price list type, boxed through Integer.valueOf in both accessors so an int key and
	 * its boxed form match under equals. The map is created once and never replaced; only the
	 * lists stored under each type change.
	 */
	private java.util.HashMap<Integer, java.util.ArrayList> allPrices = new java.util.HashMap<Integer, java.util.ArrayList>();

	private static final long serialVersionUID = 1L;

	/**
	 * Shared reference, so edits made to that scheme through any other holder are seen here too.
	 */
	private ResidualValueScheme residualValueScheme;
	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private int billingMethod;
	private boolean straightEvenExchange;
	/**
	 * An int, not a boolean like the neighbouring flags, so any value set is kept as it is.
	 */
	private int chargeWashesOnlyForCOG;
	private boolean chargeRentInactiveSeason;
	/**
	 * Typed only as PersistentObject, so any persistent subclass can be stored; callers that need
	 * a specific type must cast.
	 */
	private PersistentObject seasonType;
	private int customBundleSize;
	private String customDescription;
	private String customCode;
	private int soilCountMethod;
	/**
	 * 0.0 until set; no unit or range is enforced.
	 */
	private double soilWeight;
	/**
	 * customerRelated and customerID are stored apart from the customer reference and never synced
	 * with it, so getCustomerID can differ from getCustomer().getID() unless callers keep them
	 * equal.
	 */
	private boolean customerRelated;
	private long customerID;
	private int allowPreWash;
	/**
	 * Two separate Employee references; nothing ties them together, and either may be null.
	 */
	private Employee salesPerson;
	private Employee salesEmployee2;
	private boolean changesPerWeek;
	private int inventoryBillingType;
	private boolean codeUniquely;
	private EmblemTemplate emblemTemplate;
	private int srcChargeRent;
	private String location;
	private int minFrequency;

	public ProductListPerCustomer() {
	}

	public ProductListPerCustomer(long id) {
		super(id);
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public boolean isChargeRentInactiveSeason() {
		return chargeRentInactiveSeason;
	}

	public void setChargeRentInactiveSeason(boolean chargeRentInactiveSeason) {
		this.chargeRentInactiveSeason = chargeRentInactiveSeason;
	}

	public PersistentObject getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(PersistentObject seasonType) {
		this.seasonType = seasonType;
	}

	public int getCustomBundleSize() {
		return customBundleSize;
	}

	public void setCustomBundleSize(int customBundleSize) {
		this.customBundleSize = customBundleSize;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public int getAllowPreWash() {
		return allowPreWash;
	}

	public void setAllowPreWash(int allowPreWash) {
		this.allowPreWash = allowPreWash;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getMinFrequency() {
		return minFrequency;
	}

	public void setMinFrequency(int minFrequency) {
		this.minFrequency = minFrequency;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	/**
	 * Returns the very list stored for priceListType, so changes made to it show up on later
	 * calls; HashMap.get gives null when the type was never set or was set to null. Example: after
	 * setAllPrices(1, list), getAllPrices(1) returns list and getAllPrices(2) returns null.
	 */
	public java.util.ArrayList getAllPrices(int priceListType) {
		return allPrices.get(Integer.valueOf(priceListType));
	}

	/**
	 * Replaces any list already stored under priceListType; the list is kept by reference, not
	 * copied, and a null list is stored as a null value.
	 */
	public void setAllPrices(int priceListType, java.util.ArrayList prices) {
		allPrices.put(Integer.valueOf(priceListType), prices);
	}
}
