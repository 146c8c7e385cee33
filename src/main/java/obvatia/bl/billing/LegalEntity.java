/*
 * Adds no fields to PersistentObject; it defines only a default constructor and an id constructor.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class LegalEntity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public LegalEntity() {
	}

	public LegalEntity(long id) {
		super(id);
	}
}
