/*
 * Holds a price list's code, description, Currency, price index code, price update lock date and
 * an int price type, under a persistent id. GenericPrice refers to one through its
 * generalPriceList field.
 */
package obvatia.bl.customer;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class GeneralPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private Currency currency;

	private String code;
	private String description;
	private String priceIndexCode;
	/**
	 * Null until set. Nothing here compares it with the start date of any price.
	 */
	private Date priceUpdateLockDate;
	/**
	 * An int whose values are neither checked nor interpreted here.
	 */
	private int priceType;

	public GeneralPriceList() {
	}

	public GeneralPriceList(long id) {
		super(id);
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

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
}
