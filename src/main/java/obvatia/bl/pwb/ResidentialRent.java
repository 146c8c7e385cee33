/*
 * Persistent entity with no fields or behaviour beyond what PersistentObject supplies.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class ResidentialRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ResidentialRent() {
	}

	public ResidentialRent(long id) {
		super(id);
	}
}
