/*
 * A tax group: code, description, current and old tax rate with the date the current rate starts,
 * an active flag, a country, two turnover groups and an export code. Nothing here chooses between
 * taxRate and oldTaxRate by date; that choice lies with the callers that read them.
 */
package obvatia.bl.billing;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

public class TaxGroup extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Rates are plain doubles. This class does not fix whether a value such as 21 or 0.21 stands
	 * for twenty-one percent.
	 */
	private double taxRate;
	private double oldTaxRate;
	private Date startDateTaxRate;
	/**
	 * Defaults to false, so a group built without setters reads as inactive.
	 */
	private boolean active;
	private Country country;
	private TurnoverGroup turnoverGroup;
	/**
	 * A second turnover group held beside turnoverGroup and read through
	 * getNotAllocatableTurnoverGroup; either one may be null.
	 */
	private TurnoverGroup notAllocatableTurnoverGroup;
	private String exportCode;

	public TaxGroup() {
	}

	public TaxGroup(long id) {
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

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public double getOldTaxRate() {
		return oldTaxRate;
	}

	public void setOldTaxRate(double oldTaxRate) {
		this.oldTaxRate = oldTaxRate;
	}

	public Date getStartDateTaxRate() {
		return startDateTaxRate;
	}

	public void setStartDateTaxRate(Date startDateTaxRate) {
		this.startDateTaxRate = startDateTaxRate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public TurnoverGroup getNotAllocatableTurnoverGroup() {
		return notAllocatableTurnoverGroup;
	}

	public void setNotAllocatableTurnoverGroup(TurnoverGroup notAllocatableTurnoverGroup) {
		this.notAllocatableTurnoverGroup = notAllocatableTurnoverGroup;
	}

	public String getExportCode() {
		return exportCode;
	}

	public void setExportCode(String exportCode) {
		this.exportCode = exportCode;
	}
}
