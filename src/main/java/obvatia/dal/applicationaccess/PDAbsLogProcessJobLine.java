/*
 * Persists AbsLogProcessJobLine objects in table ABSLOGPROCESSJOBLINE, each line holding a
 * priority, a message and a reference to its job part. The constructor sets the inherited SQL
 * texts, and create, store and loadInfo bind or read values on statements passed in, with readRow
 * and bindValues sharing the column order of FIELDS. createInfo is the insert entry point: it
 * takes its statement from AbsLogProcessJobLineSingleton instead of preparing one, and chooses
 * which user id to record. select and getCollection run their own statements and return lines
 * ordered by id.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJobLine extends PersistenceDelegate<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {

	/**
	 * Positions: 1 id, 2 part reference, 3 priority, 4 message, 5–6 audit user and time.
	 */
	private static final String FIELDS = "ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, SYSTEMUSER_ID, TIMESTAMP";

	public PDAbsLogProcessJobLine() {
		TABLENAME = "ABSLOGPROCESSJOBLINE";
		TABLENAME_ID = "ABSLOGPROCESSJOBLINE_ID";
		TABLE_FIELDS = FIELDS;
		// Six placeholders, one per column of FIELDS.
		CREATE = "insert into ABSLOGPROCESSJOBLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		// The id is bound again at position 7 for the where clause.
		STORE = "update ABSLOGPROCESSJOBLINE set ABSLOGPROCESSJOBLINE_ID = ?, ABSLOGPROCESSJOBPART_ID = ?, PRIORITY = ?, MESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOBLINE_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOBLINE where ABSLOGPROCESSJOBLINE_ID = ?";
	}

	/**
	 * A NULL part id becomes a null reference through wasNull, while a NULL priority reads as 0
	 * from getInt.
	 */
	protected void readRow(ResultSet rs, AbsLogProcessJobLine obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long absLogProcessJobPartID = rs.getLong(2);
		obj.setAbsLogProcessJobPart(rs.wasNull() ? null : new AbsLogProcessJobPart(absLogProcessJobPartID));
		obj.setPriority(rs.getInt(3));
		obj.setMessage(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds positions 2–6 for create and store. A missing part binds NULL typed NUMERIC, and the
	 * audit columns take sysUserID and now.
	 */
	private void bindValues(PreparedStatement stmt, AbsLogProcessJobLine obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getAbsLogProcessJobPart() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getAbsLogProcessJobPart().getID());
		}
		stmt.setInt(3, obj.getPriority());
		stmt.setString(4, obj.getMessage());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AbsLogProcessJobLine obj, long sysUserID) throws Exception {
		// The new id comes from getTableNextID before the insert. obj gets it only after execute
		// succeeds.
		long id = getTableNextID(conn, "ABSLOGPROCESSJOBLINE");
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
	public void store(Connection conn, PreparedStatement stmt, AbsLogProcessJobLine obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// No updated row means the id is unknown, so NO_DATA_FOUND is raised and obj's audit
		// fields stay as they were.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AbsLogProcessJobLine obj) throws Exception {
		// Reads only the first matching row, and closes the result set even on failure.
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
	 * where is raw SQL whose ? markers are filled from params starting at 1. Null selects all
	 * lines.
	 */
	protected ArrayList<AbsLogProcessJobLine> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobLine> result = new ArrayList<AbsLogProcessJobLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from ABSLOGPROCESSJOBLINE" + (where == null ? "" : " where " + where) + " order by ABSLOGPROCESSJOBLINE_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobLine obj = new AbsLogProcessJobLine();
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
	 * Close failures are logged and not rethrown.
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
			case "abslogprocessjobpart":
				return "ABSLOGPROCESSJOBPART_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AbsLogProcessJobLine> result = new ArrayList<AbsLogProcessJobLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ABSLOGPROCESSJOBLINE";
			// Variables are bound only when a where text was produced.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by ABSLOGPROCESSJOBLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJobLine obj = new AbsLogProcessJobLine();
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
	 * Log lines are written through the one shared statement of AbsLogProcessJobLineSingleton,
	 * so many lines on the logging connection reuse it.
	 */
	@Override
	public long createInfo(Transaction trans, AbsLogProcessJobLine obj) throws ServerArchipelException {
		try {
			Connection conn = trans.getConnection();
			// The statement comes from the singleton for this connection and CREATE, and it is not
			// closed here.
			PreparedStatement stmt = AbsLogProcessJobLineSingleton.getInstance().getDBLoggingStatement(conn, CREATE);
			// The object's own user id wins when it is positive, and otherwise the transaction's
			// is used. For example, 0 on the object and 42 on the transaction records 42, and 7 on
			// the object records 7.
			long id = create(conn, stmt, obj, obj.getSystemUserID() > 0 ? obj.getSystemUserID() : trans.getSysUserID());
			obj.setID(id);
			return id;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		// Reached only when the handler returns instead of throwing, so -1 marks an insert that
		// produced no id.
		return -1;
	}
}
