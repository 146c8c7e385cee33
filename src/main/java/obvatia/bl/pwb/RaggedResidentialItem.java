/*
 * Persistent ragged-item entity with no state beyond PersistentObject's.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class RaggedResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public RaggedResidentialItem() {
	}

	public RaggedResidentialItem(long id) {
		super(id);
	}
}
