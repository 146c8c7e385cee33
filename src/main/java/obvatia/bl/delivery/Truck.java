package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class Truck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public Truck() {
	}

	public Truck(long id) {
		super(id);
	}
}
