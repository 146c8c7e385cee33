/*
 * Maps DatabaseScriptExecution objects to the DATABASESCRIPTEXECUTION table. The constructor
 * builds the insert, load and delete SQL. create fills an insert with a fresh ID and audit values,
 * and loadInfo reads a row back in FIELDS order. Each execution may point at a DatabaseScript by
 * ID, and that link may be empty.
 */
package obvatia.dal.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import java.util.ArrayList;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDatabaseScriptExecution extends PersistenceDelegate<DatabaseScriptExecution> implements IPDDatabaseScriptExecution {

	/**
	 * Eight columns; their order fixes the parameter positions in create and the column indexes in
	 * loadInfo.
	 */
	private static final String FIELDS = "DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, RESULT, REFERENCE, COMMENTS, SCRIPT, SYSTEMUSER_ID, TIMESTAMP";

	public PDDatabaseScriptExecution() {
		TABLENAME = "DATABASESCRIPTEXECUTION";
		TABLENAME_ID = "DATABASESCRIPTEXECUTION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DATABASESCRIPTEXECUTION (" + FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + FIELDS + " from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ?";
		REMOVE = "delete from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DatabaseScriptExecution obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DATABASESCRIPTEXECUTION");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		if (obj.getDatabaseScript() == null) {
			// An execution without a script is stored with a NULL DATABASESCRIPT_ID.
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getDatabaseScript().getID());
		}
		stmt.setInt(3, obj.getResult());
		stmt.setString(4, obj.getReference());
		stmt.setString(5, obj.getComment());
		stmt.setString(6, obj.getScript());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
		stmt.execute();
		// The ID and audit values reach obj only after the insert succeeds.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DatabaseScriptExecution obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong returns 0 for NULL, so wasNull is checked before any other column is read;
			// this tells a missing script apart from ID 0.
			long scriptID = rs.getLong(2);
			// Only the script ID is read; the linked script's other columns are not loaded here.
			obj.setDatabaseScript(rs.wasNull() ? null : new DatabaseScript(scriptID));
			obj.setResult(rs.getInt(3));
			obj.setReference(rs.getString(4));
			obj.setComment(rs.getString(5));
			obj.setScript(rs.getString(6));
			obj.setSystemUserID(rs.getLong(7));
			obj.setTimestamp(rs.getTimestamp(8));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<DatabaseScriptExecution> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
