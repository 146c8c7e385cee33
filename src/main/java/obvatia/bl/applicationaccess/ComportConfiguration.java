/*
 * Stores serial port settings for one serial device on one workstation: port name, baud rate, data
 * bits, stop bits and parity. The workstation and device are referred to only by numeric ID.
 * Values are kept exactly as set, and nothing checks them against what a serial port accepts.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ComportConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both links are IDs rather than objects, so each is 0 until set.
	 */
	private long workstationID;
	private long serialDeviceID;
	private String portName;
	private int baudRate;
	private int dataBits;
	private int stopBits;
	/**
	 * Held as a free string; nothing here limits which values it may take.
	 */
	private String parity;

	public ComportConfiguration() {
	}

	public ComportConfiguration(long id) {
		super(id);
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getSerialDeviceID() {
		return serialDeviceID;
	}

	public void setSerialDeviceID(long serialDeviceID) {
		this.serialDeviceID = serialDeviceID;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

}
