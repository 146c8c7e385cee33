/*
 * Persistent bank institution record with only its id, set through the one-argument constructor.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class BankInstitution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BankInstitution() {
	}

	public BankInstitution(long id) {
		super(id);
	}
}
