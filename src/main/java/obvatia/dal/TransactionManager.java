/*
 * Keeps one process-wide instance that owns a pool of idle JDBC connections and hands them out
 * wrapped in Transaction objects. initialize must run before getInstance. It opens a first
 * connection, builds the schema from classpath SQL scripts when the DATABASESETTINGS table is
 * missing, and leaves that connection in the pool. Each transaction takes the most recently
 * returned connection that still validates, or a new one, and releaseTransaction rolls the
 * connection back and returns it to the pool. The pool has its own lock, separate from the static
 * lock.
 */
package obvatia.dal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class TransactionManager {

	private static final Logger log = Logger.getLogger(TransactionManager.class);
	private static final int VALID_TIMEOUT_SECONDS = 5;

	private static TransactionManager instance;

	private final String url;
	private final String user;
	private final String password;
	/**
	 * Holds idle connections with auto-commit off. push and poll both work at the front, so the
	 * last connection returned is the first one reused.
	 */
	private final Deque<Connection> freeConnections = new ArrayDeque<Connection>();

	private TransactionManager(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public static synchronized TransactionManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("TransactionManager not initialized");
		}
		return instance;
	}

	/**
	 * Closes the old instance's idle connections before building a new one. Scripts in db/ run
	 * before those in dbstubs/. If setup fails, the first connection is closed and the handler is
	 * called; instance is replaced only once that call returns.
	 */
	public static synchronized void initialize(String url, String user, String password) throws ServerArchipelException {
		if (instance != null) {
			instance.closeAll();
		}
		TransactionManager tm = new TransactionManager(url, user, password);
		Connection conn = null;
		try {
			conn = tm.openConnection();
			if (!tm.hasTable(conn, "DATABASESETTINGS")) {
				tm.runScripts(conn, "classpath*:db/*.sql");
				tm.runScripts(conn, "classpath*:dbstubs/*.sql");
			}
			conn.commit();
			tm.freeConnections.push(conn);
			conn = null;
		} catch (Exception ex) {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			ExceptionHandlerServer.handle(ex, "", "Cannot initialize database " + url, false, true, null, null);
		}
		instance = tm;
	}

	/**
	 * Every connection starts with auto-commit off, so its work is kept only by an explicit
	 * commit.
	 */
	private Connection openConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(url, user, password);
		conn.setAutoCommit(false);
		return conn;
	}

	private boolean hasTable(Connection conn, String tableName) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		ResultSet rs = md.getTables(null, null, tableName, new String[] { "TABLE" });
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	/**
	 * Files run in filename order, and each statement gets its own Statement. A failing statement
	 * is rethrown with its file name and SQL text, keeping the SQL state and error code. Files
	 * before it stay committed, because each file is committed after its last statement.
	 */
	private void runScripts(Connection conn, String pattern) throws IOException, SQLException {
		Resource[] resources = new PathMatchingResourcePatternResolver(TransactionManager.class.getClassLoader())
				.getResources(pattern);
		Arrays.sort(resources, Comparator.comparing(Resource::getFilename));
		for (Resource resource : resources) {
			log.info("Running " + resource.getFilename());
			for (String sql : readStatements(resource)) {
				Statement stmt = conn.createStatement();
				try {
					stmt.execute(sql);
				} catch (SQLException ex) {
					throw new SQLException(resource.getFilename() + ": " + ex.getMessage() + " in: " + sql, ex.getSQLState(),
							ex.getErrorCode(), ex);
				} finally {
					stmt.close();
				}
			}
			conn.commit();
		}
	}

	/**
	 * Splits a script at lines that end with ';' after trimming; a ';' inside a line does not
	 * split it. Blank lines and '--' lines are dropped only between statements. Lines are joined
	 * with newlines, so "CREATE TABLE t (" followed by "id INT);" gives "CREATE TABLE t (\nid
	 * INT)". Any text left after the last ';' becomes a final statement.
	 */
	private static List<String> readStatements(Resource resource) throws IOException {
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (current.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
					continue;
				}
				if (trimmed.endsWith(";")) {
					current.append(line.substring(0, line.lastIndexOf(';')));
					statements.add(current.toString());
					current.setLength(0);
				} else {
					current.append(line).append('\n');
				}
			}
		} finally {
			reader.close();
		}
		if (current.toString().trim().length() > 0) {
			statements.add(current.toString());
		}
		return statements;
	}

	/**
	 * Each connection is checked outside the lock, so the check does not hold up other threads. An
	 * invalid connection is closed and the next one is tried, and an empty pool opens a new
	 * connection.
	 */
	private Connection takeConnection() throws SQLException {
		Connection conn = null;
		synchronized (freeConnections) {
			conn = freeConnections.poll();
		}
		while (conn != null && !isValidConnection(conn)) {
			try {
				conn.close();
			} catch (SQLException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			synchronized (freeConnections) {
				conn = freeConnections.poll();
			}
		}
		return conn != null ? conn : openConnection();
	}

	/**
	 * If the handler returns instead of throwing, the caller gets null.
	 */
	private Transaction newTransaction(Session session, long sysUserID) throws ServerArchipelException {
		try {
			return new Transaction(takeConnection(), session, sysUserID);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return null;
	}

	/**
	 * Gives 0 when there is no session or no user profile.
	 */
	private static long sysUserIDOf(Session session) {
		return session == null || session.getSysUserProfile() == null ? 0L : session.getSysUserProfile().getID();
	}

	public Transaction getTransaction(Session session) throws ServerArchipelException {
		return newTransaction(session, sysUserIDOf(session));
	}

	public Transaction getServerTransaction() throws ServerArchipelException {
		Session serverSession = AppServer.getInstance().getServerSession();
		return newTransaction(serverSession, sysUserIDOf(serverSession));
	}

	/**
	 * Uses the server session, but with the given user ID in place of the session's own.
	 */
	public Transaction getServerTransactionForSysUserID(long sysUserID) throws ServerArchipelException {
		return newTransaction(AppServer.getInstance().getServerSession(), sysUserID);
	}

	public Transaction getTransactionForDBLogging(long sysUserID) throws ServerArchipelException {
		try {
			// nobody commits the logging transaction: its lines are written at once
			Connection conn = takeConnection();
			conn.setAutoCommit(true);
			return new Transaction(conn, null, sysUserID);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return null;
	}

	/**
	 * Marks the transaction released before anything else, so repeated calls return at once. A
	 * connection that is already closed never reaches the pool. Otherwise uncommitted work is
	 * rolled back before the connection is pooled, and a connection that fails at this step is
	 * closed instead.
	 */
	public void releaseTransaction(Transaction trans) {
		if (trans == null || trans.isReleased()) {
			return;
		}
		trans.setReleased(true);
		trans.stopCaching();
		Connection conn = trans.getConnection();
		try {
			if (conn.isClosed()) {
				return;
			}
			// a logging connection comes back in auto-commit: the pool's connections are not
			conn.setAutoCommit(false);
			conn.rollback();
			synchronized (freeConnections) {
				freeConnections.push(conn);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "releaseTransaction");
			try {
				conn.close();
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	public boolean isReleasable(Transaction trans) {
		return trans != null && !trans.isReleased();
	}

	/**
	 * Any SQLException counts as invalid, and the driver check waits up to 5 seconds.
	 */
	public boolean isValidConnection(Connection conn) {
		try {
			return conn != null && !conn.isClosed() && conn.isValid(VALID_TIMEOUT_SECONDS);
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * Closes only idle connections; those held by open transactions are left alone.
	 */
	public void closeAll() {
		synchronized (freeConnections) {
			for (Connection conn : freeConnections) {
				try {
					conn.close();
				} catch (SQLException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
			freeConnections.clear();
		}
	}
}
