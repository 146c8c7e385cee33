/*
 * Extends GenericRepairPrice with a customer id, a repair type and a per-minute price.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

public class CustomerRepairPrice extends GenericRepairPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the customer's long id is held, not a Customer object. It reads 0 until setCustomerID
	 * is called.
	 */
	private long customerID;
	private RepairType repairType;
	/**
	 * Stored as a double, so amounts are subject to binary floating-point rounding.
	 */
	private double pricePerMinute;

	public CustomerRepairPrice() {
	}

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}
}
