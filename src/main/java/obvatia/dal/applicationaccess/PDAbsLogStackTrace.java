/*
 * Writes and reads the stack trace text stored for a log entry in table ABSLOGSTACKTRACE. create
 * inserts a row under an id from getTableNextID, stamping the user and current time, and writes
 * both back to the object. loadInfo locates the trace through the log entry's id instead of its
 * own id. No STORE text is set here, and getCollection throws.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/** The stack trace of a logged message; it is looked up by its message (ABSLOG_ID). */
@Repository
public class PDAbsLogStackTrace extends PersistenceDelegate<AbsLogStackTrace> implements IPDAbsLogStackTrace {

	private static final String FIELDS = "ABSLOGSTACKTRACE_ID, ABSLOG_ID, STACKTRACE, SYSTEMUSER_ID, TIMESTAMP";

	public PDAbsLogStackTrace() {
		TABLENAME = "ABSLOGSTACKTRACE";
		TABLENAME_ID = "ABSLOGSTACKTRACE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ABSLOGSTACKTRACE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The parameter is ABSLOG_ID, so loadInfo binds the log entry's id. If several rows share
		// it, only the first is read.
		LOAD = "select " + FIELDS + " from ABSLOGSTACKTRACE where ABSLOG_ID = ?";
		REMOVE = "delete from ABSLOGSTACKTRACE where ABSLOGSTACKTRACE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AbsLogStackTrace obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ABSLOGSTACKTRACE");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		if (obj.getAbsLog() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getAbsLog().getID());
		}
		stmt.setString(3, obj.getStackTrace());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AbsLogStackTrace obj) throws Exception {
		// obj must already carry its AbsLog; its own id is then filled from the row.
		stmt.setLong(1, obj.getAbsLog().getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setID(rs.getLong(1));
			// A NULL ABSLOG_ID reads as 0 here, giving an AbsLog with id 0 rather than null.
			obj.setAbsLog(new AbsLog(rs.getLong(2)));
			obj.setStackTrace(rs.getString(3));
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<AbsLogStackTrace> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Collection queries are not supported for stack traces.
		throw new UnsupportedOperationException();
	}
}
