package obvatia.callback;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Progress listener that a client exports and passes to a server job; the server reports progress
 * through it (usually wrapped in obvatia.util.ProxyCallbackProgressListener).
 */
public interface CallbackObject extends Remote {

	void startProcess() throws RemoteException;

	void endProcess() throws RemoteException;

	void setMessage(String message) throws RemoteException;

	void setErrorMessage(String message) throws RemoteException;

	void setWarningMessage(String message) throws RemoteException;

	void setCancelledMessage(String message) throws RemoteException;

	void setNoOfUnitsBar(int noOfUnits) throws RemoteException;

	void setNoOfSubunitsBar(int noOfSubunits) throws RemoteException;

	void incrementBar() throws RemoteException;

	void incrementSubUnitsBar() throws RemoteException;

	void addProcessedObject(Serializable processedObject) throws RemoteException;

	boolean isCancelled() throws RemoteException;
}
