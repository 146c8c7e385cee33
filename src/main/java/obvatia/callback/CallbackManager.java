/*
 * Keeps one RMI-exported register of client callback objects, created lazily through the
 * synchronized getInstance. Registering ignores null and objects already listed (by equals), and
 * unregistering removes one entry. getCallbackObjects returns a copy, so callers can iterate over
 * it while objects register or leave.
 */
package obvatia.callback;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Server-wide register of the callback objects the clients exported.
 */
public class CallbackManager extends UnicastRemoteObject implements ICallbackManager {

	private static final long serialVersionUID = 1L;
	private static CallbackManager instance;

	private final List<CallbackObject> callbackObjects = new ArrayList<CallbackObject>();

	private CallbackManager() throws RemoteException {
		super();
	}

	/**
	 * Creating the instance exports it through UnicastRemoteObject, and an export failure becomes
	 * an IllegalStateException.
	 */
	public static synchronized CallbackManager getInstance() {
		if (instance == null) {
			try {
				instance = new CallbackManager();
			} catch (RemoteException e) {
				throw new IllegalStateException("Cannot export the callback manager", e);
			}
		}
		return instance;
	}

	@Override
	public synchronized void registerCallbackObject(CallbackObject callbackObject) {
		if (callbackObject != null && !callbackObjects.contains(callbackObject)) {
			callbackObjects.add(callbackObject);
		}
	}

	@Override
	public synchronized void unregisterCallbackObject(CallbackObject callbackObject) {
		callbackObjects.remove(callbackObject);
	}

	public synchronized List<CallbackObject> getCallbackObjects() {
		return new ArrayList<CallbackObject>(callbackObjects);
	}
}
