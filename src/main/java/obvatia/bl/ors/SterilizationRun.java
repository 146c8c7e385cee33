/*
 * Declares no fields of its own and carries only the state inherited from PersistentObject.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class SterilizationRun extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SterilizationRun() {
	}

	public SterilizationRun(long id) {
		super(id);
	}
}
