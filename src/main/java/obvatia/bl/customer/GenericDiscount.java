/*
 * Holds a discount as a double and the date it starts, under a persistent id. It does not extend
 * GenericPrice, so it has no price list or flag.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class GenericDiscount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double discount;
	private Date startDate;

	public GenericDiscount() {
	}

	public GenericDiscount(long id) {
		super(id);
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
