/*
 * Persistent record of one garment repair. It holds what was repaired (unique item, primary ID,
 * product), for whom (customer, distribution point, wearer employment), where (business unit and
 * invoiced business unit), the repair type, and the pricing and invoice link. It is a pure data
 * holder and computes no value from another, so amount, quantity or the year/week/day fields stay
 * consistent only if callers set them so.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;

public class RepairHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Product product;
	/**
	 * Separate from businessUnit below; the two may differ, and neither is filled from the other.
	 */
	private BusinessUnit invoicedBusinessUnit;
	private Currency currency;
	private RepairType repairType;
	private BusinessUnit businessUnit;
	/**
	 * Year, week and day are stored as their own ints and are not derived from this timestamp.
	 */
	private Timestamp repairDate;
	/**
	 * Primitive fields default to 0 (booleans to false) on a new object, so an unset value reads
	 * as 0 rather than null.
	 */
	private int minutes;
	private int year;
	private int week;
	private int day;
	private boolean pool;
	/**
	 * A raw ID rather than a linked object; it reads 0 until set.
	 */
	private long invoiceHeaderID;
	/**
	 * unitPrice, pricePerMinute and amount are independent doubles. The class does no arithmetic
	 * with minutes or quantity, so whoever fills these fields decides how amount relates to them.
	 */
	private double unitPrice;
	private double pricePerMinute;
	/**
	 * Plain int code with no range check here.
	 */
	private int status;
	private WearerEmployment wearerEmployment;
	/**
	 * Both the item object and the primaryID string are kept. setUniqueItem does not update
	 * primaryID, so the two must be set together to match.
	 */
	private UniqueItem uniqueItem;
	private String primaryID;
	private double amount;
	/**
	 * Code and description are held as plain strings on the record; nothing here fetches them.
	 */
	private String costCenterCode;
	private String costCenterDesc;
	/**
	 * quantity and originalQuantity are independent; changing one leaves the other as it was.
	 */
	private int quantity;
	private boolean customerOwned;
	private DistributionPoint distributionPoint;
	private Supplier supplier;
	private int originalQuantity;

	public RepairHistory() {
	}

	public RepairHistory(long id) {
		super(id);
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

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getRepairDate() {
		return repairDate;
	}

	public void setRepairDate(Timestamp repairDate) {
		this.repairDate = repairDate;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isPool() {
		return pool;
	}

	public void setPool(boolean pool) {
		this.pool = pool;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public int getOriginalQuantity() {
		return originalQuantity;
	}

	public void setOriginalQuantity(int originalQuantity) {
		this.originalQuantity = originalQuantity;
	}
}
