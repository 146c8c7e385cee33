/*
 * Persistent record of a charge for one CustomerLink: a cut-off date, the amount due, a percentage
 * and the date it was processed.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class FinanceCharge extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	private Date cutOffDate;
	private double amountDue;
	/**
	 * Stored as given; nothing here ties it to amountDue or shows whether 2 means two percent or a
	 * factor of two.
	 */
	private double percentage;
	/**
	 * Null on a new object until a setter fills it.
	 */
	private Date dateProcessed;

	public FinanceCharge() {
	}

	public FinanceCharge(long id) {
		super(id);
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public Date getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed;
	}
}
