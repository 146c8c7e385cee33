/*
 * Holds no fields of its own; all its state lives in PersistentObject.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class BatchPickUp extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BatchPickUp() {
	}

	public BatchPickUp(long id) {
		super(id);
	}
}
