/*
 * Timer task that makes the application server read its database logging settings again, under the
 * given session or else the server session. Failures are only logged, so the Timer thread
 * survives, and the nested session always ends.
 */
package obvatia.bl.session;

import java.util.TimerTask;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Timer task: reads again the logging switches of DATABASESETTINGS.
 */
public class TaskUpdateDatabaseLoggingInfo extends TimerTask {

	private final AppServer appServer;
	private final Session session;

	public TaskUpdateDatabaseLoggingInfo(AppServer appServer, Session session) {
		this.appServer = appServer;
		this.session = session;
	}

	@Override
	public void run() {
		AppServer.startNestedSession(session != null ? session : appServer.getServerSession());
		try {
			appServer.updateDBLoggingSettings();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Exception in server task that updates the database logging settings");
		} finally {
			AppServer.endNestedSession();
		}
	}
}
