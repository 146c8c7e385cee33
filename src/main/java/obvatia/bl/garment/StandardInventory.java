package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StandardInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}
}
