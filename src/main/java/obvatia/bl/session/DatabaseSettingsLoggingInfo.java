/*
 * Carries four independent boolean switches, one for each pairing of database session or stack
 * trace logging with the application or report server; all four are false in a new instance.
 */
package obvatia.bl.session;

import java.io.Serializable;

/**
 * The logging switches of DATABASESETTINGS: database session and stack trace logging for the
 * application and report servers.
 */
public class DatabaseSettingsLoggingInfo implements Serializable {

	/**
	 * This is the type that IAppServer.updateDatabaseLoggingSettings takes and the type that
	 * DatabaseLoggingInfo holds as its current settings.
	 */
	private static final long serialVersionUID = 1L;

	private boolean logDBSessionAppServer;
	private boolean logDBSessionRepServer;
	private boolean logStackTraceAppServer;
	private boolean logStackTraceRepServer;

	public boolean isLogDBSessionAppServer() {
		return logDBSessionAppServer;
	}

	public void setLogDBSessionAppServer(boolean logDBSessionAppServer) {
		this.logDBSessionAppServer = logDBSessionAppServer;
	}

	public boolean isLogDBSessionRepServer() {
		return logDBSessionRepServer;
	}

	public void setLogDBSessionRepServer(boolean logDBSessionRepServer) {
		this.logDBSessionRepServer = logDBSessionRepServer;
	}

	public boolean isLogStackTraceAppServer() {
		return logStackTraceAppServer;
	}

	public void setLogStackTraceAppServer(boolean logStackTraceAppServer) {
		this.logStackTraceAppServer = logStackTraceAppServer;
	}

	public boolean isLogStackTraceRepServer() {
		return logStackTraceRepServer;
	}

	public void setLogStackTraceRepServer(boolean logStackTraceRepServer) {
		this.logStackTraceRepServer = logStackTraceRepServer;
	}
}
