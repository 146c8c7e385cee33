/*
 * Holds one invoice header as a persistent object: its number and type codes, the customers,
 * cluster and business unit involved, addresses and route, the billing period, amounts, payment
 * terms, status flags and the list of invoice lines. Each field has plain get/set access, and no
 * method computes, checks or links one field from another, so callers keep related values
 * consistent themselves. References, dates and the lines list are stored and returned as the same
 * instances. Only the String overload of setContactPerson does more than assign: it builds a
 * name-only ContactPerson or clears the field.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceHeader extends PersistentObject {
	/**
	 * Fixed serialization version id; Java serialization compares it when reading a stored
	 * instance back, so it stays 1 unless the serialized form is meant to become incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Plain long, 0 until set; nothing in this class assigns numbers or checks that they are
	 * unique.
	 */
	private long invoiceNumber;
	/**
	 * Type codes are kept as raw ints with no range check; their meaning is decided by the code
	 * that sets and reads them.
	 */
	private int documentType;
	private int invoiceType;
	private Date invoiceDate;
	/**
	 * The four Customer references are independent: they may all point to the same customer or to
	 * different ones, and setting one never changes another.
	 */
	private Customer customer;
	private Customer debtor;
	private Customer payByCustomer;
	private Customer billToCustomer;
	private Cluster cluster;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Held as an id rather than an InvoiceHeader reference, so no parent header is loaded or
	 * checked here; it stays 0 until set.
	 */
	private long parentInvoiceHeaderID;
	/**
	 * Links to an InvoiceJobSchedule by id only, with the same 0 default when never set.
	 */
	private long invoiceJobScheduleID;
	/**
	 * Set independently of notLastFinalInvoice; this class does not tie the two flags together.
	 */
	private boolean finalInvoice;
	private Status status;
	/**
	 * Invoice address and delivery address are separate references; neither falls back to the
	 * other when null.
	 */
	private Address address;
	private Address deliveryAddress;
	/**
	 * Route number is stored beside routeControl and routeStop, not derived from them, so changing
	 * the route stop leaves it as it was.
	 */
	private int routeNumber;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private InvoiceFrequency invoiceFrequency;
	private Currency currency;
	private ContactPerson contactPerson;
	private InvoiceHeaderClient invoiceHeaderClient;
	/**
	 * The billing period is kept twice, as dates here and as year, week and month numbers below;
	 * each setter stores one value only, so a caller moving the period must set both forms, e.g.
	 * changing startDate alone leaves startWeek at the old week.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Stored as given, not computed from endDate.
	 */
	private Date nextPeriodStartDate;
	private int startYear;
	private int endYear;
	private int startWeek;
	private int endWeek;
	private int startMonth;
	private int endMonth;
	/**
	 * Amounts are doubles defaulting to 0.0, and none is derived from another or from the invoice
	 * lines: setting totalAmountExclVAT to 100.0 leaves payThisAmount, the adjustments and
	 * cashCollected unchanged.
	 */
	private double totalAmountExclVAT;
	private double payThisAmount;
	private double preBilledAmount;
	private double totalPlusAdjustment;
	private double totalMinusAdjustment;
	private double cashCollected;
	/**
	 * Payment terms are plain values; paymentTermsDueDate below is stored as set, not worked out
	 * from invoiceDate plus netPaymentDays.
	 */
	private double paymentDiscount;
	private int paymentDiscountDays;
	private int netPaymentDays;
	private int discountdays2;
	private Date paymentTermsDueDate;
	/**
	 * Real and original collection types are separate ints, so overwriting one keeps the other's
	 * value.
	 */
	private int realCollectionType;
	private int originalCollectionType;
	private ReasonCode adjustmentReason;
	/**
	 * String fields are null until set; no trimming or length check happens here.
	 */
	private String checkNumber;
	private String purchaseOrder;
	private String contractCode;
	private Date contractStartDate;
	private Date contractEndDate;
	private String invoiceComments;
	/**
	 * Raw int status code with no range check.
	 */
	private int emailStatus;
	private boolean exported;
	private boolean statementGenerated;
	private boolean alreadyPaid;
	private boolean notLastFinalInvoice;
	private String splitUpCode;
	private String splitUpDesc;
	/**
	 * Raw list of invoice lines; unlike the business-unit list in InvoiceJob it starts null, so
	 * callers must check for null before iterating, and the raw type lets any element type in.
	 */
	private ArrayList allInvoiceLines;

	public InvoiceHeader() {
	}

	/**
	 * Passes the id to the PersistentObject constructor; all other fields keep their Java
	 * defaults.
	 */
	public InvoiceHeader(long id) {
		super(id);
	}

	/**
	 * Also passes the cached flag to the inherited setCached right after the id is set.
	 */
	public InvoiceHeader(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	/**
	 * java.sql.Date is mutable and is kept by reference, so later changes to the caller's object
	 * show up in this header.
	 */
	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getDebtor() {
		return debtor;
	}

	public void setDebtor(Customer debtor) {
		this.debtor = debtor;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public Customer getBillToCustomer() {
		return billToCustomer;
	}

	public void setBillToCustomer(Customer billToCustomer) {
		this.billToCustomer = billToCustomer;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public long getParentInvoiceHeaderID() {
		return parentInvoiceHeaderID;
	}

	public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
		this.parentInvoiceHeaderID = parentInvoiceHeaderID;
	}

	public long getInvoiceJobScheduleID() {
		return invoiceJobScheduleID;
	}

	public void setInvoiceJobScheduleID(long invoiceJobScheduleID) {
		this.invoiceJobScheduleID = invoiceJobScheduleID;
	}

	public boolean isFinalInvoice() {
		return finalInvoice;
	}

	public void setFinalInvoice(boolean finalInvoice) {
		this.finalInvoice = finalInvoice;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	/** Sets a contact person that carries only its name, as customer billing info holds it. */
	public void setContactPerson(String contactPersonName) {
		// Null clears the field instead of creating an empty contact person; a literal null
		// argument needs a cast, since it matches both setContactPerson overloads.
		if (contactPersonName == null) {
			this.contactPerson = null;
		} else {
			// A new object is built on each call, so any earlier contact person is replaced, not
			// edited: its other fields are dropped from this header and an instance shared
			// elsewhere is left untouched.
			this.contactPerson = new ContactPerson();
			this.contactPerson.setName(contactPersonName);
		}
	}

	public InvoiceHeaderClient getInvoiceHeaderClient() {
		return invoiceHeaderClient;
	}

	public void setInvoiceHeaderClient(InvoiceHeaderClient invoiceHeaderClient) {
		this.invoiceHeaderClient = invoiceHeaderClient;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getNextPeriodStartDate() {
		return nextPeriodStartDate;
	}

	public void setNextPeriodStartDate(Date nextPeriodStartDate) {
		this.nextPeriodStartDate = nextPeriodStartDate;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public double getPreBilledAmount() {
		return preBilledAmount;
	}

	public void setPreBilledAmount(double preBilledAmount) {
		this.preBilledAmount = preBilledAmount;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}

	public void setTotalPlusAdjustment(double totalPlusAdjustment) {
		this.totalPlusAdjustment = totalPlusAdjustment;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public void setTotalMinusAdjustment(double totalMinusAdjustment) {
		this.totalMinusAdjustment = totalMinusAdjustment;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public int getPaymentDiscountDays() {
		return paymentDiscountDays;
	}

	public void setPaymentDiscountDays(int paymentDiscountDays) {
		this.paymentDiscountDays = paymentDiscountDays;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public int getDiscountdays2() {
		return discountdays2;
	}

	public void setDiscountdays2(int discountdays2) {
		this.discountdays2 = discountdays2;
	}

	public Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate;
	}

	public int getRealCollectionType() {
		return realCollectionType;
	}

	public void setRealCollectionType(int realCollectionType) {
		this.realCollectionType = realCollectionType;
	}

	public int getOriginalCollectionType() {
		return originalCollectionType;
	}

	public void setOriginalCollectionType(int originalCollectionType) {
		this.originalCollectionType = originalCollectionType;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public Date getContractStartDate() {
		return contractStartDate;
	}

	public void setContractStartDate(Date contractStartDate) {
		this.contractStartDate = contractStartDate;
	}

	public Date getContractEndDate() {
		return contractEndDate;
	}

	public void setContractEndDate(Date contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public String getInvoiceComments() {
		return invoiceComments;
	}

	public void setInvoiceComments(String invoiceComments) {
		this.invoiceComments = invoiceComments;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public boolean isStatementGenerated() {
		return statementGenerated;
	}

	public void setStatementGenerated(boolean statementGenerated) {
		this.statementGenerated = statementGenerated;
	}

	public boolean isAlreadyPaid() {
		return alreadyPaid;
	}

	public void setAlreadyPaid(boolean alreadyPaid) {
		this.alreadyPaid = alreadyPaid;
	}

	public boolean isNotLastFinalInvoice() {
		return notLastFinalInvoice;
	}

	public void setNotLastFinalInvoice(boolean notLastFinalInvoice) {
		this.notLastFinalInvoice = notLastFinalInvoice;
	}

	public String getSplitUpCode() {
		return splitUpCode;
	}

	public void setSplitUpCode(String splitUpCode) {
		this.splitUpCode = splitUpCode;
	}

	public String getSplitUpDesc() {
		return splitUpDesc;
	}

	public void setSplitUpDesc(String splitUpDesc) {
		this.splitUpDesc = splitUpDesc;
	}

	/**
	 * Returns the stored list itself, possibly null, so changes made through it change this
	 * header's lines.
	 */
	public ArrayList getAllInvoiceLines() {
		return allInvoiceLines;
	}

	/**
	 * Keeps the caller's list without copying; later changes by the caller show up here.
	 */
	public void setAllInvoiceLines(ArrayList allInvoiceLines) {
		this.allInvoiceLines = allInvoiceLines;
	}
}
