package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Holds the one prepared insert statement for process log lines, shared by all writers on the
 * database logging connection. It is prepared again when the connection changes and closed when
 * the logging transaction is renewed.
 */
public final class AbsLogProcessJobLineSingleton {

	private static final Logger log = Logger.getLogger(AbsLogProcessJobLineSingleton.class);
	private static final AbsLogProcessJobLineSingleton INSTANCE = new AbsLogProcessJobLineSingleton();

	private PreparedStatement dbLoggingStatement;
	private Connection dbLoggingConnection;

	private AbsLogProcessJobLineSingleton() {
	}

	public static AbsLogProcessJobLineSingleton getInstance() {
		return INSTANCE;
	}

	public synchronized PreparedStatement getDBLoggingStatement(Connection conn, String sql) throws SQLException {
		if (dbLoggingStatement == null || dbLoggingConnection != conn || dbLoggingStatement.isClosed()) {
			closeDBLoggingStatement();
			dbLoggingStatement = conn.prepareStatement(sql);
			dbLoggingConnection = conn;
		}
		return dbLoggingStatement;
	}

	public synchronized void closeDBLoggingStatement() {
		if (dbLoggingStatement != null) {
			try {
				dbLoggingStatement.close();
			} catch (SQLException ex) {
				log.warn("Cannot close the process log statement", ex);
			}
		}
		dbLoggingStatement = null;
		dbLoggingConnection = null;
	}
}
