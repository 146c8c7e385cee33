/*
 * Serializable context carrying the plant, plant process, user and start time for creating a
 * process job, plus a workstation ID and dialog code that can be set afterward. The only
 * constructor takes the four core values and gives the other two fixed starting values, so the
 * class has no no-argument constructor.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;

public class ContextAbsLogProcessJobCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dialogCode;
	private long plant_id;
	private long plantprocess_id;
	private long workstation_id;
	private long systemUser_ID;
	private Timestamp startdate;

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public long getPlant_id() {
		return plant_id;
	}

	public void setPlant_id(long plant_id) {
		this.plant_id = plant_id;
	}

	public long getPlantprocess_id() {
		return plantprocess_id;
	}

	public void setPlantprocess_id(long plantprocess_id) {
		this.plantprocess_id = plantprocess_id;
	}

	public long getWorkstation_id() {
		return workstation_id;
	}

	public void setWorkstation_id(long workstation_id) {
		this.workstation_id = workstation_id;
	}

	public long getSystemUser_ID() {
		return systemUser_ID;
	}

	public void setSystemUser_ID(long systemUser_ID) {
		this.systemUser_ID = systemUser_ID;
	}

	public Timestamp getStartdate() {
		return startdate;
	}

	public void setStartdate(Timestamp startdate) {
		this.startdate = startdate;
	}

	/**
	 * The parameters are plant, plant process, start date, then user; three of them are long, so a
	 * swapped argument compiles without error.
	 */
	public ContextAbsLogProcessJobCreation(long plant_id, long plantprocess_id, Timestamp startdate, long systemUser_ID) {
		this.plant_id = plant_id;
		this.plantprocess_id = plantprocess_id;
		this.startdate = startdate;
		this.systemUser_ID = systemUser_ID;
		// The workstation starts at the fixed value -999 rather than the int default 0; use
		// setWorkstation_id to replace it.
		this.workstation_id = -999;
		// Stays null until setDialogCode is called.
		this.dialogCode = null;
	}
}
