/*
 * Wraps one JDBC connection together with its session, its system user ID and an optional
 * CacheManager. TransactionManager creates each instance and marks it released, and any later
 * release calls on it do nothing.
 */
package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;

import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

public class Transaction {

	private final Connection connection;
	private final Session session;
	private long sysUserID;
	private CacheManager cacheManager;
	/**
	 * Set by TransactionManager.releaseTransaction, so that a second release returns at once.
	 */
	private boolean released;

	Transaction(Connection connection, Session session, long sysUserID) {
		this.connection = connection;
		this.session = session;
		this.sysUserID = sysUserID;
	}

	public Connection getConnection() {
		return connection;
	}

	public Session getSession() {
		return session;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public void commit() throws ServerArchipelException {
		try {
			connection.commit();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Skips the rollback on a closed connection and only logs a failure. The cache is cleared
	 * either way, but caching stays on.
	 */
	public void rollback() {
		try {
			if (!connection.isClosed()) {
				connection.rollback();
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "rollback failed");
		}
		if (cacheManager != null) {
			cacheManager.clear();
		}
	}

	/**
	 * Replaces any current CacheManager without clearing the old one.
	 */
	public void startCaching(int mode) {
		cacheManager = new CacheManager();
	}

	public void stopCaching() {
		if (cacheManager != null) {
			cacheManager.clear();
		}
		cacheManager = null;
	}

	public boolean isCaching() {
		return cacheManager != null;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	boolean isReleased() {
		return released;
	}

	void setReleased(boolean released) {
		this.released = released;
	}
}
