/*
 * Links a PlantDepartment to a finishing method. The department is held as an object, but the
 * finishing method only as a long id, so no FinishingMethod data is loaded with it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantDepartmentFinMethod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PlantDepartment plantDepartment;
	/**
	 * This defaults to 0 until set.
	 */
	private long finishingMethodID;

	public PlantDepartmentFinMethod() {
	}

	public PlantDepartmentFinMethod(long id) {
		super(id);
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}
}
