/*
 * Stores report parameter values as REPORTPARAM rows, each tied to a report run id and holding its
 * value as a number. The constructor's SQL, bindValues and readRow share the FIELDS column order,
 * and create and store fill the key and audit columns around it. createReportParams groups a batch
 * under one run id taken from a sequence, saves each parameter through the inherited createInfo
 * and then commits the transaction.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDReportParam extends PersistenceDelegate<ReportParam> implements IPDReportParam {

	/**
	 * Positions used by readRow and bindValues: 1 REPORTPARAM_ID, 2 REPORTRUN_ID, 3 PARAMVALUE, 4
	 * SYSTEMUSER_ID, 5 TIMESTAMP.
	 */
	private static final String FIELDS = "REPORTPARAM_ID, REPORTRUN_ID, PARAMVALUE, SYSTEMUSER_ID, TIMESTAMP";

	public PDReportParam() {
		TABLENAME = "REPORTPARAM";
		TABLENAME_ID = "REPORTPARAM_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into REPORTPARAM (" + FIELDS + ") values (" + getParams(5) + ")";
		// Parameter 1 rewrites the key with its own value so bindValues can fill 2 to 5; parameter
		// 6 selects the row.
		STORE = "update REPORTPARAM set REPORTPARAM_ID = ?, REPORTRUN_ID = ?, PARAMVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPORTPARAM_ID = ?";
		LOAD = "select " + FIELDS + " from REPORTPARAM where REPORTPARAM_ID = ?";
		REMOVE = "delete from REPORTPARAM where REPORTPARAM_ID = ?";
	}

	/**
	 * PARAMVALUE and REPORTRUN_ID are read with getLong, so a NULL in either becomes 0.
	 */
	protected void readRow(ResultSet rs, ReportParam obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setReportRunID(rs.getLong(2));
		obj.setParamValue(rs.getLong(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Fills positions 2 to 5; the key at 1 and the update's where key at 6 are bound by the
	 * caller.
	 */
	private void bindValues(PreparedStatement stmt, ReportParam obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getReportRunID());
		stmt.setLong(3, obj.getParamValue());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	/**
	 * Draws the next REPORTPARAM key, inserts, and only then copies id, user and timestamp onto
	 * the object.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, ReportParam obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "REPORTPARAM");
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
	 * An update that touches no row means the id is unknown and raises NO_DATA_FOUND before the
	 * object changes.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, ReportParam obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Reads the first row for the object's id into it and throws NO_DATA_FOUND when none exists;
	 * the result set is closed in every case.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ReportParam obj) throws Exception {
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
	 * Appends where as raw SQL when not null, binds params from position 1 and returns rows
	 * ordered by REPORTPARAM_ID.
	 */
	protected ArrayList<ReportParam> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ReportParam> result = new ArrayList<ReportParam>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from REPORTPARAM" + (where == null ? "" : " where " + where) + " order by REPORTPARAM_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportParam obj = new ReportParam();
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
	 * Result set first, then statement; nulls are skipped and a close failure is handed to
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
	 * Only "reportRunID", in any case, maps to a column, REPORTRUN_ID, which lets criteria fetch
	 * every parameter of one run; other names give null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "reportrunid":
				return "REPORTRUN_ID";
			default:
				return null;
		}
	}

	/**
	 * The criteria clause is added and bound only when getSQLWhere returns one; rows are ordered
	 * by REPORTPARAM_ID.
	 */
	@Override
	public ArrayList<ReportParam> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ReportParam> result = new ArrayList<ReportParam>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from REPORTPARAM";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by REPORTPARAM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReportParam obj = new ReportParam();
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
	 * Stores the parameters under one new report run id and returns that id.
	 */
	@Override
	public long createReportParams(Transaction trans, ArrayList reportParams) throws ServerArchipelException {
		// One sequence value is drawn before the loop, so all parameters share it; an empty list
		// still uses up a value and commits, returning a run id that has no rows.
		long runID = getSequenceNextVal(trans, "SEQ_REPORTRUN");
		// Each element is cast to ReportParam, so an element of another type throws
		// ClassCastException after the earlier ones have been created.
		for (Object o : reportParams) {
			ReportParam rp = (ReportParam) o;
			rp.setReportRunID(runID);
			createInfo(trans, rp);
		}
		// Commits the transaction the caller passed in, so anything else done in it is committed
		// together with the parameters.
		trans.commit();
		return runID;
	}
}
