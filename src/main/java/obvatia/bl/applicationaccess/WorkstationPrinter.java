/*
 * Persistent link between a Workstation and a LabelPrinter, with a flag marking this printer as
 * the workstation's default. All three fields are plain properties, and the id constructor passes
 * the key on to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkstationPrinter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Workstation workstation;
	private LabelPrinter labelPrinter;
	/**
	 * Only stored here; nothing in this class keeps a single default per workstation.
	 */
	private boolean defaultPrinter;

	public WorkstationPrinter() {
	}

	public WorkstationPrinter(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public boolean isDefaultPrinter() {
		return defaultPrinter;
	}

	public void setDefaultPrinter(boolean defaultPrinter) {
		this.defaultPrinter = defaultPrinter;
	}

}
