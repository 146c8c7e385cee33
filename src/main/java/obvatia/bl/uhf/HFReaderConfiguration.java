/*
 * Persistent record of an HF reader: the workstation it belongs to, by ID, and its port name. Only
 * getters and setters; the default constructor leaves the port null and the workstation ID 0.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class HFReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private String portName;

	public HFReaderConfiguration() {
	}

	public HFReaderConfiguration(long id) {
		super(id);
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}
}
