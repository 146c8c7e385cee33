/*
 * Persistent configuration of a device linked to a workstation, holding a code, a description, an
 * IP address and a port, with plain accessors and no validation.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SorTexxDeviceConfig extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Workstation workstation;
	/**
	 * Kept as a plain string; its format is not checked here.
	 */
	private String ipAddress;
	/**
	 * Stored as given; no range check.
	 */
	private int port;

	public SorTexxDeviceConfig() {
	}

	public SorTexxDeviceConfig(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
