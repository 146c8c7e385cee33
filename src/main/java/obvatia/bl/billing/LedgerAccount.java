/*
 * A persistent object with no state of its own beyond what PersistentObject holds.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class LedgerAccount extends PersistentObject {
	private static final long serialVersionUID = 1L;


	public LedgerAccount() {
	}

	public LedgerAccount(long id) {
		super(id);
	}
}
