/*
 * Persists ApplicationServer rows holding a name, port and key, and looks up registered servers.
 * create, store and loadInfo bind the constructor's SQL on the statement they are handed, and
 * readRow maps the six FIELDS columns. The registration query lists its first six columns in that
 * same order, so readRow serves it too. getRegisteredServer matches on name, ignoring case, and on
 * port, and returns an AppServerClusterContent carrying cluster and status when a link row exists.
 * The second overload copies that result into the caller's object, and other helpers update the
 * timestamp, run a count statement and list servers by cluster membership.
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
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDApplicationServer extends PersistenceDelegate<ApplicationServer> implements IPDApplicationServer {

	/**
	 * There are six columns, and readRow's indexes, CREATE's getParams(6) and the registration
	 * query's first six columns all follow this order.
	 */
	private static final String FIELDS = "APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT, SERVERKEY, SYSTEMUSER_ID, TIMESTAMP";

	public PDApplicationServer() {
		TABLENAME = "APPLICATIONSERVER";
		TABLENAME_ID = "APPLICATIONSERVER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into APPLICATIONSERVER (" + FIELDS + ") values (" + getParams(6) + ")";
		// The key is set at position 1 and matched at position 7, and store binds the same id to
		// both.
		STORE = "update APPLICATIONSERVER set APPLICATIONSERVER_ID = ?, SERVERNAME = ?, SERVERPORT = ?, SERVERKEY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPLICATIONSERVER_ID = ?";
		LOAD = "select " + FIELDS + " from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
		REMOVE = "delete from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
	}

	protected void readRow(ResultSet rs, ApplicationServer obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setServerName(rs.getString(2));
		obj.setServerPort(rs.getInt(3));
		obj.setServerKey(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Fills positions 2 to 6 for CREATE and STORE alike, with the user and time taken from the
	 * arguments.
	 */
	private void bindValues(PreparedStatement stmt, ApplicationServer obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getServerName());
		stmt.setInt(3, obj.getServerPort());
		stmt.setString(4, obj.getServerKey());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ApplicationServer obj, long sysUserID) throws Exception {
		// The generated id replaces any id on the object once the insert has run.
		long id = getTableNextID(conn, "APPLICATIONSERVER");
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
	public void store(Connection conn, PreparedStatement stmt, ApplicationServer obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// No row updated is raised as an SQLException with vendor code NO_DATA_FOUND, leaving the
		// object's audit fields as they were.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ApplicationServer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An empty result becomes a NO_DATA_FOUND SQLException, and the finally closes the
			// result set in either case.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<ApplicationServer> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ApplicationServer> result = new ArrayList<ApplicationServer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Params bind to the placeholders in order from 1, and a null where returns every
			// server, ordered by id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from APPLICATIONSERVER" + (where == null ? "" : " where " + where) + " order by APPLICATIONSERVER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ApplicationServer obj = new ApplicationServer();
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
		// No property is mapped here, so every name, and null, gives null.
		switch (property.toLowerCase()) {

			default:
				return null;
		}
	}

	@Override
	public ArrayList<ApplicationServer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ApplicationServer> result = new ArrayList<ApplicationServer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from APPLICATIONSERVER";
			String sqlWhere = getSQLWhere(sc);
			// A where clause is appended, and variables bound, only when getSQLWhere returns one.
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by APPLICATIONSERVER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ApplicationServer obj = new ApplicationServer();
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
	 * The registered server of this name and port, or null. A server that belongs to a cluster
	 * comes back as AppServerClusterContent with its cluster and status.
	 */
	@Override
	public ApplicationServer getRegisteredServer(Transaction trans, String serverName, int serverPort) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select a.APPLICATIONSERVER_ID, a.SERVERNAME, a.SERVERPORT, a.SERVERKEY, a.SYSTEMUSER_ID, a.TIMESTAMP, "
					+ "c.APPSERVERCLUSTER_ID, c.ACTUALSTATUS from APPLICATIONSERVER a "
					+ "left outer join APPSERVERCLUSTERCONTENT c on c.APPLICATIONSERVER_ID = a.APPLICATIONSERVER_ID "
					+ "where upper(a.SERVERNAME) = ? and a.SERVERPORT = ?");
			// The name is upper-cased here and the column is upper-cased in SQL, so "Host1"
			// matches a stored "HOST1" or "host1". A null name binds NULL, and comparing with NULL
			// matches no row, so the result is null.
			stmt.setString(1, serverName == null ? null : serverName.toUpperCase());
			stmt.setInt(2, serverPort);
			rs = stmt.executeQuery();
			// Only the first matching row is used.
			if (!rs.next()) {
				return null;
			}
			// Column 7 is NULL when the outer join found no content row, and wasNull then picks a
			// plain ApplicationServer. Otherwise the result is an AppServerClusterContent holding
			// the cluster id and the ACTUALSTATUS from column 8.
			long clusterID = rs.getLong(7);
			ApplicationServer as;
			if (rs.wasNull()) {
				as = new ApplicationServer();
			} else {
				AppServerClusterContent content = new AppServerClusterContent();
				content.setAppServerCluster(new AppServerCluster(clusterID));
				content.setActualStatus(rs.getInt(8));
				as = content;
			}
			// readRow reads columns 1 to 6, which this query lists in FIELDS order, so the same
			// mapper fills either kind of result.
			readRow(rs, as);
			return as;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	@Override
	public void getRegisteredServer(Transaction trans, ApplicationServer applicationServer) throws ServerArchipelException {
		// Matches on the object's own name and port. On a hit only the id, key, user and timestamp
		// are copied, not the cluster data, and on a miss the object is left unchanged.
		ApplicationServer found = getRegisteredServer(trans, applicationServer.getServerName(), applicationServer.getServerPort());
		if (found != null) {
			applicationServer.setID(found.getID());
			applicationServer.setServerKey(found.getServerKey());
			applicationServer.setSystemUserID(found.getSystemUserID());
			applicationServer.setTimestamp(found.getTimestamp());
		}
	}

	/**
	 * Runs a count statement given by the caller and returns the number in its first column.
	 */
	@Override
	public long getResult(Transaction trans, String sqlCountStatement) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlCountStatement);
			rs = stmt.executeQuery();
			// No row gives 0, and so does an SQLException once the handler returns.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return 0;
	}

	@Override
	public void updateServerTimestamp(Transaction trans, long applicationServerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only TIMESTAMP changes while SYSTEMUSER_ID stays as it was, and an unknown id
			// updates no row without raising anything.
			stmt = trans.getConnection().prepareStatement("update APPLICATIONSERVER set TIMESTAMP = ? where APPLICATIONSERVER_ID = ?");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(2, applicationServerID);
			stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Type 0: the servers that are in no cluster yet; any other type: all servers.
	 */
	@Override
	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(Transaction trans, int type) throws ServerArchipelException {
		if (type == 0) {
			// Servers that have a row in APPSERVERCLUSTERCONTENT are left out, while any non-zero
			// type skips this filter.
			return select(trans, "APPLICATIONSERVER_ID not in (select APPLICATIONSERVER_ID from APPSERVERCLUSTERCONTENT)");
		}
		return select(trans, null);
	}
}
