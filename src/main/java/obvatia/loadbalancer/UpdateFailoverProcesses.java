/*
 * Runs as a daemon thread that waits UPDATE_PERIOD_MS and then, once a load balancer is set,
 * rewrites every registered process in one transaction of the given session. addService and
 * removeService edit the list from other threads under its monitor, and stopUpdate ends the loop.
 */
package obvatia.loadbalancer;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.spring.DependencyInjector;

/**
 * Thread of a clustered server that keeps the plant processes running on it marked as processed
 * by this server while they are in progress (status 1), so that the cluster knows where each
 * running process is after a change of master; processes no longer in progress are dropped.
 */
public class UpdateFailoverProcesses extends Thread {

	private static final Logger log = Logger.getLogger(UpdateFailoverProcesses.class);
	private static final long UPDATE_PERIOD_MS = 30000L;

	private final Session session;
	/**
	 * Holds at most one entry per plant process ID, since addService removes an older one first.
	 */
	private final ArrayList<IPlantProcess> services = new ArrayList<IPlantProcess>();
	/**
	 * Only tested for null: until it is set, no update runs.
	 */
	private volatile ISlaveAppServer loadBalancer;
	private volatile boolean stopped;

	private IPDPlantProcess pdPlantProcess;

	public UpdateFailoverProcesses(Session session) {
		super("UpdateFailoverProcesses");
		setDaemon(true);
		DependencyInjector.injectDependencies(this);
		this.session = session;
	}

	public void setLoadBalancer(ISlaveAppServer loadBalancer) {
		this.loadBalancer = loadBalancer;
	}

	public void addService(IPlantProcess pp) {
		synchronized (services) {
			removeService(pp);
			services.add(pp);
		}
	}

	public void removeService(IPlantProcess pp) {
		synchronized (services) {
			// Walking backwards keeps removal by index from skipping the next entry.
			for (int i = services.size() - 1; i >= 0; i--) {
				if (services.get(i).getID() == pp.getID()) {
					services.remove(i);
				}
			}
		}
	}

	public void stopUpdate() {
		// The flag is set before the interrupt, so the woken loop sees it and exits.
		stopped = true;
		interrupt();
	}

	@Override
	public void run() {
		AppServer.startNestedSession(session);
		try {
			while (!stopped) {
				try {
					Thread.sleep(UPDATE_PERIOD_MS);
				} catch (InterruptedException e) {
					// An interrupt without stopUpdate just starts a new wait; the first update
					// comes one period after start.
					continue;
				}
				if (loadBalancer != null) {
					update();
				}
			}
		} finally {
			AppServer.endNestedSession();
		}
	}

	private void update() {
		ArrayList<IPlantProcess> running;
		synchronized (services) {
			// Working on a copy keeps the database calls outside the lock and lets removeService
			// run inside the loop.
			running = new ArrayList<IPlantProcess>(services);
		}
		if (running.isEmpty()) {
			return;
		}
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(session);
			for (IPlantProcess pp : running) {
				// A process whose status is not 1 is dropped from the list and left unchanged in
				// the database.
				if (pdPlantProcess.getPlantProcessStatus(trans, pp.getID()) != 1) {
					removeService(pp);
					continue;
				}
				PlantProcess plantProcess = new PlantProcess(pp.getID());
				pdPlantProcess.load(trans, plantProcess);
				plantProcess.setProcessedByAppSrv(AppServer.getInstance().getRegisteredDBObject());
				pdPlantProcess.storeInfo(trans, plantProcess, plantProcess.getSystemUserID());
			}
			trans.commit();
		} catch (Exception e) {
			if (trans != null) {
				try {
					// Any failure rolls back the whole batch, yet processes already dropped in
					// this pass stay dropped.
					trans.rollback();
				} catch (Exception ex) {
					log.debug(ex.getMessage());
				}
			}
			ExceptionHandlerServer.handleWithLogOnly(e, "Failover processes not updated");
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
