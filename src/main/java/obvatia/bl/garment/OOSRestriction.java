package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A persistent OOSRestriction with no fields of its own beyond PersistentObject's identity.
 */
public class OOSRestriction extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		super(id);
	}
}
