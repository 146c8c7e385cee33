/*
 * Runs one plant process to its end for tests. startNowAndWait first makes this server the member
 * of cluster 9700, unless a load balancer already runs, and makes sure the PROCESS row exists. It
 * then inserts an inactive PLANTPROCESS with status 0, bound to this server and its cluster,
 * starts it through ApplicationAccessMgr and polls its STATUS every 100 ms for up to 60 s.
 * leaveCluster removes the cluster rows and restarts the load balancer service. The cluster
 * methods are synchronized so concurrent callers do not interleave.
 */
package obvatia.bl.scan;

import static obvatia.ServerTestSupport.column;
import static obvatia.ServerTestSupport.sql;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;

/** Starts a PLANTPROCESS row of plant 01 through ApplicationAccessMgr.startNowProcess and waits for its end status. */
public final class PlantProcessRun {

	private PlantProcessRun() {
	}

	/** The server masters a cluster of its own, as startNowProcess under the new scheduling needs. */
	private static synchronized void joinCluster() throws Exception {
		AppServer appServer = AppServer.getInstance();
		// A running load balancer means the cluster is already joined, and nothing is redone.
		if (appServer.getLoadBalancer() == null) {
			long serverID = appServer.getRegisteredDBObject().getID();
			// Cluster rows are written only once. The server's other cluster memberships are
			// deleted first so it belongs to 9700 alone.
			if (column("select APPSERVERCLUSTER_ID from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = 9700").isEmpty()) {
				sql("insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, DESCRIPTION) values (9700, 'TEST', 'Test cluster')");
				sql("delete from APPSERVERCLUSTERCONTENT where APPLICATIONSERVER_ID = ?", serverID);
				sql("insert into APPSERVERCLUSTERCONTENT (APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS) values (?, 9700, 1)", serverID);
			}
			appServer.reStartLoadBalancerService(false);
		}
	}

	/** Back to no cluster, as the server started: the load balancer stops. */
	public static synchronized void leaveCluster() throws Exception {
		sql("delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = 9700");
		sql("delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = 9700");
		AppServer.getInstance().reStartLoadBalancerService(true);
	}

	/**
	 * Returns the last STATUS read: 2 or more once the run ended, otherwise the value seen at the
	 * 60 s timeout (0 if it never changed).
	 */
	public static int startNowAndWait(long plantProcessID, long processID) throws Exception {
		joinCluster();
		if (column("select PROCESS_ID from PROCESS where PROCESS_ID = ?", processID).isEmpty()) {
			sql("insert into PROCESS (PROCESS_ID, CODE, DESCRIPTION) values (?, ?, ?)", processID, "P" + processID, "Process " + processID);
		}
		sql("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS, ACTIVE, "
				+ "APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, SYSTEMUSER_ID) values (?, 1, ?, 1, CURRENT_TIMESTAMP, 0, 'N', ?, ?, 2)", plantProcessID,
				processID, AppServer.getInstance().getRegisteredDBObject().getID(), AppServer.getInstance().getAppServerClusterId());
		Main.applicationContext.getBean(IApplicationAccessMgr.class).startNowProcess(new PlantProcess(plantProcessID), null, null, -1, false);
		long end = System.currentTimeMillis() + 60000;
		int status = 0;
		while (System.currentTimeMillis() < end) {
			status = ((Number) column("select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessID).get(0)).intValue();
			// Any status below 2 counts as still running.
			if (status >= 2) {
				return status;
			}
			Thread.sleep(100);
		}
		return status;
	}
}
