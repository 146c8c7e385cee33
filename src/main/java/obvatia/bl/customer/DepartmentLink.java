/*
 * Carries a department number and a description together with a CustomerLink rather than a full
 * Customer, under a persistent id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DepartmentLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A long kept apart from the persistent id; nothing here ties the two together.
	 */
	private long departmentNumber;
	private CustomerLink customerLink;
	private String description;

	public DepartmentLink() {
	}

	public DepartmentLink(long id) {
		super(id);
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
