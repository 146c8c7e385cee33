/*
 * Persisted print settings for one form on one workstation: the printer name, the number of copies
 * and whether to preview first. The workstation is held only as a numeric ID and the form as a
 * code string.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class FormPrintConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private String formCode;
	private String printerName;
	/**
	 * No lower bound is enforced: it is 0 until set, and 0 or a negative value is stored as given.
	 */
	private int copies;
	/**
	 * Defaults to false.
	 */
	private boolean preview;

	public FormPrintConfiguration() {
	}

	public FormPrintConfiguration(long id) {
		super(id);
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

}
