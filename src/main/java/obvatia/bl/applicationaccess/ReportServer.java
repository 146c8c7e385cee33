/*
 * Persistent entry for one report server, holding its name, port, active flag and the cluster it
 * belongs to, with plain accessors and no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ReportServer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String serverName;
	/**
	 * Stored as given; no port range is enforced here.
	 */
	private int serverPort;
	/**
	 * Link to the owning cluster. Setting it does not add this server to that cluster's server
	 * list, so both sides must be kept in step by the caller.
	 */
	private ReportServerCluster reportServerCluster;
	private boolean active;

	public ReportServer() {
	}

	public ReportServer(long id) {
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

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
