/*
 * Maps PURGETABLE rows, each naming a database table with a description, to PurgeTable objects and
 * back. The constructor's SQL strings and the bind positions in create and store follow FIELDS,
 * and readRow reads them in the same order. getAvailableTablesForPlant runs through select with a
 * subquery on PURGEPLANTCONFIG to list the tables a plant has not configured yet, or only how many
 * there are.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PurgeTable;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPurgeTable extends PersistenceDelegate<PurgeTable> implements IPDPurgeTable {

	/**
	 * Positions used by readRow and bindValues: 1 PURGETABLE_ID, 2 TABLENAME, 3 DESCRIPTION, 4
	 * SYSTEMUSER_ID, 5 TIMESTAMP.
	 */
	private static final String FIELDS = "PURGETABLE_ID, TABLENAME, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDPurgeTable() {
		TABLENAME = "PURGETABLE";
		TABLENAME_ID = "PURGETABLE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PURGETABLE (" + FIELDS + ") values (" + getParams(5) + ")";
		// Parameter 1 sets the key to its own value so bindValues fills 2 to 5 as in the insert;
		// parameter 6 selects the row.
		STORE = "update PURGETABLE set PURGETABLE_ID = ?, TABLENAME = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURGETABLE_ID = ?";
		LOAD = "select " + FIELDS + " from PURGETABLE where PURGETABLE_ID = ?";
		REMOVE = "delete from PURGETABLE where PURGETABLE_ID = ?";
	}

	/**
	 * Text columns may come back null, while the user id reads as 0 when NULL because getLong maps
	 * NULL to 0.
	 */
	protected void readRow(ResultSet rs, PurgeTable obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setTableName(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Binds positions 2 to 5; the key at 1 and, for the update, the where key at 6 are bound by
	 * the caller.
	 */
	private void bindValues(PreparedStatement stmt, PurgeTable obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getTableName());
		stmt.setString(3, obj.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	/**
	 * The key comes from getTableNextID, and the object receives id, user and timestamp only after
	 * the insert has run.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, PurgeTable obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PURGETABLE");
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
	 * Zero rows updated means the id is unknown and raises NO_DATA_FOUND, leaving the object's
	 * audit fields as they were.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, PurgeTable obj, long sysUserID) throws Exception {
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
	 * Reads the first row for the object's id into the object, throwing NO_DATA_FOUND when there
	 * is none; the result set is closed in every case.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PurgeTable obj) throws Exception {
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
	 * Appends where as raw SQL when it is not null, binds params in placeholder order and returns
	 * rows ordered by PURGETABLE_ID.
	 */
	protected ArrayList<PurgeTable> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PurgeTable> result = new ArrayList<PurgeTable>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PURGETABLE" + (where == null ? "" : " where " + where) + " order by PURGETABLE_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgeTable obj = new PurgeTable();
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
	 * Executes the given SQL with positional params and returns the count of affected rows,
	 * closing the statement on every path.
	 */
	protected int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		return 0;
	}

	/**
	 * Closes the result set first, then the statement; nulls are skipped and failures go to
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
	 * "TableName" and "Description" in any case give TABLENAME and DESCRIPTION; null or anything
	 * else gives null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "tablename":
				return "TABLENAME";
			case "description":
				return "DESCRIPTION";
			default:
				return null;
		}
	}

	/**
	 * Adds and binds the criteria clause only when getSQLWhere returns one; the list is ordered by
	 * PURGETABLE_ID.
	 */
	@Override
	public ArrayList<PurgeTable> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PurgeTable> result = new ArrayList<PurgeTable>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PURGETABLE";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PURGETABLE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgeTable obj = new PurgeTable();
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
	 * Lists purge tables with no configuration row for the plant. The "is not null" filter matters
	 * because NOT IN against a subquery that returns a NULL matches no row at all. With onlyCount
	 * the tables are still loaded and only their number comes back as a one-element list, so 5
	 * tables with 2 configured give [3].
	 */
	@Override
	public ArrayList getAvailableTablesForPlant(Transaction trans, long plantID, boolean onlyCount) throws ServerArchipelException {
		ArrayList<PurgeTable> tables = select(trans, "PURGETABLE_ID not in (select PURGETABLE_ID from PURGEPLANTCONFIG where PLANT_ID = ? and PURGETABLE_ID is not null)", Long.valueOf(plantID));
		if (onlyCount) {
			ArrayList<Integer> count = new ArrayList<Integer>();
			count.add(Integer.valueOf(tables.size()));
			return count;
		}
		return tables;
	}
}
