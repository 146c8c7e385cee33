/*
 * Holds a minimum and a maximum amount, a flag for each telling whether it is in force, and a
 * fixed-amount flag; every value is stored as given.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class CustomerSpecialCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double minimumAmount;
	private double maximumAmount;
	/**
	 * The flags and amounts are independent: an amount is kept even when its flag is false, and
	 * nothing here checks that the minimum is at most the maximum.
	 */
	private boolean hasMaxim;
	private boolean hasMinim;
	private boolean fixedAmount;

	public CustomerSpecialCharge() {
	}

	public CustomerSpecialCharge(long id) {
		super(id);
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public boolean isHasMinim() {
		return hasMinim;
	}

	public void setHasMinim(boolean hasMinim) {
		this.hasMinim = hasMinim;
	}

	public boolean isHasMaxim() {
		return hasMaxim;
	}

	public void setHasMaxim(boolean hasMaxim) {
		this.hasMaxim = hasMaxim;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}
}
