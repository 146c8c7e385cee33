/*
 * The timer set up in startService calls onTimer every HEARTBEAT_PERIOD_MS inside a nested server
 * session. Each getSlaveHeartBeat call from the master moves lastMasterHeartBeat forward; once
 * that time is older than MASTER_TIMEOUT_MS, the service stops itself and asks AppServer for a
 * restart. Runs are kept in runningProcesses, one thread per plant process ID, and every heart
 * beat handed out is built from that map. The cluster's servers and master are read from the
 * database on each call.
 */
package obvatia.loadbalancer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.spring.DependencyInjector;

/**
 * Load balancer of a server that is not master of its cluster: it runs the plant processes the
 * master sends, answers the master's heart beats, and tries to become master when the master has
 * been silent for MASTER_TIMEOUT_MS.
 */
public class LoadBalancerSlave implements ISlaveAppServer {

	protected static final Logger log = Logger.getLogger(LoadBalancerSlave.class);

	protected static final long HEARTBEAT_PERIOD_MS = 20000L;
	/**
	 * The timeout is 80000 ms and the check runs every 20000 ms, so takeover starts on the first
	 * tick strictly more than 80000 ms after the last beat. Example: a beat at 0 s with ticks at
	 * 20, 40, 60 and 80 s fires only at 100 s.
	 */
	protected static final long MASTER_TIMEOUT_MS = 4 * HEARTBEAT_PERIOD_MS;
	/**
	 * Selects ID, name and port of each server in the cluster whose ID differs from the second
	 * parameter; getOtherServersInMyCluster reads the columns by position.
	 */
	private static final String CLUSTER_SERVERS = "select a.APPLICATIONSERVER_ID, a.SERVERNAME, a.SERVERPORT "
			+ "from APPSERVERCLUSTERCONTENT c, APPLICATIONSERVER a "
			+ "where a.APPLICATIONSERVER_ID = c.APPLICATIONSERVER_ID and c.APPSERVERCLUSTER_ID = ? and a.APPLICATIONSERVER_ID <> ?";

	protected final long clusterId;
	protected Timer timer;
	/**
	 * Plant process ID to the thread running it; every access holds this map's monitor.
	 */
	private final HashMap<Long, Thread> runningProcesses = new HashMap<Long, Thread>();
	/**
	 * Written by the master's remote calls and read on the timer thread, hence volatile.
	 */
	private volatile long lastMasterHeartBeat;

	/**
	 * Filled by the constructor's injection through their IPD type names, and left null when no
	 * application context is set.
	 */
	private IPDAppServerCluster pdAppServerCluster;
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDApplicationServer pdApplicationServer;
	private IPDPlantProcess pdPlantProcess;

	public LoadBalancerSlave(long clusterId) {
		// Injection walks up the class hierarchy, so this one call also fills these fields for a
		// LoadBalancerMaster.
		DependencyInjector.injectDependencies(this);
		this.clusterId = clusterId;
	}

