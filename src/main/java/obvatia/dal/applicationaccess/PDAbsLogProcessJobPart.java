/*
 * Persists AbsLogProcessJobPart objects in table ABSLOGPROCESSJOBPART, each naming one process
 * part of a job with its start time. The constructor sets the inherited SQL texts, and create,
 * store and loadInfo bind or read values on statements passed in, with readRow and bindValues
 * sharing the column order of FIELDS. select and getCollection run their own statements and return
 * parts ordered by id. getSubProcessNameForLog joins parts to their jobs to list distinct part
 * names, adding a filter only for each argument that is set.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJobPart extends PersistenceDelegate<AbsLogProcessJobPart> implements IPDAbsLogProcessJobPart {

	/**
	 * Positions: 1 id, 2 job reference, 3 process name, 4 start time, 5–6 audit user and time.
	 */
	private static final String FIELDS = "ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME, STARTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";

	public PDAbsLogProcessJobPart() {
		TABLENAME = "ABSLOGPROCESSJOBPART";
		TABLENAME_ID = "ABSLOGPROCESSJOBPART_ID";
		TABLE_FIELDS = FIELDS;
		// Six placeholders, one per column of FIELDS.
		CREATE = "insert into ABSLOGPROCESSJOBPART (" + FIELDS + ") values (" + getParams(6) + ")";
		// The id repeats at position 7 for the where clause.
		STORE = "update ABSLOGPROCESSJOBPART set ABSLOGPROCESSJOBPART_ID = ?, ABSLOGPROCESSJOB_ID = ?, PROCESSNAME = ?, STARTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOBPART_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?";
	}

	/**
	 * A NULL job id becomes a null reference through wasNull rather than a job with id 0.
	 */
	protected void readRow(ResultSet rs, AbsLogProcessJobPart obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long absLogProcessJobID = rs.getLong(2);
		obj.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(absLogProcessJobID));
		obj.setProcessName(rs.getString(3));
		obj.setStartTimestamp(rs.getTimestamp(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds positions 2–6 for create and store. A missing job binds NULL typed NUMERIC, and the
	 * audit columns take sysUserID and now.
	 */
	private void bindValues(PreparedStatement stmt, AbsLogProcessJobPart obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getAbsLogProcessJob() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getAbsLogProcessJob().getID());
		}
		stmt.setString(3, obj.getProcessName());
		stmt.setTimestamp(4, obj.getStartTimestamp());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AbsLogProcessJobPart obj, long sysUserID) throws Exception {
		// The id is fetched before the insert, and obj is updated only after execute returns.
		long id = getTableNextID(conn, "ABSLOGPROCESSJOBPART");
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
	public void store(Connection conn, PreparedStatement stmt, AbsLogProcessJobPart obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows raises NO_DATA_FOUND, and obj is left unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AbsLogProcessJobPart obj) throws Exception {
		// Only the first matching row is read, and the result set is closed in finally.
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
	 * where is raw SQL, and params fill its ? markers in order starting at 1. Null selects all
	 * rows.
	 */
	protected ArrayList<AbsLogProcessJobPart> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobPart> result = new ArrayList<AbsLogProcessJobPart>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from ABSLOGPROCESSJOBPART" + (where == null ? "" : " where " + where) + " order by ABSLOGPROCESSJOBPART_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobPart obj = new AbsLogProcessJobPart();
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
	 * A failing close is only logged.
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
		switch (property.toLowerCase()) {
			case "abslogprocessjob":
				return "ABSLOGPROCESSJOB_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AbsLogProcessJobPart> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobPart> result = new ArrayList<AbsLogProcessJobPart>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ABSLOGPROCESSJOBPART";
			// Binding is skipped when getSQLWhere gives null, because then the statement has no
			// where text.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by ABSLOGPROCESSJOBPART_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobPart obj = new AbsLogProcessJobPart();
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
	 * The distinct part names logged since fromDate for jobs of the given dialog, plant process
	 * and mobile device (an id of -1 or less does not filter).
	 */
	@Override
	public ArrayList getSubProcessNameForLog(Transaction trans, long dialogID, long processID, long mobileDeviceID, Timestamp fromDate)
			throws ServerArchipelException {
		// Filled only with strings, one per distinct name.
		ArrayList<String> result = new ArrayList<String>();
		// Joins each part to its job by job id. Unnamed parts are excluded, and distinct returns
		// every name once.
		StringBuilder sql = new StringBuilder("select distinct p.PROCESSNAME from ABSLOGPROCESSJOBPART p, ABSLOGPROCESSJOB j "
				+ "where p.ABSLOGPROCESSJOB_ID = j.ABSLOGPROCESSJOB_ID and p.PROCESSNAME is not null");
		ArrayList<Object> params = new ArrayList<Object>();
		// An id of -1 or lower adds no filter, while 0 does filter. For example, dialogID 5,
		// processID -1, mobileDeviceID 3 and fromDate null give "... and j.DIALOG_ID = ? and
		// j.MOBILEDEVICE_ID = ? order by p.PROCESSNAME" with params [5, 3].
		if (dialogID > -1) {
			sql.append(" and j.DIALOG_ID = ?");
			params.add(Long.valueOf(dialogID));
		}
		if (processID > -1) {
			// processID is matched against PROCESS_ID in PLANTPROCESS, so jobs of every plant
			// process with that process qualify.
			sql.append(" and j.PLANTPROCESS_ID in (select PLANTPROCESS_ID from PLANTPROCESS where PROCESS_ID = ?)");
			params.add(Long.valueOf(processID));
		}
		if (mobileDeviceID > -1) {
			sql.append(" and j.MOBILEDEVICE_ID = ?");
			params.add(Long.valueOf(mobileDeviceID));
		}
		// The bound is inclusive, and null sets no lower bound.
		if (fromDate != null) {
			sql.append(" and j.STARTTIMESTAMP >= ?");
			params.add(fromDate);
		}
		sql.append(" order by p.PROCESSNAME");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql.toString());
			// params were added in the same order as their ? markers were appended, so positions
			// line up.
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}
}
