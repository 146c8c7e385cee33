/*
 * A stored plant with code, name, address, language, time zone name and hour offset, active flag
 * and finance charge percentage. PlantService reads timezoneHrsDiff before storing, and replaces
 * the sentinel TIMEZONE_NOT_SET (-999) with the server's current offset.
 */
package obvatia.bl.plant;

import obvatia.bl.customer.Address;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Plant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Whole hours only. The value -999 is PlantService's marker for not set, and 0 is the default,
	 * which PlantService does not replace.
	 */
	private int timezoneHrsDiff;
	private boolean active;
	private String name;
	private Address address;
	private Language language;
	private String timezone;
	/**
	 * A double that defaults to 0.0 until set.
	 */
	private double financeChargePercentage;

	public Plant() {
	}

	public Plant(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getTimezoneHrsDiff() {
		return timezoneHrsDiff;
	}

	public void setTimezoneHrsDiff(int timezoneHrsDiff) {
		this.timezoneHrsDiff = timezoneHrsDiff;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public double getFinanceChargePercentage() {
		return financeChargePercentage;
	}

	public void setFinanceChargePercentage(double financeChargePercentage) {
		this.financeChargePercentage = financeChargePercentage;
	}

	/**
	 * Only sets the id to -1; code, name, timezoneHrsDiff and all other fields keep their current
	 * values.
	 */
	public void fillDefaultValues() {
		setID(-1);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
