package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantCompany extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PlantCompany() {
	}

	public PlantCompany(long id) {
		super(id);
	}
}
