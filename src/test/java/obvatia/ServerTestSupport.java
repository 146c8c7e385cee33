package obvatia;

import java.net.ServerSocket;
import java.util.Properties;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;

/**
 * Starts the server once per test run the way Main does, on an in-memory H2 database and a free
 * RMI port, and binds its server session to the calling thread.
 */
public final class ServerTestSupport {

	private static ServerMgr serverMgr;

	private ServerTestSupport() {
	}

	public static synchronized ServerMgr start() throws Exception {
		if (serverMgr == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Properties settings = Main.readSettings(new String[] {
					"db.url=jdbc:h2:mem:test;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,USER,KEY,YEAR,MONTH,DAY",
					"rmi.port=" + port, "server.version=1.0" });
			serverMgr = Main.prepare(settings);
			serverMgr.startServer();
		}
		return serverMgr;
	}

	public static void bindServerSession() throws Exception {
		start();
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
	}

	public static void unbindSession() {
		AppServer.endNestedSession();
	}
}
