/*
 * Persisted text instruction tied to one Customer and to a dialog identified only by its name
 * string, with a flag for automatic display. The dialog name is kept exactly as given, with no
 * trimming or case folding. Every field defaults to null or false until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class UserInstructionPerScreen extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String dialogName;
	private String instruction;
	private boolean automaticDisplay;

	public UserInstructionPerScreen() {
	}

	public UserInstructionPerScreen(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDialogName() {
		return dialogName;
	}

	public void setDialogName(String dialogName) {
		this.dialogName = dialogName;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isAutomaticDisplay() {
		return automaticDisplay;
	}

	public void setAutomaticDisplay(boolean automaticDisplay) {
		this.automaticDisplay = automaticDisplay;
	}
}
