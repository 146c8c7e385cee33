/*
 * Reads and writes ABSLOG rows, and works on the ERP log tables listed in the connection schema's
 * USER_TABLES. Generic create and load use the statements that the constructor puts into the
 * inherited fields, with create and loadInfo binding values in FIELDS order and readRow mapping
 * the columns back. The criteria queries build a where clause with getSQLWhere and bind it with
 * doBindVariables only when one exists. The ERP methods that take a table name check it against
 * the dictionary list first, because the name is formatted into the SQL text. The collection and
 * ERP methods pass SQLExceptions to ExceptionHandlerServer, while create and loadInfo let them
 * propagate.
 */
package obvatia.dal.applicationaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLog extends PersistenceDelegate<AbsLog> implements IPDAbsLog {

	/**
	 * The column order here is the index order used by readRow and by the setters in create, so
	 * reordering it breaks both.
	 */
	private static final String FIELDS = "ABSLOG_ID, LOGDATE, LOGLEVEL, SOURCE, MESSAGE, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Table names cannot be JDBC bind parameters. These templates therefore take the table name
	 * through String.format, and only names returned by ERP_LOG_TABLES are ever put in.
	 */
	private final String ERP_LOG_TABLES;
	private final String ERP_LOG_MESSAGES;
	private final String ERP_PROCEDURE;
	private final String ERP_REPROCESS;
	private final String ERP_MARK_TO_DELETE;

	/**
	 * Fills the inherited statement fields. The 8 given to getParams must equal the number of
	 * FIELDS columns.
	 */
	public PDAbsLog() {
		TABLENAME = "ABSLOG";
		TABLENAME_ID = "ABSLOG_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ABSLOG (" + FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + FIELDS + " from ABSLOG where ABSLOG_ID = ?";
		REMOVE = "delete from ABSLOG where ABSLOG_ID = ?";
		// The escape clause makes each underscore literal instead of a one-character wildcard.
		// Only names that start with ERP_I or ERP_O and end with _LOG match, sorted by name.
		ERP_LOG_TABLES = "select TABLE_NAME from USER_TABLES where TABLE_NAME like 'ERP\\_I%\\_LOG' escape '\\' "
				+ "or TABLE_NAME like 'ERP\\_O%\\_LOG' escape '\\' order by TABLE_NAME";
		// %1$s appears twice, so the table name becomes both a constant TABLENAME column and the
		// FROM target; for ERP_IX_LOG this gives select 'ERP_IX_LOG' TABLENAME, ... from
		// ERP_IX_LOG.
		ERP_LOG_MESSAGES = "select '%1$s' TABLENAME, TRANSFER_ID, TRANSFERDATE, PROCESSED, MESSAGE from %1$s where MARKTODELETE = 'N'";
		// Parameter 1 is the numeric result, 2 the table name and 3 the transfer ID, as bound in
		// callErpProcedure.
		ERP_PROCEDURE = "{? = call PACK_ERP.REPROCESSTRANSFER(?, ?)}";
		ERP_REPROCESS = "update %s set PROCESSED = 'N' where TRANSFER_ID = ?";
		ERP_MARK_TO_DELETE = "update %s set MARKTODELETE = 'Y' where TRANSFER_ID = ?";
	}

	/**
	 * Reads columns 1 to 8 in FIELDS order, so it only works on result sets selected with FIELDS.
	 */
	private void readRow(ResultSet rs, AbsLog obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setLogDate(rs.getTimestamp(2));
		obj.setLogLevel(rs.getString(3));
		obj.setSource(rs.getString(4));
		obj.setMessage(rs.getString(5));
		obj.setPlantID(rs.getLong(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AbsLog obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "ABSLOG");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		// A null log date is stored as the current time, but obj keeps its null log date;
		// TIMESTAMP is always set to now.
		stmt.setTimestamp(2, obj.getLogDate() == null ? now : obj.getLogDate());
		stmt.setString(3, obj.getLogLevel());
		stmt.setString(4, obj.getSource());
		stmt.setString(5, obj.getMessage());
		stmt.setLong(6, obj.getPlantID());
		// The row records the sysUserID argument, not obj's own system user, and obj is then set
		// to match.
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AbsLog obj) throws Exception {
		// stmt belongs to the caller and stays open; only the result set is closed here.
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// An empty result becomes an SQLException that carries
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, so callers can tell a
				// missing ID from other failures.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The lookup ignores case: Plant, plant and PLANTID all map to PLANT_ID. Null or unknown
		// names, including the ID, user and timestamp columns, give null.
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "logdate":
				return "LOGDATE";
			case "loglevel":
				return "LOGLEVEL";
			case "source":
				return "SOURCE";
			case "message":
				return "MESSAGE";
			case "plant":
			case "plantid":
				return "PLANT_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AbsLog> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AbsLog> result = new ArrayList<AbsLog>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ABSLOG";
			// A null where clause means no criteria, and binding is then skipped, since there are
			// no placeholders to fill.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// ABSLOG_ID breaks ties between equal LOGDATE values, so rows with the same date still
			// come back in a fixed order, newest ID first.
			stmt = trans.getConnection().prepareStatement(sql + " order by LOGDATE desc, ABSLOG_ID desc");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLog obj = new AbsLog();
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

	@Override
	public ArrayList getDynamicCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(trans, sc);
	}

	/**
	 * The messages that the criteria select, counted per source and text, most frequent first: at
	 * most noOfMessages rows of {source, message, count}.
	 */
	@Override
	public ArrayList getAbsLogMessagesStatistics(Transaction trans, SelectionCriteria sc, long noOfMessages) throws ServerArchipelException {
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select SOURCE, MESSAGE, count(*) from ABSLOG";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// Column 3 is the count, sorted descending, and ties are then sorted by message text.
			stmt = trans.getConnection().prepareStatement(sql + " group by SOURCE, MESSAGE order by 3 desc, 2");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The limit is applied while reading, not in SQL. With noOfMessages 3 and 5 groups, 3
			// rows come back; with 0 or less, none do.
			while (rs.next() && result.size() < noOfMessages) {
				result.add(new Object[] {rs.getString(1), rs.getString(2), Long.valueOf(rs.getLong(3))});
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/** The ERP interface's log tables: ERP_I..._LOG for what comes in, ERP_O..._LOG for what goes out. */
	private ArrayList<String> getErpLogTables(Transaction trans) throws SQLException {
		ArrayList<String> tables = new ArrayList<String>();
		// Runs against whatever schema owns the connection, so the list depends on the login.
		PreparedStatement stmt = trans.getConnection().prepareStatement(ERP_LOG_TABLES);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		} finally {
			close(rs, stmt);
		}
		return tables;
	}

	/**
	 * Fetches the list again on every call. A name that is absent, or null, throws SQLException
	 * with NO_DATA_FOUND, which the calling methods pass to ExceptionHandlerServer.handle.
	 */
	private String getErpLogTable(Transaction trans, String erpTableName) throws SQLException {
		if (!getErpLogTables(trans).contains(erpTableName)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return erpTableName;
	}

	/** The ERP interface processes the transfer again (its procedure commits); true when it answers 0. */
	@Override
	public boolean callErpProcedure(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareCall(ERP_PROCEDURE);
			stmt.registerOutParameter(1, Types.NUMERIC);
			// The name is checked only while binding, after prepareCall, so a rejected name still
			// leaves stmt to be closed in finally.
			stmt.setString(2, getErpLogTable(trans, erpTableName));
			stmt.setLong(3, transferID);
			stmt.execute();
			return stmt.getInt(1) == 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
		return false;
	}

	/** An outgoing transfer is marked unprocessed, so that the ERP interface sends it again. */
	@Override
	public void reprocess_ERP_O_tables(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException {
		updateErpLog(trans, ERP_REPROCESS, erpTableName, transferID);
	}

	/**
	 * The messages of all ERP log tables that are not marked to delete, newest first, as rows of
	 * {table name, transfer id, transfer date, processed, message}; the criteria use those columns
	 * (TABLENAME, TRANSFER_ID, TRANSFERDATE, PROCESSED, MESSAGE).
	 */
	@Override
	public ArrayList getAllERPLogMessages(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<String> tables = getErpLogTables(trans);
			// With no ERP log tables, nothing is queried and the list comes back empty.
			if (tables.isEmpty()) {
				return result;
			}
			StringBuilder union = new StringBuilder();
			// For tables A and B the result is: select 'A' TABLENAME ... from A where MARKTODELETE
			// = 'N' union all select 'B' TABLENAME ... from B where MARKTODELETE = 'N'. Union all
			// keeps duplicate rows.
			for (String table : tables) {
				if (union.length() > 0) {
					union.append(" union all ");
				}
				union.append(String.format(ERP_LOG_MESSAGES, table));
			}
			// Wrapping the union in the alias M lets the criteria's where clause and the order by
			// use the union's column names.
			String sql = "select TABLENAME, TRANSFER_ID, TRANSFERDATE, PROCESSED, MESSAGE from (" + union + ") M";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// Rows with the same TRANSFERDATE are ordered by table name and then by transfer ID.
			stmt = trans.getConnection().prepareStatement(sql + " order by TRANSFERDATE desc, TABLENAME, TRANSFER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new Object[] {rs.getString(1), Long.valueOf(rs.getLong(2)), rs.getTimestamp(3), rs.getString(4), rs.getString(5)});
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public void markToDeleteERPLogMessage(Transaction trans, String erpTableName, long transferID) throws ServerArchipelException {
		updateErpLog(trans, ERP_MARK_TO_DELETE, erpTableName, transferID);
	}

	/**
	 * update must contain exactly one %s for the table name and one ? for the transfer ID.
	 */
	private void updateErpLog(Transaction trans, String update, String erpTableName, long transferID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(String.format(update, getErpLogTable(trans, erpTableName)));
			stmt.setLong(1, transferID);
			// The affected row count is ignored, so a transfer ID that matches no row fails
			// silently.
			stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Either argument may be null. Close failures are only logged, and since both closes share one
	 * try, a failure closing rs skips stmt.close.
	 */
	private static void close(ResultSet rs, Statement stmt) {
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
}
