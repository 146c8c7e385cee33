/*
 * Postal address fields: street, second street line, house number with extension, zip code, city
 * and state.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Address extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String street;
	private String zipCode;
	private String city;
	/**
	 * An int, so an address without a house number reads as 0; any letters or suffix go in
	 * houseNrExt.
	 */
	private int houseNr;
	private String houseNrExt;
	private String street2;
	private String state;

	public Address() {
	}

	public Address(long id) {
		super(id);
	}

	/**
	 * With fillDefaults, fillDefaultValues runs first and sets the ID to -1, then setID(id) puts
	 * the passed ID back. Reversed, the address would end at -1; as written, new Address(42, true)
	 * ends with ID 42.
	 */
	public Address(long id, boolean fillDefaults) {
		super(id);
		if (fillDefaults) {
			fillDefaultValues();
			setID(id);
		}
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getHouseNr() {
		return houseNr;
	}

	public void setHouseNr(int houseNr) {
		this.houseNr = houseNr;
	}

	public String getHouseNrExt() {
		return houseNrExt;
	}

	public void setHouseNrExt(String houseNrExt) {
		this.houseNrExt = houseNrExt;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void fillDefaultValues() {
		setID(-1);
	}

	/**
	 * Replaces null with an empty string, so getZipCode returns a non-null value after this call;
	 * any other value is stored as given.
	 */
	public void setZipCodeNotNull(String zipCode) {
		this.zipCode = zipCode == null ? "" : zipCode;
	}
}
