/*
 * Describes a country: code, description, default Currency, a tax flag, a journal code, and links
 * to communication, postal-code and postal info objects. Accessors store and return fields
 * directly, and fillDefaultValues only resets the identifier.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Country extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Currency defaultCurrency;
	private boolean defineTax;
	private String journalCode;
	private CountryCommInfo countryCommInfo;
	/**
	 * Held as a separate object, so several countries may share one PostalCodeDefinition instance
	 * if the same reference is set on each.
	 */
	private PostalCodeDefinition postalCodeDef;
	private CountryPostalInfo countryPostalInfo;

	public Country() {
	}

	public Country(long id) {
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

	public Currency getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(Currency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public boolean isDefineTax() {
		return defineTax;
	}

	public void setDefineTax(boolean defineTax) {
		this.defineTax = defineTax;
	}

	public String getJournalCode() {
		return journalCode;
	}

	public void setJournalCode(String journalCode) {
		this.journalCode = journalCode;
	}

	public CountryCommInfo getCountryCommInfo() {
		return countryCommInfo;
	}

	public void setCountryCommInfo(CountryCommInfo countryCommInfo) {
		this.countryCommInfo = countryCommInfo;
	}

	public PostalCodeDefinition getPostalCodeDef() {
		return postalCodeDef;
	}

	public void setPostalCodeDef(PostalCodeDefinition postalCodeDef) {
		this.postalCodeDef = postalCodeDef;
	}

	public CountryPostalInfo getCountryPostalInfo() {
		return countryPostalInfo;
	}

	public void setCountryPostalInfo(CountryPostalInfo countryPostalInfo) {
		this.countryPostalInfo = countryPostalInfo;
	}

	/**
	 * Sets the identifier to -1 and touches no other field. Unlike in Currency, no constructor
	 * here calls it, so callers invoke it themselves and need a later setID to give the object a
	 * real identifier again.
	 */
	public void fillDefaultValues() {
		setID(-1);
	}
}
