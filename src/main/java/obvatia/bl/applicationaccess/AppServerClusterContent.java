/*
 * Extends ApplicationServer with a link to its AppServerCluster and an integer status, so one
 * object carries the server's name, port and key along with its cluster membership.
 */
package obvatia.bl.applicationaccess;


public class AppServerClusterContent extends ApplicationServer {

	private static final long serialVersionUID = 1L;

	private AppServerCluster appServerCluster;
	/**
	 * Integer code with no range defined here; it is 0 until set.
	 */
	private int actualStatus;

	public AppServerClusterContent() {
	}

	public AppServerClusterContent(long id) {
		super(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}

}
