/*
 * Adds no fields; only the id handling of PersistentObject is used.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantDepartment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public PlantDepartment() {
	}

	public PlantDepartment(long id) {
		super(id);
	}
}
