package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * Persistent record of a UHF reader setup: the owning workstation by ID, the port name, the region
 * and a maximum power. The region carries its own maximum power, and nothing here relates the two
 * values or checks their range. Only getters and setters.
 */
public class UhfReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private String portName;
	private UhfRegion uhfRegion;
	private double maxPower;

	public UhfReaderConfiguration() {
	}

	public UhfReaderConfiguration(long id) {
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

	public UhfRegion getUhfRegion() {
		return uhfRegion;
	}

	public void setUhfRegion(UhfRegion uhfRegion) {
		this.uhfRegion = uhfRegion;
	}

	public double getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(double maxPower) {
		this.maxPower = maxPower;
	}
}
