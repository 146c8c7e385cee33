/*
 * Holds one job record that ties a dialog, a plant, a plant process, a workstation and a mobile
 * device to a start time, an end time, a reference and a comment. The related objects are kept as
 * the references given, so reading them needs no lookup. AbsLogProcessJobPart points to a job, but
 * this class holds no list of its parts.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;

public class AbsLogProcessJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;
	private Plant plant;
	private PlantProcess plantProcess;
	private Workstation workstation;
	private MobileDevice mobileDevice;
	/**
	 * No setter compares start and end, so an end earlier than the start, or a null end, is stored
	 * as given.
	 */
	private Timestamp startTimestamp;
	private Timestamp endTimestamp;
	private String reference;
	private String comment;
	/**
	 * False for a new object; this class only stores and returns it, and it changes none of the
	 * other fields.
	 */
	private boolean writeAlsoInFile;

	public AbsLogProcessJob() {
	}

	public AbsLogProcessJob(long id) {
		super(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}

}
