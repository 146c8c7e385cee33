/*
 * Persisted free-text instruction attached to one Customer; the class stores the pair and nothing
 * more.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class GeneralUserInstructionPerCust extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Plain text with no length limit applied here.
	 */
	private String instruction;

	public GeneralUserInstructionPerCust() {
	}

	public GeneralUserInstructionPerCust(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
