/*
 * Persists AppServerClusterContent, the link row that places an application server in a cluster
 * together with its ACTUALSTATUS. No id is generated: the id the caller set is the inserted key,
 * the update match and the LOAD lookup. LOAD joins APPLICATIONSERVER, so loadInfo also fills the
 * name, port and key. getCollection first collects the matching ids and then loads each one in
 * turn.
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
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The cluster an application server belongs to and its actual status. The row is keyed by the
 * application server, so the object's id is the application server id.
 */
@Repository
public class PDAppServerClusterContent extends PersistenceDelegate<AppServerClusterContent> implements IPDAppServerClusterContent {

	public PDAppServerClusterContent() {
		TABLENAME = "APPSERVERCLUSTERCONTENT";
		TABLENAME_ID = "APPLICATIONSERVER_ID";
		// This list supplies both CREATE's column names and its getParams(5) placeholders, and
		// create binds them in this order.
		TABLE_FIELDS = "APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into APPSERVERCLUSTERCONTENT (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		// Unlike CREATE, the STORE parameters start with the cluster and end with the key at
		// position 5, and the key itself is never rewritten.
		STORE = "update APPSERVERCLUSTERCONTENT set APPSERVERCLUSTER_ID = ?, ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPLICATIONSERVER_ID = ?";
		// This is an inner join with APPLICATIONSERVER, so a content row whose server row is
		// missing finds nothing, and loadInfo then raises NO_DATA_FOUND.
		LOAD = "select c.APPLICATIONSERVER_ID, c.APPSERVERCLUSTER_ID, c.ACTUALSTATUS, c.SYSTEMUSER_ID, c.TIMESTAMP, a.SERVERNAME, a.SERVERPORT, a.SERVERKEY "
				+ "from APPSERVERCLUSTERCONTENT c, APPLICATIONSERVER a where a.APPLICATIONSERVER_ID = c.APPLICATIONSERVER_ID and c.APPLICATIONSERVER_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTERCONTENT where APPLICATIONSERVER_ID = ?";
	}

	/**
	 * Binds the cluster id at the given position, or SQL NULL typed NUMERIC when the object has no
	 * cluster; create uses position 2 and store uses position 1.
	 */
	private static void bindCluster(PreparedStatement stmt, int idx, AppServerClusterContent obj) throws SQLException {
		if (obj.getAppServerCluster() == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, obj.getAppServerCluster().getID());
		}
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AppServerClusterContent obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The id must already be set by the caller; it is bound as given and also returned.
		stmt.setLong(1, obj.getID());
		bindCluster(stmt, 2, obj);
		stmt.setInt(3, obj.getActualStatus());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.execute();
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AppServerClusterContent obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		bindCluster(stmt, 1, obj);
		stmt.setInt(2, obj.getActualStatus());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.setLong(5, obj.getID());
		// An update count of 0 means no link row exists for this server, and it is raised as
		// NO_DATA_FOUND before the object's audit fields change.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AppServerClusterContent obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is not read back because it is the lookup id. wasNull after getLong tells a
			// NULL cluster from id 0.
			long clusterID = rs.getLong(2);
			obj.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(clusterID));
			obj.setActualStatus(rs.getInt(3));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
			// Columns 6 to 8 come from the joined APPLICATIONSERVER row.
			obj.setServerName(rs.getString(6));
			obj.setServerPort(rs.getInt(7));
			obj.setServerKey(rs.getString(8));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<AppServerClusterContent> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AppServerClusterContent> result = new ArrayList<AppServerClusterContent>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only ids are selected here, so criteria from getSQLWhere must refer to
			// APPSERVERCLUSTERCONTENT columns.
			String sql = "select APPLICATIONSERVER_ID from APPSERVERCLUSTERCONTENT";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by APPLICATIONSERVER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new AppServerClusterContent(rs.getLong(1)));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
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
		// Each id is filled through loadInfo after the id query's result set and statement have
		// been closed, so N matches lead to N further loads.
		for (AppServerClusterContent content : result) {
			loadInfo(trans, content);
		}
		return result;
	}
}
