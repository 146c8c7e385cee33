/*
 * In-memory model of one accounts receivable transaction: an amount with a debit/credit marker,
 * its date, type and currency, and links to customers, business unit, invoice, route, batches and
 * a parent transaction. Five of the links are typed as PersistentObject so that either a full
 * entity or a list DTO can sit in the same field. Each of those links has a pair of typed getters,
 * and the getter that does not match the stored kind returns null. Detail lines collect in a list
 * shared by the add, get and set methods. BillingService reads amount, totalAppliedAmount,
 * debitCredit and the date to age open amounts.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;

public class ARTransaction extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Typed as PersistentObject so that a list query can store a DTOCustomer instead of a
	 * CustomerLink; read it only through getBillToCustomerLinK or getDTOBillToCustomerLinK, each
	 * of which returns null when the other kind, or nothing, is stored.
	 */
	private PersistentObject billToCustomerLink;
	private PersistentObject delToCustomerLink;
	private PersistentObject businessUnit;
	private PersistentObject invoiceHeader;
	private PersistentObject route;
	/**
	 * Created eagerly and never replaced by null, because setAllARTransactionDetails swaps a null
	 * argument for a new list; callers can iterate it without a null check.
	 */
	private ArrayList arTransactionDetails = new ArrayList();
	private ARTransactionType arTransactionType;
	/**
	 * BillingService treats the value "C" as a credit and every other value, including null, as a
	 * debit.
	 */
	private String debitCredit;
	/**
	 * BillingService subtracts totalAppliedAmount from this and adds the result to a bucket
	 * without checking its sign, so a negative result lowers that bucket.
	 */
	private double amount;
	/**
	 * Compared to the current time in BillingService to pick an aging bucket; a null date there
	 * counts as zero days old.
	 */
	private Date artransactionDate;
	private Currency currency;
	private ClientLink clientLink;
	/**
	 * Null unless set; while it is null, getProcessBusinessUnit falls back to the entity in
	 * businessUnit.
	 */
	private BusinessUnit processBusinessUnit;
	private ARTransaction parentARTransaction;
	private ARBalance arBalance;
	private ARTransactionExtendedInfo arTransactionExtendedInfo;
	private RemitBatch remitBatch;
	private GLExport glexport;
	private String remitIdentification;
	private String remark;
	private long invoiceNumber;
	private int paymenttype;
	private int origin;
	private int exportStatus;
	private double discount;
	private double taxAmount;
	/**
	 * Subtracted from amount to give the open amount in BillingService: an amount of 100.0 with
	 * 40.0 applied leaves 60.0 open.
	 */
	private double totalAppliedAmount;
	/**
	 * Held apart from totalAppliedAmount; BillingService reads only the total.
	 */
	private double appliedAmount;
	private double amountChildRecords;
	private double amountOpenDifference;
	/**
	 * Unlike arTransactionDetails, this list and payments start as null and stay null until set.
	 */
	private ArrayList openDifference;
	/**
	 * Kept as a raw long id, beside originalArtransactionDate and originalArtransTypeDesc, rather
	 * than as a linked ARTransaction like parentARTransaction.
	 */
	private long originalArtransaction;
	private Date originalArtransactionDate;
	private String originalArtransTypeDesc;
	private Date lastApplyDate;
	private long newDebtorID;
	private long cashApplicationID;
	private int creditCardTransactionStatus;
	private boolean isOpen_YN;
	private boolean isOpenArOnStatementLine;
	private boolean commissionCalculated;
	private boolean appliedArtransaction;
	private boolean existcreditcardtransaction;
	private boolean invoiceInEarlyPaymentTerm;
	private ArrayList payments;

	public ARTransaction() {
	}

	/**
	 * Sets only the id; every link is null, every number 0 and the detail list empty until setters
	 * or a load fill them.
	 */
	public ARTransaction(long id) {
		super(id);
	}

	/**
	 * Sets the type together with the id, which saves a separate setARTransactionType call.
	 */
	public ARTransaction(long id, ARTransactionType arTransactionType) {
		super(id);
		this.arTransactionType = arTransactionType;
	}

	public ARTransactionType getARTransactionType() {
		return arTransactionType;
	}

	public void setARTransactionType(ARTransactionType arTransactionType) {
		this.arTransactionType = arTransactionType;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		this.artransactionDate = artransactionDate;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public ClientLink getClientLink() {
		return clientLink;
	}

	public void setClientLink(ClientLink clientLink) {
		this.clientLink = clientLink;
	}

	/** The business unit that processes the transaction; its own business unit when none is set. */
	public BusinessUnit getProcessBusinessUnit() {
		// Returns null when neither field holds a BusinessUnit, for example when
		// processBusinessUnit is unset and businessUnit holds a DTOCodeDesc.
		return processBusinessUnit != null ? processBusinessUnit : getBusinessUnit();
	}

	/**
	 * Despite the ID suffix, this takes the BusinessUnit object itself, the value
	 * getProcessBusinessUnit returns first.
	 */
	public void setProcessBusinessUnitID(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public ARTransaction getParentARTransaction() {
		return parentARTransaction;
	}

	public void setParentARTransaction(ARTransaction parentARTransaction) {
		this.parentARTransaction = parentARTransaction;
	}

	public ARBalance getARBalance() {
		return arBalance;
	}

	public void setARBalance(ARBalance arBalance) {
		this.arBalance = arBalance;
	}

	public ARTransactionExtendedInfo getARTransactionExtendedInfo() {
		return arTransactionExtendedInfo;
	}

	public void setARTransactionExtendedInfo(ARTransactionExtendedInfo arTransactionExtendedInfo) {
		this.arTransactionExtendedInfo = arTransactionExtendedInfo;
	}

	public RemitBatch getRemitBatch() {
		return remitBatch;
	}

	public void setRemitBatch(RemitBatch remitBatch) {
		this.remitBatch = remitBatch;
	}

	public GLExport getGlexport() {
		return glexport;
	}

	public void setGlexport(GLExport glexport) {
		this.glexport = glexport;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(int paymenttype) {
		this.paymenttype = paymenttype;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public double getTotalAppliedAmount() {
		return totalAppliedAmount;
	}

	public void setTotalAppliedAmount(double totalAppliedAmount) {
		this.totalAppliedAmount = totalAppliedAmount;
	}

	public double getAppliedAmount() {
		return appliedAmount;
	}

	public void setAppliedAmount(double appliedAmount) {
		this.appliedAmount = appliedAmount;
	}

	public double getAmountChildRecords() {
		return amountChildRecords;
	}

	public void setAmountChildRecords(double amountChildRecords) {
		this.amountChildRecords = amountChildRecords;
	}

	public double getAmountOpenDifference() {
		return amountOpenDifference;
	}

	public void setAmountOpenDifference(double amountOpenDifference) {
		this.amountOpenDifference = amountOpenDifference;
	}

	public ArrayList getOpenDifference() {
		return openDifference;
	}

	public void setOpenDifference(ArrayList openDifference) {
		this.openDifference = openDifference;
	}

	public long getOriginalArtransaction() {
		return originalArtransaction;
	}

	public void setOriginalArtransaction(long originalArtransaction) {
		this.originalArtransaction = originalArtransaction;
	}

	public Date getOriginalArtransactionDate() {
		return originalArtransactionDate;
	}

	public void setOriginalArtransactionDate(Date originalArtransactionDate) {
		this.originalArtransactionDate = originalArtransactionDate;
	}

	public String getOriginalArtransTypeDesc() {
		return originalArtransTypeDesc;
	}

	public void setOriginalArtransTypeDesc(String originalArtransTypeDesc) {
		this.originalArtransTypeDesc = originalArtransTypeDesc;
	}

	public Date getLastApplyDate() {
		return lastApplyDate;
	}

	public void setLastApplyDate(Date lastApplyDate) {
		this.lastApplyDate = lastApplyDate;
	}

	public long getNewDebtorID() {
		return newDebtorID;
	}

	public void setNewDebtorID(long newDebtorID) {
		this.newDebtorID = newDebtorID;
	}

	public long getCashApplicationID() {
		return cashApplicationID;
	}

	public void setCashApplicationID(long cashApplicationID) {
		this.cashApplicationID = cashApplicationID;
	}

	public int getCreditCardTransactionStatus() {
		return creditCardTransactionStatus;
	}

	public void setCreditCardTransactionStatus(int creditCardTransactionStatus) {
		this.creditCardTransactionStatus = creditCardTransactionStatus;
	}

	public boolean isIsOpen_YN() {
		return isOpen_YN;
	}

	public void setIsOpen_YN(boolean isOpen_YN) {
		this.isOpen_YN = isOpen_YN;
	}

	public boolean isIsOpenArOnStatementLine() {
		return isOpenArOnStatementLine;
	}

	public void setIsOpenArOnStatementLine(boolean isOpenArOnStatementLine) {
		this.isOpenArOnStatementLine = isOpenArOnStatementLine;
	}

	public boolean isCommissionCalculated() {
		return commissionCalculated;
	}

	public void setCommissionCalculated(boolean commissionCalculated) {
		this.commissionCalculated = commissionCalculated;
	}

	public boolean isAppliedArtransaction() {
		return appliedArtransaction;
	}

	public void setAppliedArtransaction(boolean appliedArtransaction) {
		this.appliedArtransaction = appliedArtransaction;
	}

	public boolean isExistcreditcardtransaction() {
		return existcreditcardtransaction;
	}

	public void setExistcreditcardtransaction(boolean existcreditcardtransaction) {
		this.existcreditcardtransaction = existcreditcardtransaction;
	}

	public boolean isInvoiceInEarlyPaymentTerm() {
		return invoiceInEarlyPaymentTerm;
	}

	public void setInvoiceInEarlyPaymentTerm(boolean invoiceInEarlyPaymentTerm) {
		this.invoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm;
	}

	/**
	 * Returns whatever list was last set, null by default.
	 */
	public ArrayList getPayments() {
		return payments;
	}

	public void setPayments(ArrayList payments) {
		this.payments = payments;
	}

	/** Holds a CustomerLink, or a DTOCustomer when read for a list. */
	public void setBillToCustomerLinK(PersistentObject billToCustomerLink) {
		this.billToCustomerLink = billToCustomerLink;
	}

	/**
	 * The cast runs only after instanceof succeeds, so a DTOCustomer or null in the field yields
	 * null rather than a ClassCastException; every typed getter below uses the same pattern.
	 */
	public CustomerLink getBillToCustomerLinK() {
		return billToCustomerLink instanceof CustomerLink ? (CustomerLink) billToCustomerLink : null;
	}

	public DTOCustomer getDTOBillToCustomerLinK() {
		return billToCustomerLink instanceof DTOCustomer ? (DTOCustomer) billToCustomerLink : null;
	}

	/** Holds a CustomerLink, or a DTOCustomer when read for a list. */
	public void setDelToCustomerLink(PersistentObject delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	/**
	 * A DTOCustomer stored here yields null from this getter and a value from
	 * getDTODelToCustomerLink.
	 */
	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink instanceof CustomerLink ? (CustomerLink) delToCustomerLink : null;
	}

	public DTOCustomer getDTODelToCustomerLink() {
		return delToCustomerLink instanceof DTOCustomer ? (DTOCustomer) delToCustomerLink : null;
	}

	/** Holds a BusinessUnit, or a DTOCodeDesc when read for a list. */
	public void setBusinessUnit(PersistentObject businessUnit) {
		// getProcessBusinessUnit reads this field too, so storing a DTOCodeDesc here also makes
		// that method return null when no process business unit is set.
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit instanceof BusinessUnit ? (BusinessUnit) businessUnit : null;
	}

	public DTOCodeDesc getDTOBusinessUnit() {
		return businessUnit instanceof DTOCodeDesc ? (DTOCodeDesc) businessUnit : null;
	}

	/** Holds an InvoiceHeader, or a DTOInvoiceHeaderForCustomerFinancialDetails when read for a list. */
	public void setInvoiceHeader(PersistentObject invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader instanceof InvoiceHeader ? (InvoiceHeader) invoiceHeader : null;
	}

	public DTOInvoiceHeaderForCustomerFinancialDetails getDTOInvoiceHeader() {
		return invoiceHeader instanceof DTOInvoiceHeaderForCustomerFinancialDetails ? (DTOInvoiceHeaderForCustomerFinancialDetails) invoiceHeader : null;
	}

	/** Holds a Route, or a DTORoute when read for a list. */
	public void setRoute(PersistentObject route) {
		this.route = route;
	}

	public Route getRoute() {
		return route instanceof Route ? (Route) route : null;
	}

	public DTORoute getDTORoute() {
		return route instanceof DTORoute ? (DTORoute) route : null;
	}

	/**
	 * Appends to the shared list without setting the detail's artransaction back-reference, which
	 * stays as the caller left it.
	 */
	public void addARTransactionDetail(ARTransactionDetail detail) {
		arTransactionDetails.add(detail);
	}

	/**
	 * Returns the live list, not a copy, so additions or removals made through it change this
	 * transaction's details.
	 */
	public ArrayList getAllARTransactionDetails() {
		return arTransactionDetails;
	}

	public void setAllARTransactionDetails(ArrayList details) {
		// A null argument becomes an empty list, so getAllARTransactionDetails and
		// addARTransactionDetail never meet null; a non-null list is kept as given, so the caller
		// and this object then share it.
		arTransactionDetails = details != null ? details : new ArrayList();
	}
}
