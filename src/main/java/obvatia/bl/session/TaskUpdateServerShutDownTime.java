/*
 * Timer task that makes the application server read the shutdown time again, passing true, and
 * discards the result. It runs under the given session or else the server session. Failures are
 * only logged and the nested session always ends.
 */
package obvatia.bl.session;

import java.util.TimerTask;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Timer task: reads again the shutdown time set for the cluster of this server.
 */
public class TaskUpdateServerShutDownTime extends TimerTask {

	private final AppServer appServer;
	private final Session session;

	public TaskUpdateServerShutDownTime(AppServer appServer, Session session) {
		this.appServer = appServer;
		this.session = session;
	}

	@Override
	public void run() {
		AppServer.startNestedSession(session != null ? session : appServer.getServerSession());
		try {
			appServer.getServerShutDownTime(true);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in server task that updates the server shutdown time");
		} finally {
			AppServer.endNestedSession();
		}
	}
}
