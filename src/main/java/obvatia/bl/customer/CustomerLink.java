/*
 * Pairs a customer number with a name on top of PersistentObject. The id goes to the superclass
 * through the constructors.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	private String name;

	public CustomerLink() {
	}

	public CustomerLink(long id) {
		super(id);
	}

	/**
	 * Sets the id and the customer number together. The name stays null until setName is called.
	 */
	public CustomerLink(long id, long customerNumber) {
		super(id);
		this.customerNumber = customerNumber;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
