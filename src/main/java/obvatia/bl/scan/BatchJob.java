/*
 * Persistent entity linking a plant department with a workstation value held as a string.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

public class BatchJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PlantDepartment plantDepartment;
	/**
	 * A plain string, not a Workstation object, so nothing checks it against existing
	 * workstations; null until set.
	 */
	private String useAtWorkstation;

	public BatchJob() {
	}

	public BatchJob(long id) {
		super(id);
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public String getUseAtWorkstation() {
		return useAtWorkstation;
	}

	public void setUseAtWorkstation(String useAtWorkstation) {
		this.useAtWorkstation = useAtWorkstation;
	}
}
