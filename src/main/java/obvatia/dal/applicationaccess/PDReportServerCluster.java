/*
 * Persists report server clusters, each with a code, description, report type and "Y"/"N" flags
 * for default and active, in REPORTSERVERCLUSTER. readRow, bindValues and the constructor's SQL
 * share the FIELDS order. A private count helper runs single-value count queries. canBeDisconected
 * uses it to look for dialogs and workstations that refer to a cluster and for another default
 * cluster, and countRSCDefault uses it to count default clusters.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDReportServerCluster extends PersistenceDelegate<ReportServerCluster> implements IPDReportServerCluster {

	/**
	 * Positions used by readRow and bindValues: 1 id, 2 CODE, 3 DESCRIPTION, 4
	 * DEFAULTSERVERCLUSTER, 5 REPORTTYPE, 6 ACTIVE, 7 SYSTEMUSER_ID, 8 TIMESTAMP.
	 */
	private static final String FIELDS = "REPORTSERVERCLUSTER_ID, CODE, DESCRIPTION, DEFAULTSERVERCLUSTER, REPORTTYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	public PDReportServerCluster() {
		TABLENAME = "REPORTSERVERCLUSTER";
		TABLENAME_ID = "REPORTSERVERCLUSTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into REPORTSERVERCLUSTER (" + FIELDS + ") values (" + getParams(8) + ")";
		// Parameter 1 rewrites the key with its own value so bindValues fills 2 to 8; parameter 9
		// selects the row.
		STORE = "update REPORTSERVERCLUSTER set REPORTSERVERCLUSTER_ID = ?, CODE = ?, DESCRIPTION = ?, DEFAULTSERVERCLUSTER = ?, REPORTTYPE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPORTSERVERCLUSTER_ID = ?";
		LOAD = "select " + FIELDS + " from REPORTSERVERCLUSTER where REPORTSERVERCLUSTER_ID = ?";
		REMOVE = "delete from REPORTSERVERCLUSTER where REPORTSERVERCLUSTER_ID = ?";
	}

	/**
	 * Both flags are true only for exactly "Y"; REPORTTYPE is read with getInt, so NULL becomes 0.
	 */
	protected void readRow(ResultSet rs, ReportServerCluster obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setDefaultServerCluster("Y".equals(rs.getString(4)));
		obj.setReportType(rs.getInt(5));
		obj.setActive("Y".equals(rs.getString(6)));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Flags are written as "Y" or "N" so that readRow's comparison with "Y" restores them.
	 */
	private void bindValues(PreparedStatement stmt, ReportServerCluster obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		stmt.setString(4, obj.isDefaultServerCluster() ? "Y" : "N");
		stmt.setInt(5, obj.getReportType());
		stmt.setString(6, obj.isActive() ? "Y" : "N");
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
	}

	/**
	 * Draws the next key, inserts, and copies id, user and timestamp onto the object only after
	 * execute returns.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, ReportServerCluster obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "REPORTSERVERCLUSTER");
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
	 * The where key is parameter 9; an update count of 0 raises NO_DATA_FOUND before the object is
	 * changed.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, ReportServerCluster obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(9, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Reads the first row for the object's id into it; no row throws NO_DATA_FOUND and the result
	 * set is closed in both cases.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ReportServerCluster obj) throws Exception {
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
	 * Appends where as raw SQL when not null, binds params from position 1 and orders rows by
	 * REPORTSERVERCLUSTER_ID.
	 */
	protected ArrayList<ReportServerCluster> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ReportServerCluster> result = new ArrayList<ReportServerCluster>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from REPORTSERVERCLUSTER" + (where == null ? "" : " where " + where) + " order by REPORTSERVERCLUSTER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportServerCluster obj = new ReportServerCluster();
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
	 * Result set before statement, nulls skipped, close failures passed to handleWithLogOnly.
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
	 * The switch has no case, so every property name, like null, gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {

			default:
				return null;
		}
	}

	/**
	 * Adds and binds the criteria clause only when getSQLWhere returns one; rows are ordered by
	 * REPORTSERVERCLUSTER_ID.
	 */
	@Override
	public ArrayList<ReportServerCluster> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ReportServerCluster> result = new ArrayList<ReportServerCluster>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from REPORTSERVERCLUSTER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by REPORTSERVERCLUSTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportServerCluster obj = new ReportServerCluster();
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
	 * Returns the first column of the count query; id is bound to the single placeholder only when
	 * it is 0 or more, so callers pass -1 for SQL without one, and a query with no row gives 0.
	 */
	private long count(Transaction trans, String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			if (id >= 0) {
				stmt.setLong(1, id);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return 0;
	}

	/**
	 * A cluster can be disconnected when no dialog and no workstation uses it and, for the
	 * default cluster, another default cluster remains.
	 */
	@Override
	public boolean canBeDisconected(Transaction trans, long reportServerClusterID, boolean isDefault) throws ServerArchipelException {
		// Checks stop at the first use found, with dialogs queried before workstations.
		if (count(trans, "select count(*) from DIALOGS where REPORTSERVERCLUSTER_ID = ?", reportServerClusterID) > 0) {
			return false;
		}
		if (count(trans, "select count(*) from WORKSTATION where SPECIFICREPORTSERVERCLUSTER_ID = ?", reportServerClusterID) > 0) {
			return false;
		}
		// A non-default cluster returns true here without a third query; for a default one, say
		// cluster 4 while cluster 7 is also default, the count is 1 and disconnecting is allowed,
		// but if 4 is the only default it is refused.
		return !isDefault || count(trans, "select count(*) from REPORTSERVERCLUSTER where DEFAULTSERVERCLUSTER = 'Y' and REPORTSERVERCLUSTER_ID <> ?",
				reportServerClusterID) > 0;
	}

	/**
	 * Counts every default cluster; the -1 id leaves the query, which has no placeholder, unbound.
	 */
	@Override
	public long countRSCDefault(Transaction trans) throws ServerArchipelException {
		return count(trans, "select count(*) from REPORTSERVERCLUSTER where DEFAULTSERVERCLUSTER = 'Y'", -1);
	}
}
