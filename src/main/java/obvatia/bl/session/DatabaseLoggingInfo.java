/*
 * Keeps one eagerly created, server-wide holder of the current logging switches, which can be
 * replaced as a whole and is never null.
 */
package obvatia.bl.session;

/**
 * Holds the logging switches last read from DATABASESETTINGS for the whole server.
 */
public final class DatabaseLoggingInfo {

	private static final DatabaseLoggingInfo INSTANCE = new DatabaseLoggingInfo();

	private volatile DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo = new DatabaseSettingsLoggingInfo();

	private DatabaseLoggingInfo() {
	}

	public static DatabaseLoggingInfo getInstance() {
		return INSTANCE;
	}

	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
		return databaseSettingsLoggingInfo;
	}

	public void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
		// A null argument is ignored, so the getter keeps returning the last non-null settings.
		if (databaseSettingsLoggingInfo != null) {
			this.databaseSettingsLoggingInfo = databaseSettingsLoggingInfo;
		}
	}
}
