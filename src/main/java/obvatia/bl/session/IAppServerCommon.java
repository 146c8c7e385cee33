package obvatia.bl.session;

import java.rmi.RemoteException;

import obvatia.exceptions.ServerArchipelException;

/**
 * Members every part of the server reaches on the application server.
 */
public interface IAppServerCommon {

	Session getServerSession() throws RemoteException;

	void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg) throws RemoteException, ServerArchipelException;

	void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg, int priority, long systemUser_ID)
			throws RemoteException, ServerArchipelException;
}
