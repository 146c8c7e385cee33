/*
 * Holds a customer number and name on top of PersistentObject's id. The no-argument constructor
 * leaves the id to PersistentObject's own default.
 */
package obvatia.dto.customer;

import obvatia.bl.PersistentObject;

public class DTOCustomer extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private long number;
	private String name;

	public DTOCustomer() {
	}

	public DTOCustomer(long id) {
		super(id);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
