/*
 * Persists report servers, each a host name and port with an optional cluster and an active flag,
 * in REPORTSERVER. The active flag is stored as "Y"/"N" text and the cluster as a nullable id,
 * converted by readRow and bindValues in FIELDS order. create, store and loadInfo work on
 * statements built from the constructor's SQL. getUnique goes through select to find a server by
 * name and port, and getCollection filters by criteria, including on the cluster's active flag.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportServer;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDReportServer extends PersistenceDelegate<ReportServer> implements IPDReportServer {

	/**
	 * Positions used by readRow and bindValues: 1 id, 2 SERVERNAME, 3 SERVERPORT, 4
	 * REPORTSERVERCLUSTER_ID, 5 ACTIVE, 6 SYSTEMUSER_ID, 7 TIMESTAMP.
	 */
	private static final String FIELDS = "REPORTSERVER_ID, SERVERNAME, SERVERPORT, REPORTSERVERCLUSTER_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	public PDReportServer() {
		TABLENAME = "REPORTSERVER";
		TABLENAME_ID = "REPORTSERVER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into REPORTSERVER (" + FIELDS + ") values (" + getParams(7) + ")";
		// Parameter 1 sets the key to its own value so bindValues fills 2 to 7 as in the insert;
		// parameter 8 selects the row.
		STORE = "update REPORTSERVER set REPORTSERVER_ID = ?, SERVERNAME = ?, SERVERPORT = ?, REPORTSERVERCLUSTER_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPORTSERVER_ID = ?";
		LOAD = "select " + FIELDS + " from REPORTSERVER where REPORTSERVER_ID = ?";
		REMOVE = "delete from REPORTSERVER where REPORTSERVER_ID = ?";
	}

	/**
	 * ACTIVE is true only for exactly "Y", so "N", NULL or other text read as false; a NULL
	 * cluster id becomes a null reference through wasNull, which has to follow its getLong
	 * directly.
	 */
	protected void readRow(ResultSet rs, ReportServer obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setServerName(rs.getString(2));
		obj.setServerPort(rs.getInt(3));
		long reportServerClusterID = rs.getLong(4);
		obj.setReportServerCluster(rs.wasNull() ? null : new ReportServerCluster(reportServerClusterID));
		obj.setActive("Y".equals(rs.getString(5)));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * A missing cluster is written as NUMERIC NULL, and the active flag as "Y" or "N", matching
	 * what readRow expects.
	 */
	private void bindValues(PreparedStatement stmt, ReportServer obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getServerName());
		stmt.setInt(3, obj.getServerPort());
		if (obj.getReportServerCluster() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getReportServerCluster().getID());
		}
		stmt.setString(5, obj.isActive() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	/**
	 * The key comes from getTableNextID; id, user and timestamp are set on the object only after
	 * the insert runs.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, ReportServer obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "REPORTSERVER");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	/**
	 * The where key goes to position 8, after the seven bound columns; zero rows updated raises
	 * NO_DATA_FOUND before the object changes.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, ReportServer obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(8, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Reads the first row for the object's id into it, throwing NO_DATA_FOUND when there is none
	 * and closing the result set either way.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ReportServer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * where is raw SQL appended after "where" when not null; params fill its placeholders in order
	 * and rows come ordered by REPORTSERVER_ID.
	 */
	protected ArrayList<ReportServer> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ReportServer> result = new ArrayList<ReportServer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from REPORTSERVER" + (where == null ? "" : " where " + where) + " order by REPORTSERVER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportServer obj = new ReportServer();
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
	 * Closes the result set before the statement, skipping nulls and passing failures to
	 * handleWithLogOnly.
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

	/**
	 * A report server is the same server when its name and port are the same.
	 */
	@Override
	public long getUnique(Transaction trans, ReportServer po) throws ServerArchipelException {
		// A null candidate and a missing match both give -1, so the result alone cannot tell the
		// two apart.
		if (po == null) {
			return -1L;
		}
		// The port is boxed as Integer for setObject; when several rows match, the lowest
		// REPORTSERVER_ID wins because select orders by it.
		ArrayList<ReportServer> found = select(trans, "SERVERNAME = ? and SERVERPORT = ?", po.getServerName(), Integer.valueOf(po.getServerPort()));
		return found.isEmpty() ? -1L : found.get(0).getID();
	}

	/**
	 * "reportServerClusterActive" maps to a correlated subquery that reads the ACTIVE flag of the
	 * server's cluster, so criteria can filter servers by their cluster's state; it names the
	 * outer table as REPORTSERVER and so needs a query on that table without an alias.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "reportservercluster":
				return "REPORTSERVERCLUSTER_ID";
			case "reportserverclusteractive":
				return "(select c.ACTIVE from REPORTSERVERCLUSTER c where c.REPORTSERVERCLUSTER_ID = REPORTSERVER.REPORTSERVERCLUSTER_ID)";
			default:
				return null;
		}
	}

	/**
	 * Criteria variables are bound only when getSQLWhere yields a clause; otherwise all servers
	 * are returned in id order.
	 */
	@Override
	public ArrayList<ReportServer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ReportServer> result = new ArrayList<ReportServer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from REPORTSERVER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by REPORTSERVER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportServer obj = new ReportServer();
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

}
