package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Load balancer of an application server in a cluster. Every server runs the plant processes it
 * is given; the master of the cluster (IMasterAppServer) also decides which server runs them.
 */
public interface ISlaveAppServer {

	void startService();

	void stopService();

	long getAppServerClusterId();

	/**
	 * @return the application server that is master of the cluster, or null when it has none
	 */
	IApplicationServer getMasterInMyCluster();

	long getActualApplicationServerId();

	IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
			throws ServerArchipelException;

	IHeartBeat killProcess(long plantProcessId);

	void killAllRunningProcesses();

	/**
	 * Called (remotely) by the master with its own heart beat.
	 */
	IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat);

	/**
	 * Asks the master to reload the scheduled processes of the cluster.
	 */
	void informMasterForRefresh(boolean refreshProcesses, boolean restartProcesses);

	/**
	 * @return the application server interface of another server, reached through its
	 *         RemoteBridge without a user session
	 */
	IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer)
			throws Exception;
}
