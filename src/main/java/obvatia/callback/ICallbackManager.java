package obvatia.callback;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of the server's callback manager: clients register the callback objects they export.
 */
public interface ICallbackManager extends Remote {

	void registerCallbackObject(CallbackObject callbackObject) throws RemoteException;

	void unregisterCallbackObject(CallbackObject callbackObject) throws RemoteException;
}
