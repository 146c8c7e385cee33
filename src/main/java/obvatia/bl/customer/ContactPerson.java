/*
 * A contact person of a customer: number, function, name, phone, mobile phone and e-mail, with
 * flags for being active and for being the invoice contact.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class ContactPerson extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Numbers the contact; nothing in this class keeps the number unique per customer.
	 */
	private int contactPersonNumber;
	private ContactPersonFunction contactPersonFunction;
	/**
	 * A flag per person, so nothing here stops a customer from having several invoice contact
	 * persons, or none.
	 */
	private boolean invoiceContactPerson;
	/**
	 * Both flags default to false, so a contact built without setters is inactive.
	 */
	private boolean active;
	private String name;
	private String phone;
	private String mobilePhone;
	/**
	 * Its accessors are named getEMail and setEMail, with a capital E after get and set.
	 */
	private String eMail;

	public ContactPerson() {
	}

	public ContactPerson(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(int contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public ContactPersonFunction getContactPersonFunction() {
		return contactPersonFunction;
	}

	public void setContactPersonFunction(ContactPersonFunction contactPersonFunction) {
		this.contactPersonFunction = contactPersonFunction;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}
}
