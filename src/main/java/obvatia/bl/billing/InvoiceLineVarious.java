/*
 * An invoice line that adds a percentage, a transaction date and an over amount to the inherited
 * billing fields.
 */
package obvatia.bl.billing;

import java.sql.Date;

public class InvoiceLineVarious extends InvoiceLine {

	private static final long serialVersionUID = 1L;

	/**
	 * Percentage and overAmount are stored as given; this class does not apply them to the
	 * inherited amount.
	 */
	private double percentage;
	private Date transactionDate;
	private double overAmount;

	public InvoiceLineVarious() {
	}

	public InvoiceLineVarious(long id) {
		super(id);
	}

	public double getOverAmount() {
		return overAmount;
	}

	public void setOverAmount(double overAmount) {
		this.overAmount = overAmount;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
