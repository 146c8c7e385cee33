/*
 * Persistent entity grouping a business unit, a workstation and a packing note under one identity.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;

public class MultiReadScanBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Three independent references, each null until set; the class performs no checks tying the
	 * packing note to the business unit or workstation.
	 */
	private BusinessUnit businessUnit;
	private Workstation workstation;
	private PackingNote packingNote;

	public MultiReadScanBatch() {
	}

	/**
	 * Passes the id to PersistentObject.
	 */
	public MultiReadScanBatch(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}
}