	@Override
	public synchronized void startService() {
		// Without this reset, the first tick would compare against a zero timestamp, which is far
		// past MASTER_TIMEOUT_MS, and would start a takeover at once.
		lastMasterHeartBeat = System.currentTimeMillis();
		// Daemon timer: the first run comes one period after start, and each later run one period
		// after the previous one.
		timer = new Timer("LoadBalancer-" + clusterId, true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runInServerSession();
			}
		}, HEARTBEAT_PERIOD_MS, HEARTBEAT_PERIOD_MS);
	}

	protected void runInServerSession() {
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			onTimer();
		} finally {
			AppServer.endNestedSession();
		}
	}

	@Override
	public synchronized void stopService() {
		// A second call finds timer null and does nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected synchronized boolean isStarted() {
		return timer != null;
	}

	/**
	 * A slave whose master stopped sending heart beats asks the server to restart its load
	 * balancer as master; AppServer.tryToBecomeMaster decides.
	 */
	protected void onTimer() {
		if (isStarted() && System.currentTimeMillis() - lastMasterHeartBeat > MASTER_TIMEOUT_MS) {
			log.warn("No heart beat from the master of cluster " + clusterId + ", trying to take over");
			// Stopping first cancels the timer, so no later tick starts a second takeover while
			// the restart thread runs.
			stopService();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppServer.startNestedSession(AppServer.getInstance().getServerSession());
					try {
						AppServer.getInstance().reStartLoadBalancerService(false);
					} finally {
						AppServer.endNestedSession();
					}
				}
			}, "LoadBalancer-takeover-" + clusterId).start();
		}
	}

	@Override
	public long getAppServerClusterId() {
		return clusterId;
	}

	@Override
	public long getActualApplicationServerId() {
		ApplicationServer registered = AppServer.getInstance().getRegisteredDBObject();
		return registered == null ? -1 : registered.getID();
	}

	@Override
	public IApplicationServer getMasterInMyCluster() {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			AppServerCluster cluster = new AppServerCluster(clusterId);
			pdAppServerCluster.loadInfo(trans, cluster);
			// A missing master or an ID of 0 or less means the cluster has none; read errors are
			// logged and also give null.
			if (cluster.getMasterApplicationServer() == null || cluster.getMasterApplicationServer().getID() <= 0) {
				return null;
			}
			return loadApplicationServer(trans, cluster.getMasterApplicationServer().getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read the master of cluster " + clusterId);
			return null;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	protected IApplicationServer loadApplicationServer(Transaction trans, long applicationServerId)
			throws ServerArchipelException {
		ApplicationServer as = new ApplicationServer(applicationServerId);
		pdApplicationServer.loadInfo(trans, as);
		return new ApplicationServerInfo(as.getID(), as.getServerName(), as.getServerPort());
	}

	/**
	 * @return the servers of the cluster other than this one
	 */
	protected ArrayList<IApplicationServer> getOtherServersInMyCluster() {
		ArrayList<IApplicationServer> servers = new ArrayList<IApplicationServer>();
		long myId = getActualApplicationServerId();
		Transaction trans = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			stmt = trans.getConnection().prepareStatement(CLUSTER_SERVERS);
			stmt.setLong(1, clusterId);
			stmt.setLong(2, myId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				servers.add(new ApplicationServerInfo(rs.getLong(1), rs.getString(2), rs.getInt(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read the servers of cluster " + clusterId);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.debug(e.getMessage());
			}
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		return servers;
	}

	/**
	 * Runs the plant process on this server, in its own thread.
	 */
	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
			throws ServerArchipelException {
		final long plantProcessId = pp.getID();
		synchronized (runningProcesses) {
			// This first check skips the database load for a process that already runs here.
			if (runningProcesses.containsKey(plantProcessId)) {
				log.info("Plant process " + plantProcessId + " already runs on this server");
				return createHeartBeat();
			}
		}
		PlantProcess plantProcess = new PlantProcess(plantProcessId);
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// A failing load reaches the caller before any thread or map entry exists.
			pdPlantProcess.load(trans, plantProcess);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
		final TaskScheduledProcess task = new TaskScheduledProcess(plantProcess, null, null, null);
		// The reschedule flag is set only for runs not started from a client.
		task.setRescheduleProcess(!startedFromClient);
		final PlantProcess running = plantProcess;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// Clears the map entry and the failover registration whether the task ends
					// normally or throws.
					synchronized (runningProcesses) {
						runningProcesses.remove(plantProcessId);
					}
					AppServer.getInstance().removeProcessForUpdateFailover(running);
				}
			}
		}, "PlantProcess-" + plantProcessId);
		synchronized (runningProcesses) {
			// Checked again under the lock because another call may have registered the same ID
			// while this one was loading; only one of them starts its thread.
			if (runningProcesses.containsKey(plantProcessId)) {
				log.info("Plant process " + plantProcessId + " already runs on this server");
				return createHeartBeat();
			}
			runningProcesses.put(plantProcessId, thread);
		}
		// Registered for failover before the thread starts, so the removal in its finally always
		// comes after this add.
		AppServer.getInstance().addProcessForUpdateFailover(running);
		log.info("Plant process " + plantProcessId + " started at " + startedTime
				+ (startedFromClient ? " by a user" : " by the scheduler"));
		thread.start();
		return createHeartBeat();
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		Thread thread;
		synchronized (runningProcesses) {
			// The entry goes before the interrupt, so the returned heart beat no longer lists the
			// process. The run stops only as far as the task reacts to interruption, and an
			// unknown ID changes nothing.
			thread = runningProcesses.remove(plantProcessId);
		}
		if (thread != null) {
			thread.interrupt();
		}
		return createHeartBeat();
	}

	@Override
	public void killAllRunningProcesses() {
		ArrayList<Thread> threads;
		synchronized (runningProcesses) {
			// Copied and cleared under the lock, then interrupted outside it.
			threads = new ArrayList<Thread>(runningProcesses.values());
			runningProcesses.clear();
		}
		for (Thread thread : threads) {
			thread.interrupt();
		}
	}

	protected boolean isRunningHere(long plantProcessId) {
		synchronized (runningProcesses) {
			return runningProcesses.containsKey(plantProcessId);
		}
	}

	protected int getNoOfRunningProcesses() {
		synchronized (runningProcesses) {
			return runningProcesses.size();
		}
	}

	protected IHeartBeat createHeartBeat() {
		synchronized (runningProcesses) {
			// Built while holding the lock, so no start or kill changes the key set during
			// construction.
			return new HeartBeat(getActualApplicationServerId(), runningProcesses.keySet());
		}
	}

	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		// Only a non-null master heart beat counts as a sign of life.
		if (masterHeartBeat != null) {
			lastMasterHeartBeat = System.currentTimeMillis();
		}
		return createHeartBeat();
	}

	/**
	 * Marks the master's row of the cluster content with status 4, which makes the master reload
	 * its scheduled processes.
	 */
	@Override
	public void informMasterForRefresh(boolean refreshProcesses, boolean restartProcesses) {
		// Nothing is written when no refresh is asked for or no master is found.
		if (!refreshProcesses && !restartProcesses) {
			return;
		}
		IApplicationServer master = getMasterInMyCluster();
		if (master == null) {
			return;
		}
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getServerTransaction();
			// The row is addressed by the master's ID and this cluster; errors are only logged.
			AppServerClusterContent content = new AppServerClusterContent(master.getID());
			content.setAppServerCluster(new AppServerCluster(clusterId));
			content.setActualStatus(4);
			pdAppServerClusterContent.store(trans, content);
			trans.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot inform the master of cluster " + clusterId);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer)
			throws Exception {
		// Each call looks up the bridge again in the registry at the server's host and port, and
		// lookup failures reach the caller.
		final IRemoteBridge bridge = (IRemoteBridge) LocateRegistry
				.getRegistry(applicationServer.getServerName(), applicationServer.getServerPort()).lookup("RemoteBridge");
		return (IAppServer) Proxy.newProxyInstance(IAppServer.class.getClassLoader(), new Class<?>[] { IAppServer.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// equals and hashCode are answered locally by identity, and other Object
						// methods run on the handler itself.
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0];
							}
							if ("hashCode".equals(method.getName())) {
								return System.identityHashCode(proxy);
							}
							return method.invoke(this, args);
						}
						// Every other call is sent with a null session UUID, which
						// RemoteInvocation documents as running in the server session; recreate
						// rethrows the remote exception on this side.
						RemoteInvocationResult result = bridge.invoke(new RemoteInvocation(IAppServer.class, method, args, null));
						return result.recreate();
					}
				});
	}
}
