/*
 * One line of a statement: the AR transaction it reports, its transaction type and invoice line
 * type, debit or credit, amount, percentage, reference and date, and the deliver-to customer. The
 * header it belongs to is typed as an InvoiceHeader, so statement lines point at the same header
 * type as invoices.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class StatementLine extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private InvoiceHeader statementHeader;
	/**
	 * The transaction itself. Its type sits in the separate field below and is read through
	 * getTransaction, not through a method named after the type.
	 */
	private ARTransaction arTransaction;
	private ARTransactionType transaction;
	private InvoiceLineType invoiceLineType;
	/**
	 * Held as a String beside amount; nothing in this class ties the two together or limits this
	 * field's values.
	 */
	private String debitCredit;
	private double amount;
	/**
	 * Stored separately from amount; this class computes neither value from the other.
	 */
	private double percentage;
	private String transactionReference;
	private Date transactionDate;
	private CustomerLink delToCustomer;

	public StatementLine() {
	}

	public StatementLine(long id) {
		super(id);
	}

	public InvoiceHeader getStatementHeader() {
		return statementHeader;
	}

	public void setStatementHeader(InvoiceHeader statementHeader) {
		this.statementHeader = statementHeader;
	}

	public ARTransaction getARTransaction() {
		return arTransaction;
	}

	public void setARTransaction(ARTransaction arTransaction) {
		this.arTransaction = arTransaction;
	}

	public ARTransactionType getTransaction() {
		return transaction;
	}

	public void setTransaction(ARTransactionType transaction) {
		this.transaction = transaction;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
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

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public CustomerLink getDelToCustomer() {
		return delToCustomer;
	}

	public void setDelToCustomer(CustomerLink delToCustomer) {
		this.delToCustomer = delToCustomer;
	}
}
