package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * A persistent garment dispenser with no fields of its own beyond PersistentObject's identity.
 */
public class GarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GarmentDispenser() {
	}

	public GarmentDispenser(long id) {
		super(id);
	}
}
