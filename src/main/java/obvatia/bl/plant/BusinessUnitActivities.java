package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class BusinessUnitActivities extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BusinessUnitActivities() {
	}

	public BusinessUnitActivities(long id) {
		super(id);
	}
}
