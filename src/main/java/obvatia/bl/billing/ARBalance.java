/*
 * Persistent AR balance record that carries only its id and, through the third constructor, the
 * cached flag of PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class ARBalance extends PersistentObject {
	private static final long serialVersionUID = 1L;


	public ARBalance() {
	}

	public ARBalance(long id) {
		super(id);
	}

	public ARBalance(long id, boolean cached) {
		super(id);
		setCached(cached);
	}
}
