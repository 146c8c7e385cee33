/*
 * Serializable contact person record: a number, a customer ID, name, phone, mobile and email
 * strings, a contact person function ID, an original ID and an active flag. The no-argument
 * constructor leaves the flag false, numbers at 0 and strings null. Setters take any value, so
 * phone and email formats are not checked.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPersonDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private long originalID;
	/**
	 * Refers to a ContactPersonFunctionDTO by its ID value only; no object is held.
	 */
	private long contactPersonFunctionID;
	private String email;
	private String mobileNumber;
	private String phoneNumber;
	private String name;
	private long customerID;
	/**
	 * An int, while the customer and function IDs are longs.
	 */
	private int number;

	public ContactPersonDTO() {
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getContactPersonFunctionID() {
		return contactPersonFunctionID;
	}

	public void setContactPersonFunctionID(long contactPersonFunctionID) {
		this.contactPersonFunctionID = contactPersonFunctionID;
	}

	public long getOriginalID() {
		return originalID;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
