/*
 * Holds a customer's billing settings: invoice delivery flags, consolidation and statement
 * options, payment terms, bank account, finance-charge and credit values, and a link to the
 * Customer that pays. Accessors store and return fields with no checks or side effects, so
 * consistency between related fields is left to callers.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class CustomerBillingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The e-mail and fax flags are independent. Both can be true, or both false, at once.
	 */
	private boolean sendInvoiceByEmail;
	private boolean sendInvoiceByFax;
	private boolean consolidatedInvoice;
	/**
	 * Points to a Customer, possibly the one owning this object. Customer in turn holds a
	 * CustomerBillingInfo, so the two classes can form reference loops.
	 */
	private Customer payByCustomer;
	private int financeChargePutOn;
	private boolean statementPerCustomer;
	private PaymentTerms paymentTerms;
	private String bankAccount;
	/**
	 * A double with no range check, 0.0 when never set. The scale it uses is not fixed here.
	 */
	private double creditSqueezePerc;
	/**
	 * An int day count with no lower bound. Negative values are stored as given.
	 */
	private int financeChargeDays;
	/**
	 * Null until set. The getter returns the same java.sql.Date instance that was stored.
	 */
	private java.sql.Date statementCutOffDate;
	/**
	 * A plain String, unlike CostCenter, which links a ContactPerson object.
	 */
	private String contactPerson;
	/**
	 * Typed as InvoiceFrequency from the billing package. It is independent of the
	 * statementPerCustomer flag.
	 */
	private InvoiceFrequency statementFrequency;
	/**
	 * An int code, not a boolean. Its allowed values are not defined here, and 0 is the default.
	 */
	private int generatePayment;
	private String profileNumber;

	public CustomerBillingInfo() {
	}

	public CustomerBillingInfo(long id) {
		super(id);
	}

	public boolean isSendInvoiceByEmail() {
		return sendInvoiceByEmail;
	}

	public void setSendInvoiceByEmail(boolean sendInvoiceByEmail) {
		this.sendInvoiceByEmail = sendInvoiceByEmail;
	}

	public boolean isSendInvoiceByFax() {
		return sendInvoiceByFax;
	}

	public void setSendInvoiceByFax(boolean sendInvoiceByFax) {
		this.sendInvoiceByFax = sendInvoiceByFax;
	}

	public boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public void setConsolidatedInvoice(boolean consolidatedInvoice) {
		this.consolidatedInvoice = consolidatedInvoice;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public boolean isStatementPerCustomer() {
		return statementPerCustomer;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public double getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(double creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public java.sql.Date getStatementCutOffDate() {
		return statementCutOffDate;
	}

	public void setStatementCutOffDate(java.sql.Date statementCutOffDate) {
		this.statementCutOffDate = statementCutOffDate;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public InvoiceFrequency getStatementFrequency() {
		return statementFrequency;
	}

	public void setStatementFrequency(InvoiceFrequency statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public int getGeneratePayment() {
		return generatePayment;
	}

	public void setGeneratePayment(int generatePayment) {
		this.generatePayment = generatePayment;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}
}
