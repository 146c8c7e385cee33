/*
 * Each timer run first checks in the database that this server is still master, then sends its
 * heart beat to every other server of the cluster and keeps the answers. startProcess and
 * killProcess use those cached heart beats to find where a process already runs and which server
 * is less busy. They forward the call through the RemoteBridge proxy of LoadBalancerSlave, and a
 * local run of the superclass is the last resort.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Load balancer of the master of a cluster: every HEARTBEAT_PERIOD_MS it sends its heart beat to
 * the other servers of the cluster and keeps their answers; a process run goes to the reachable
 * server with the fewest running processes (this server when it is not busier). It steps back to
 * slave when the cluster names another master.
 */
public class LoadBalancerMaster extends LoadBalancerSlave implements IMasterAppServer {

	/**
	 * Servers that answered the last poll, by ID; slaveHeartBeats holds each one's answer under
	 * the same key. Both are guarded by the monitor of slaves and replaced together, so every key
	 * of one is a key of the other.
	 */
	private final HashMap<Long, IApplicationServer> slaves = new HashMap<Long, IApplicationServer>();
	private final HashMap<Long, IHeartBeat> slaveHeartBeats = new HashMap<Long, IHeartBeat>();

	public LoadBalancerMaster(long clusterId) {
		super(clusterId);
	}

	@Override
	public synchronized void startService() {
		super.startService();
		// One extra run with no delay, so the master polls its slaves at once instead of waiting
		// the first HEARTBEAT_PERIOD_MS of the periodic schedule.
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				runInServerSession();
			}
		}, 0L);
	}

	@Override
	protected void onTimer() {
		if (!isStarted()) {
			return;
		}
		// Calls the superclass to read the master from the database, since the override below
		// always names this server; a null master leaves this server acting as master.
		IApplicationServer master = super.getMasterInMyCluster();
		if (master != null && master.getID() != getActualApplicationServerId()) {
			log.warn("Server " + master + " took over cluster " + clusterId + ", continuing as slave");
			stopService();
			// The restart runs on its own thread in its own nested server session, so this timer
			// task can return after the cancel.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppServer.startNestedSession(AppServer.getInstance().getServerSession());
					try {
						AppServer.getInstance().reStartLoadBalancerService(true);
					} finally {
						AppServer.endNestedSession();
					}
				}
			}, "LoadBalancer-resign-" + clusterId).start();
			return;
		}
		IHeartBeat myHeartBeat = createHeartBeat();
		// Answers are gathered without the lock, since each remote call may block, and swapped in
		// below in one step. A server that fails or answers null drops out until it answers again.
		HashMap<Long, IApplicationServer> reachable = new HashMap<Long, IApplicationServer>();
		HashMap<Long, IHeartBeat> heartBeats = new HashMap<Long, IHeartBeat>();
		for (IApplicationServer server : getOtherServersInMyCluster()) {
			try {
				IHeartBeat hb = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(server)
						.retrieveSlaveHeartBeat(myHeartBeat);
				if (hb != null) {
					reachable.put(server.getID(), server);
					heartBeats.put(server.getID(), hb);
				}
			} catch (Exception e) {
				log.debug("Server " + server + " of cluster " + clusterId + " not reachable: " + e.getMessage());
			}
		}
		synchronized (slaves) {
			slaves.clear();
			slaves.putAll(reachable);
			slaveHeartBeats.clear();
			slaveHeartBeats.putAll(heartBeats);
		}
	}

	@Override
	public IApplicationServer getMasterInMyCluster() {
		AppServer appServer = AppServer.getInstance();
		return new ApplicationServerInfo(getActualApplicationServerId(), appServer.getHostName(), appServer.getPortNumber());
	}

	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
			throws ServerArchipelException {
		if (isRunningHere(pp.getID())) {
			return createHeartBeat();
		}
		ArrayList<IApplicationServer> candidates = new ArrayList<IApplicationServer>();
		synchronized (slaves) {
			// A process that a slave already lists is not started again; that slave's heart beat
			// is returned.
			for (IHeartBeat hb : slaveHeartBeats.values()) {
				if (hb.getRunningPlantProcessIds().contains(pp.getID())) {
					return hb;
				}
			}
			// A candidate must be strictly less busy than the best seen so far, and each one is
			// pushed to the front, so the least busy is tried first and ties keep the run here.
			// Example: 3 here, then slaves A 2, B 5, C 1 in that order gives [C, A], tried as C,
			// then A, then this server.
			int least = getNoOfRunningProcesses();
			for (Long id : slaves.keySet()) {
				int running = slaveHeartBeats.get(id).getRunningPlantProcessIds().size();
				if (running < least) {
					least = running;
					candidates.add(0, slaves.get(id));
				}
			}
		}
		for (IApplicationServer server : candidates) {
			try {
				IHeartBeat hb = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(server)
						.startProcess(startedTime, pp, startedFromClient);
				if (hb != null) {
					synchronized (slaves) {
						// Caching the reply lets the next call count this run before the next
						// poll.
						slaveHeartBeats.put(server.getID(), hb);
					}
					return hb;
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Plant process " + pp.getID() + " could not be started on " + server);
			}
		}
		return super.startProcess(startedTime, pp, startedFromClient);
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		if (isRunningHere(plantProcessId)) {
			return super.killProcess(plantProcessId);
		}
		IApplicationServer runningOn = null;
		synchronized (slaves) {
			for (Long id : slaveHeartBeats.keySet()) {
				if (slaveHeartBeats.get(id).getRunningPlantProcessIds().contains(plantProcessId)) {
					runningOn = slaves.get(id);
				}
			}
		}
		// A failed remote kill is logged and answered with this server's own heart beat, as is an
		// ID that no server lists.
		if (runningOn != null) {
			try {
				IAppServer remote = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(runningOn);
				IHeartBeat hb = remote.killProcess(plantProcessId);
				if (hb != null) {
					synchronized (slaves) {
						slaveHeartBeats.put(runningOn.getID(), hb);
					}
				}
				return hb;
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Plant process " + plantProcessId + " could not be killed on " + runningOn);
			}
		}
		return createHeartBeat();
	}

	/**
	 * A master asked for its heart beat by another master answers, but does not take the asker
	 * for its master.
	 */
	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		return createHeartBeat();
	}

	@Override
	public void informMasterForRefresh(boolean refreshProcesses, boolean restartProcesses) {
		// The master reloads its schedule directly instead of marking its database row the way a
		// slave does.
		if (refreshProcesses || restartProcesses) {
			AppServer.getInstance().updateServerScheduledProcessesList();
		}
	}
}
