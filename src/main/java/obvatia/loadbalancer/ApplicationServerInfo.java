/*
 * Immutable package-private IApplicationServer holding an ID, a host name and a port; toString
 * gives e.g. "node1:1099 (7)" for name node1, port 1099 and ID 7.
 */
package obvatia.loadbalancer;

class ApplicationServerInfo implements IApplicationServer {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String serverName;
	private final int serverPort;

	ApplicationServerInfo(long id, String serverName, int serverPort) {
		this.id = id;
		this.serverName = serverName;
		this.serverPort = serverPort;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public int getServerPort() {
		return serverPort;
	}

	@Override
	public String toString() {
		return serverName + ":" + serverPort + " (" + id + ")";
	}
}
