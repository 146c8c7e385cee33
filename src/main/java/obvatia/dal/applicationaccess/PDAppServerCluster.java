/*
 * Reads and writes AppServerCluster rows in APPSERVERCLUSTER and answers two status questions
 * about clusters. The SQL set in the constructor and in the instance initializer is bound by
 * create, store and loadInfo on the statement they are given, and readRow maps FIELDS order onto
 * the object. getClusterShutDownTimeForServer and isClusterUp join the cluster with
 * APPSERVERCLUSTERCONTENT, which links application servers to a cluster and holds their
 * ACTUALSTATUS. When an SQLException in a query method is handled and handle returns, the method
 * gives back an empty list, null or false.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAppServerCluster extends PersistenceDelegate<AppServerCluster> implements IPDAppServerCluster {

	/**
	 * There are seven columns, and both readRow's indexes 1 to 7 and CREATE's getParams(7) depend
	 * on this order.
	 */
	private static final String FIELDS = "APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPLICATIONSERVER_ID, SHUTDOWNTIME, SYSTEMUSER_ID, TIMESTAMP";

	public PDAppServerCluster() {
		TABLENAME = "APPSERVERCLUSTER";
		TABLENAME_ID = "APPSERVERCLUSTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into APPSERVERCLUSTER (" + FIELDS + ") values (" + getParams(7) + ")";
		// The key is set at position 1 and matched at position 8, and store binds the same id to
		// both.
		STORE = "update APPSERVERCLUSTER set APPSERVERCLUSTER_ID = ?, CODE = ?, DESCRIPTION = ?, MASTERAPPLICATIONSERVER_ID = ?, SHUTDOWNTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPSERVERCLUSTER_ID = ?";
		LOAD = "select " + FIELDS + " from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?";
	}

	protected void readRow(ResultSet rs, AppServerCluster obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		// wasNull after getLong tells a NULL master server from id 0; only a non-null id yields an
		// ApplicationServer holding that id.
		long masterApplicationServerID = rs.getLong(4);
		obj.setMasterApplicationServer(rs.wasNull() ? null : new ApplicationServer(masterApplicationServerID));
		// SHUTDOWNTIME may be NULL, which getTimestamp returns as null; isClusterUp treats a NULL
		// shutdown time as no shutdown.
		obj.setShutDownTime(rs.getTimestamp(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Fills positions 2 to 7 for both CREATE and STORE. The shutdown time is written as the object
	 * holds it, while the user and time come from the arguments.
	 */
	private void bindValues(PreparedStatement stmt, AppServerCluster obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		if (obj.getMasterApplicationServer() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getMasterApplicationServer().getID());
		}
		stmt.setTimestamp(5, obj.getShutDownTime());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AppServerCluster obj, long sysUserID) throws Exception {
		// The generated id overwrites any id on the object, but only once the insert has run.
		long id = getTableNextID(conn, "APPSERVERCLUSTER");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AppServerCluster obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(8, obj.getID());
		// No row updated means the id is unknown, and it is raised as an SQLException with vendor
		// code NO_DATA_FOUND before the object is touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AppServerCluster obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result becomes the same NO_DATA_FOUND error, and the result set is closed
			// in the finally either way.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<AppServerCluster> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AppServerCluster> result = new ArrayList<AppServerCluster>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Params bind to the placeholders in order from 1, and a null where selects every
			// cluster, ordered by id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from APPSERVERCLUSTER" + (where == null ? "" : " where " + where) + " order by APPSERVERCLUSTER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AppServerCluster obj = new AppServerCluster();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set before the statement, skips nulls, and only logs a close failure.
	 */
	protected static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Only masterApplicationServer, in any letter case, maps to a column; every other property
		// name gives null.
		switch (property.toLowerCase()) {
			case "masterapplicationserver":
				return "MASTERAPPLICATIONSERVER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AppServerCluster> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AppServerCluster> result = new ArrayList<AppServerCluster>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from APPSERVERCLUSTER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by APPSERVERCLUSTER_ID");
			// Binding happens only when getSQLWhere produced a clause, since the plain select has
			// no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AppServerCluster obj = new AppServerCluster();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}


	{
		// This instance initializer runs at each construction, before the constructor body. The
		// lock query reads the audit columns with "for update", so the selected row stays locked
		// until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ? for update";
	}

	@Override
	public Timestamp getClusterShutDownTimeForServer(Transaction trans, long applicationServerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select c.SHUTDOWNTIME from APPSERVERCLUSTER c, APPSERVERCLUSTERCONTENT cc "
					+ "where cc.APPSERVERCLUSTER_ID = c.APPSERVERCLUSTER_ID and cc.APPLICATIONSERVER_ID = ?");
			stmt.setLong(1, applicationServerID);
			rs = stmt.executeQuery();
			// Only the first row is read. Null comes back both when the server is in no cluster
			// and when its cluster's SHUTDOWNTIME is NULL.
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * A cluster is up when it has no shutdown time in the past and at least one of its servers
	 * has status 1 (running).
	 */
	@Override
	public boolean isClusterUp(Transaction trans, long appServerClusterID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select count(*) from APPSERVERCLUSTER c, APPSERVERCLUSTERCONTENT cc "
					+ "where cc.APPSERVERCLUSTER_ID = c.APPSERVERCLUSTER_ID and c.APPSERVERCLUSTER_ID = ? and cc.ACTUALSTATUS = 1 "
					+ "and (c.SHUTDOWNTIME is null or c.SHUTDOWNTIME > ?)");
			stmt.setLong(1, appServerClusterID);
			// The bound is the current time of this JVM. A shutdown time equal to or before it
			// counts as down, so a cluster whose shutdown is one minute ahead still counts as up.
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			// count(*) returns one row. Two running servers give a count of 2 and true, while a
			// past shutdown time or no server with ACTUALSTATUS 1 gives 0 and false.
			return rs.next() && rs.getLong(1) > 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return false;
	}
}
