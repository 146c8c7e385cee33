/*
 * Talks to the server only through IRemoteBridge.invoke. Each call is named by interface, method
 * name and parameter types in a RemoteInvocation, and its result is unwrapped with recreate(). The
 * order is fixed: login without a session id, then calls carrying the session's UUID, then logout
 * by numeric session id in a finally block, so the session is closed even when listing the plants
 * fails.
 */
package obvatia.example;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.UserSession;
import obvatia.dal.plant.IPDPlant;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

/**
 * A small client of a running server: java obvatia.example.ExampleClient [host] [port] [user]
 * [password] [station]. It looks up "RemoteBridge", logs in, reads the plants through the plant
 * repository in its own session and logs out.
 */
public final class ExampleClient {

	/**
	 * Lists the login parameter types in the server method's exact order, since the invocation
	 * names the method by these types. The eight values passed at login line up with them one by
	 * one.
	 */
	private static final Class<?>[] LOGIN_TYPES = { String.class, String.class, boolean.class, String.class, String.class,
			int.class, String.class, boolean.class };

	private ExampleClient() {
	}

	public static void main(String[] args) throws Throwable {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1099;
		String user = args.length > 2 ? args[2] : "ABSADM";
		String password = args.length > 3 ? args[3] : "";
		String station = args.length > 4 ? args[4] : "EXAMPLE";

		Registry registry = LocateRegistry.getRegistry(host, port);
		IRemoteBridge bridge = (IRemoteBridge) registry.lookup("RemoteBridge");

		UserSession session;
		try {
			// The password is encrypted with ABSCripto before it is sent, and null is passed as
			// the last argument because no session exists yet.
			session = (UserSession) bridge.invoke(new RemoteInvocation(IAppServer.class, "login", LOGIN_TYPES,
					new Object[] { user, ABSCripto.encryptPassword(password), false, station, "127.0.0.1", 0, "", false },
					null)).recreate();
		} catch (Exception ex) {
			String message = ex.getMessage() == null || ex.getMessage().isEmpty() ? "" : ": " + ex.getMessage();
			System.out.println("Login refused: " + ex.getClass().getSimpleName() + message);
			System.exit(2);
			// Lets the compiler treat session as assigned on every path that reaches the code
			// below, since it does not know that System.exit never returns.
			return;
		}
		System.out.println("Logged in as " + user + ", session " + session.getSessionID() + " (" + session.getSessionUUID() + ")");
		try {
			ArrayList<?> plants = (ArrayList<?>) bridge.invoke(new RemoteInvocation(IPDPlant.class, "getCollection",
					new Class<?>[] { SelectionCriteria.class }, new Object[] { new SelectionCriteria() },
					session.getSessionUUID())).recreate();
			System.out.println("Plants: " + plants.size());
			for (Object o : plants) {
				Plant plant = (Plant) o;
				System.out.println("  " + plant.getID() + " " + plant.getCode() + " " + plant.getName());
			}
		} finally {
			bridge.invoke(new RemoteInvocation(IAppServer.class, "logout", new Class<?>[] { long.class },
					new Object[] { session.getSessionID() }, null)).recreate();
			System.out.println("Logged out");
		}
	}
}
