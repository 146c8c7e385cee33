/*
 * Maps DatabaseScript objects to rows of the DATABASESCRIPT table using SQL strings set up in the
 * constructor. create, store and loadInfo each receive a prepared statement and fill its
 * parameters. Insert and update share bindValues because both put the ID first and the other
 * columns in FIELDS order, and loadInfo reads that same order back. Flags are stored as "Y"/"N"
 * strings. getActiveScript prepares and closes its own statement on the transaction's connection.
 */
package obvatia.dal.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScript extends PersistenceDelegate<DatabaseScript> implements IPDDatabaseScript {

	/**
	 * Column order here fixes the parameter positions in bindValues and the column indexes in
	 * loadInfo, so a new column must be added in all three places and counted in getParams.
	 */
	private static final String FIELDS = "DATABASESCRIPT_ID, CODE, COMMENTS, REFERENCE, SCRIPT, ACTIVE, EXECUTIONHISTORY, SYSTEMUSER_ID, TIMESTAMP";

	private String GET_ACTIVE_SCRIPT = null;

	public PDDatabaseScript() {
		TABLENAME = "DATABASESCRIPT";
		TABLENAME_ID = "DATABASESCRIPT_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DATABASESCRIPT (" + FIELDS + ") values (" + getParams(9) + ")";
		// Position 1 writes the ID back as its own value and position 10 is the where-clause ID,
		// so this statement takes ten parameters.
		STORE = "update DATABASESCRIPT set DATABASESCRIPT_ID = ?, CODE = ?, COMMENTS = ?, REFERENCE = ?, SCRIPT = ?, ACTIVE = ?, EXECUTIONHISTORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATABASESCRIPT_ID = ?";
		LOAD = "select " + FIELDS + " from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
		REMOVE = "delete from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
		GET_ACTIVE_SCRIPT = "select ACTIVE from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
	}

	/**
	 * Fills positions 2 to 9, which are the same in the insert and update statements; booleans
	 * become "Y" or "N".
	 */
	private void bindValues(PreparedStatement stmt, DatabaseScript obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getComment());
		stmt.setString(4, obj.getReference());
		stmt.setString(5, obj.getScript());
		stmt.setString(6, obj.isActive() ? "Y" : "N");
		stmt.setString(7, obj.isExecutionHistory() ? "Y" : "N");
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DatabaseScript obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DATABASESCRIPT");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// The new ID and audit values reach obj only after execute returns, so a failed insert
		// leaves obj unchanged.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, DatabaseScript obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(10, obj.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means the ID is unknown; NO_DATA_FOUND is passed as the SQLException
			// vendor code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DatabaseScript obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(2));
			obj.setComment(rs.getString(3));
			obj.setReference(rs.getString(4));
			obj.setScript(rs.getString(5));
			// Anything other than "Y", including NULL, loads as false.
			obj.setActive("Y".equals(rs.getString(6)));
			obj.setExecutionHistory("Y".equals(rs.getString(7)));
			obj.setSystemUserID(rs.getLong(8));
			obj.setTimestamp(rs.getTimestamp(9));
		} finally {
			rs.close();
		}
	}

	@Override
	public boolean getActiveScript(Transaction trans, long databaseScriptID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(GET_ACTIVE_SCRIPT);
			stmt.setLong(1, databaseScriptID);
			rs = stmt.executeQuery();
			// A missing row and an ACTIVE value other than "Y" both give false.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (SQLException ex) {
			// If handle returns instead of throwing, control reaches the final return false.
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
				// Close failures are only logged, so they do not replace the value already being
				// returned.
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return false;
	}

	@Override
	public ArrayList<DatabaseScript> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
