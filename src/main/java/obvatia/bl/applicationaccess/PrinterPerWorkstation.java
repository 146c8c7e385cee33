/*
 * Persistent mapping from a workstation id to a printer given by name and an int type. The
 * workstation is a bare long and the printer a String, not a Printer reference, so nothing here
 * checks that either exists.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PrinterPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private String printerName;
	private int printerType;

	public PrinterPerWorkstation() {
	}

	public PrinterPerWorkstation(long id) {
		super(id);
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getPrinterType() {
		return printerType;
	}

	public void setPrinterType(int printerType) {
		this.printerType = printerType;
	}

}
