/*
 * Describes a currency: code, description, decimal counts for amounts and invoice amounts, and an
 * exchange rate held as a double.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Currency extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int decimals;
	private String code;
	private String description;
	/**
	 * A double, so rates carry binary rounding error. It is 0.0 when never set.
	 */
	private double exchangeRate;
	private int invoiceAmountDecimals;

	public Currency() {
	}

	public Currency(long id) {
		super(id);
	}

	/**
	 * With fillDefaults true, fillDefaultValues sets the identifier to -1 and setID(id) then
	 * restores it, so new Currency(7, true) ends with identifier 7. Swapping the two calls would
	 * leave the identifier at -1.
	 */
	public Currency(long id, boolean fillDefaults) {
		super(id);
		if (fillDefaults) {
			fillDefaultValues();
			setID(id);
		}
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public void fillDefaultValues() {
		setID(-1);
	}
}
