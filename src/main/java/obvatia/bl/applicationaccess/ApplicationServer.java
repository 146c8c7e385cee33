/*
 * Persisted description of one server, given by name, port and key, that implements
 * IApplicationServer from the loadbalancer package so instances can be passed wherever that
 * interface is expected.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.loadbalancer.IApplicationServer;

public class ApplicationServer extends PersistentObject implements IApplicationServer {

	private static final long serialVersionUID = 1L;

	private String serverName;
	/**
	 * Stored as given: defaults to 0, and no range check is applied to the port.
	 */
	private int serverPort;
	private String serverKey;

	public ApplicationServer() {
	}

	public ApplicationServer(long id) {
		super(id);
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

}
