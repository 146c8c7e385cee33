package obvatia.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.NamingException;

import obvatia.exceptions.ServerArchipelException;

/**
 * A remote object exported on an anonymous port when it is created.
 */
public abstract class ABSUnicastRemoteObject extends UnicastRemoteObject {

	private static final long serialVersionUID = 1L;

	protected ABSUnicastRemoteObject() throws RemoteException {
		super();
	}

	protected ABSUnicastRemoteObject(int port) throws RemoteException {
		super(port);
	}

	/**
	 * Withdraws the object from the RMI runtime; calls in progress are cut off.
	 */
	public void shutDown() throws NamingException, RemoteException, ServerArchipelException {
		unexport(this);
	}

	public static boolean unexport(ABSUnicastRemoteObject obj) {
		try {
			return UnicastRemoteObject.unexportObject(obj, true);
		} catch (NoSuchObjectException e) {
			return false;
		}
	}
}
