/*
 * Mutable persistent row of delivery history for one product line. It records which product, size
 * and finishing method went to which distribution point, department and customer on a delivery
 * date, with the ordered, delivered, shortage and standard amounts and the prices that applied. It
 * also keeps the packing note line and parent product ids as plain longs, two business units, and
 * the year, week and day number beside the date. No method computes or checks anything, so any
 * relation between the amounts, or between the date and the week fields, is not enforced here.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class DeliveryHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Product, size, distribution point, department and customer are held as link types, while
	 * currency, finishing method and the two business units are held as full objects.
	 */
	private ProductLink productLink;
	private Currency currency;
	private Date deliveryDate;
	/**
	 * price, discount and internalPrice are stored as given; the class never combines them with
	 * the amounts, so any total or net price has to be worked out by the reader of the row.
	 */
	private double price;
	private double discount;
	private double internalPrice;
	/**
	 * A short code with no range check; a new instance starts at 0.
	 */
	private short packIndication;
	private double pieceWeight;
	/**
	 * Four independent counters: ordered 10 and delivered 8 does not set shortage to 2, which has
	 * to be stored with its own setter.
	 */
	private int amountOrdered;
	private int amountDelivered;
	private int amountShortage;
	private int amountStandard;
	/**
	 * Only the id is kept, so getting to the packing note line itself takes a separate lookup by
	 * this value.
	 */
	private long packingNoteLineID;
	private DistributionPointLink distributionPointLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private FinishingMethod finishingMethod;
	private int dayNumber;
	/**
	 * parentPackProductID and parentProductID are bare ids that hold 0 while unset; nothing here
	 * says whether 0 means the row has no parent.
	 */
	private long parentPackProductID;
	private long parentProductID;
	/**
	 * Two independent BusinessUnit fields, each set on its own; nothing requires them to differ or
	 * to match.
	 */
	private BusinessUnit processBusinessUnit;
	private BusinessUnit invoiceBusinessUnit;
	private DepartmentLink departmentLink;
	private CustomerLink customerLink;
	/**
	 * week and year sit beside deliveryDate and dayNumber with no check that they agree, so for
	 * example deliveryDate may be set while week is still 0.
	 */
	private int week;
	private int year;

	public DeliveryHistory() {
	}

	public DeliveryHistory(long id) {
		super(id);
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getInternalPrice() {
		return internalPrice;
	}

	public void setInternalPrice(double internalPrice) {
		this.internalPrice = internalPrice;
	}

	public short getPackIndication() {
		return packIndication;
	}

	public void setPackIndication(short packIndication) {
		this.packIndication = packIndication;
	}

	public double getPieceWeight() {
		return pieceWeight;
	}

	public void setPieceWeight(double pieceWeight) {
		this.pieceWeight = pieceWeight;
	}

	public int getAmountOrdered() {
		return amountOrdered;
	}

	public void setAmountOrdered(int amountOrdered) {
		this.amountOrdered = amountOrdered;
	}

	public int getAmountDelivered() {
		return amountDelivered;
	}

	public void setAmountDelivered(int amountDelivered) {
		this.amountDelivered = amountDelivered;
	}

	public int getAmountShortage() {
		return amountShortage;
	}

	public void setAmountShortage(int amountShortage) {
		this.amountShortage = amountShortage;
	}

	public int getAmountStandard() {
		return amountStandard;
	}

	public void setAmountStandard(int amountStandard) {
		this.amountStandard = amountStandard;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public long getParentPackProductID() {
		return parentPackProductID;
	}

	public void setParentPackProductID(long parentPackProductID) {
		this.parentPackProductID = parentPackProductID;
	}

	public long getParentProductID() {
		return parentProductID;
	}

	public void setParentProductID(long parentProductID) {
		this.parentProductID = parentProductID;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
