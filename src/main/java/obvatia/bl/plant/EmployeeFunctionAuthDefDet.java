/*
 * One detail line under an EmployeeFunctionAuthDef. It sets a maximum amount for a single
 * Currency, so one definition can hold a separate limit for each currency through several of these
 * rows.
 */
package obvatia.bl.plant;

import obvatia.bl.customer.Currency;
import obvatia.bl.PersistentObject;

public class EmployeeFunctionAuthDefDet extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private EmployeeFunctionAuthDef employeeFunctionAuthDef;
	private Currency currency;
	/**
	 * This is a double that defaults to 0.0, so a detail whose amount was never set reads as a
	 * zero limit.
	 */
	private double maxAmount;

	public EmployeeFunctionAuthDefDet() {
	}

	public EmployeeFunctionAuthDefDet(long id) {
		super(id);
	}

	public EmployeeFunctionAuthDef getEmployeeFunctionAuthDef() {
		return employeeFunctionAuthDef;
	}

	public void setEmployeeFunctionAuthDef(EmployeeFunctionAuthDef employeeFunctionAuthDef) {
		this.employeeFunctionAuthDef = employeeFunctionAuthDef;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(double maxAmount) {
		this.maxAmount = maxAmount;
	}
}
