/*
 * Session, connection-count and shutdown operations, each declaring RemoteException; shutDown also
 * declares the exceptions of ABSUnicastRemoteObject.shutDown.
 */
package obvatia.proxy;

import java.rmi.RemoteException;

import javax.naming.NamingException;

import obvatia.exceptions.ServerArchipelException;

/**
 * What the server manager asks of the application server.
 */
public interface IAppServerMgr {

	/**
	 * Sessions are addressed by their numeric ID.
	 */
	void logout(long sessionID) throws RemoteException;

	void showSessionsToUI() throws RemoteException;

	void cleanUpSessions() throws RemoteException;

	long getActiveConnectionsCount() throws RemoteException;

	long getConnectionsSingleCount() throws RemoteException;

	long getConnectionsFullCount() throws RemoteException;

	void shutDown() throws NamingException, RemoteException, ServerArchipelException;
}
