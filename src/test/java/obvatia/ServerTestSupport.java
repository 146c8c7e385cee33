package obvatia;

import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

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
					"db.url=jdbc:h2:mem:test;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,USER,KEY,YEAR,MONTH,DAY,CASE",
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

	/** Runs one statement of a test's own data on a server transaction and commits it. */
	public static void sql(String statement, Object... params) throws Exception {
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.execute();
			trans.commit();
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	/** Runs one statement of a test's own data on the test's transaction, without a commit. */
	public static void sql(Transaction trans, String statement, Object... params) throws Exception {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.execute();
		}
	}

	/** The first column of every row the query returns. */
	public static List<Object> column(String query, Object... params) throws Exception {
		Transaction trans = TransactionManager.getInstance().getServerTransaction();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			List<Object> values = new ArrayList<Object>();
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getObject(1));
				}
			}
			return values;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
