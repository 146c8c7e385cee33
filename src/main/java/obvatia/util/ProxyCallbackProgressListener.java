/*
 * Relays a running process's progress to a remote CallbackObject and turns a cancellation request
 * from it into a ProcessCancelledException. Most calls go through forward, which sends one update
 * and then polls isCancelled, so a cancel only takes effect when the process next reports
 * progress. The first RemoteException in forward drops the callback, after which every reporting
 * call does nothing. endProcess and setCancelledMessage only log such a failure, keep the callback
 * and never throw for a cancellation.
 */
package obvatia.util;

import java.io.Serializable;
import java.rmi.RemoteException;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

import org.apache.log4j.Logger;

public class ProxyCallbackProgressListener {

	private static final Logger log = Logger.getLogger(ProxyCallbackProgressListener.class);

	/**
	 * Null when no listener was given or after a remote failure in forward; every method checks it
	 * first.
	 */
	private CallbackObject callback;

	public ProxyCallbackProgressListener(CallbackObject callback) {
		this.callback = callback;
	}

	public CallbackObject getCallbackObject() {
		return callback;
	}

	private interface Call {
		void run(CallbackObject cb) throws RemoteException;
	}

	private void forward(Call call) {
		if (callback == null) {
			return;
		}
		boolean cancelled;
		try {
			call.run(callback);
			cancelled = callback.isCancelled();
		} catch (RemoteException ex) {
			log.warn("Progress listener not reachable, progress is no longer reported: " + ex.getMessage());
			// Dropping the callback turns every later call into a no-op, so one lost listener logs
			// one warning instead of one per progress step.
			callback = null;
			return;
		}
		if (cancelled) {
			throw new ProcessCancelledException();
		}
	}

	public void startProcess() {
		forward(cb -> cb.startProcess());
	}

	public void endProcess() {
		if (callback == null) {
			return;
		}
		try {
			callback.endProcess();
		} catch (RemoteException ex) {
			log.warn("Progress listener not reachable: " + ex.getMessage());
		}
	}

	public void endProcess(Session session) {
		endProcess();
	}

	public void setMessage(String message) {
		forward(cb -> cb.setMessage(message));
	}

	public void setErrorMessage(String message) {
		forward(cb -> cb.setErrorMessage(message));
	}

	public void setWarningMessage(String message) {
		forward(cb -> cb.setWarningMessage(message));
	}

	public void setCancelledMessage(String message) {
		if (callback == null) {
			return;
		}
		try {
			callback.setCancelledMessage(message);
		} catch (RemoteException ex) {
			log.warn("Progress listener not reachable: " + ex.getMessage());
		}
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		forward(cb -> cb.setNoOfUnitsBar(noOfUnits));
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
		forward(cb -> cb.setNoOfSubunitsBar(noOfSubunits));
	}

	public void incrementBar() {
		forward(cb -> cb.incrementBar());
	}

	public void incrementSubUnitsBar() {
		forward(cb -> cb.incrementSubUnitsBar());
	}

	public void addProcessedObject(Serializable processedObject) {
		forward(cb -> cb.addProcessedObject(processedObject));
	}
}
