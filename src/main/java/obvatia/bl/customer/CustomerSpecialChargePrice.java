/*
 * Extends GenericSpecialChargePrice with a customer id and the SpecialCharge being priced.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a bare long and reads 0 until set. Only the id is kept, not a Customer object.
	 */
	private long customerID;
	private SpecialCharge specialCharge;

	public CustomerSpecialChargePrice() {
	}

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
