/*
 * Maps GridColumn objects to the GRIDCOLUMN table with the same delegate pattern as grids: fixed
 * SQL texts set in the constructor, readRow and bindValues sharing the FIELDS order, and create
 * and store binding the key around them. Each column row points to its grid through GRID_ID, which
 * readRow turns into a Grid holding only that ID. The static insert path lets the grid delegate
 * add columns on its own connection during a grid insert, drawing keys from the SEQ_GRIDCOLUMN
 * sequence. Lookups by grid and by name go through select, which orders rows by GRIDCOLUMN_ID.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDGridColumn extends PersistenceDelegate<GridColumn> implements IPDGridColumn {

	/**
	 * Order sets the indexes used by readRow, bindValues and the five CREATE placeholders.
	 */
	private static final String FIELDS = "GRIDCOLUMN_ID, GRID_ID, NAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDGridColumn() {
		TABLENAME = "GRIDCOLUMN";
		TABLENAME_ID = "GRIDCOLUMN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into GRIDCOLUMN (" + FIELDS + ") values (" + getParams(5) + ")";
		// Parameter 1 is the new key value and parameter 6 the key in WHERE; store binds the same
		// ID to both.
		STORE = "update GRIDCOLUMN set GRIDCOLUMN_ID = ?, GRID_ID = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GRIDCOLUMN_ID = ?";
		LOAD = "select " + FIELDS + " from GRIDCOLUMN where GRIDCOLUMN_ID = ?";
		REMOVE = "delete from GRIDCOLUMN where GRIDCOLUMN_ID = ?";
	}

	protected void readRow(ResultSet rs, GridColumn obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong yields 0 for NULL, so wasNull decides whether the column has a grid at all.
		long gridID = rs.getLong(2);
		obj.setGrid(rs.wasNull() ? null : new Grid(gridID));
		obj.setName(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	private void bindValues(PreparedStatement stmt, GridColumn obj, long sysUserID, Timestamp now) throws SQLException {
		// A column without a grid is written with a NULL GRID_ID.
		if (obj.getGrid() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getGrid().getID());
		}
		stmt.setString(3, obj.getName());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GridColumn obj, long sysUserID) throws Exception {
		// The key is fetched before the insert so it can be bound; the object is updated only
		// after execute returns.
		long id = getTableNextID(conn, "GRIDCOLUMN");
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
	public void store(Connection conn, PreparedStatement stmt, GridColumn obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// Zero rows updated means the ID is absent, reported as an SQLException with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, GridColumn obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// No row for the ID raises NO_DATA_FOUND; the finally block closes the result set
			// either way.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<GridColumn> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<GridColumn> result = new ArrayList<GridColumn>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended verbatim and params fill its placeholders in order; null
			// where means all rows.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from GRIDCOLUMN" + (where == null ? "" : " where " + where) + " order by GRIDCOLUMN_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GridColumn obj = new GridColumn();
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
		// Reached only if the handler returns without throwing.
		return 0;
	}

	/**
	 * Closes the result set before the statement; close failures are only logged.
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
		// Case-insensitive: "Grid" gives "GRID_ID"; an unknown or null property gives null.
		switch (property.toLowerCase()) {
			case "grid":
				return "GRID_ID";
			case "name":
				return "NAME";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<GridColumn> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GridColumn> result = new ArrayList<GridColumn>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from GRIDCOLUMN";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by GRIDCOLUMN_ID");
			// Criteria values are bound only when a WHERE clause was built.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GridColumn obj = new GridColumn();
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
	 * Called from PDGrid.create with the grid's connection and timestamp. Unlike bindValues it
	 * requires the column's grid to be set, since its ID is read directly. The statement is opened
	 * and closed here even if execute fails, and the new key is returned for the caller to store
	 * on the column.
	 */
	static long insert(Connection conn, GridColumn column, long sysUserID, Timestamp now) throws Exception {
		long id = getTableNextIDStatic(conn);
		PreparedStatement stmt = conn.prepareStatement("insert into GRIDCOLUMN (" + FIELDS + ") values (" + getParams(5) + ")");
		try {
			stmt.setLong(1, id);
			stmt.setLong(2, column.getGrid().getID());
			stmt.setString(3, column.getName());
			stmt.setLong(4, sysUserID);
			stmt.setTimestamp(5, now);
			stmt.execute();
		} finally {
			stmt.close();
		}
		return id;
	}

	private static long getTableNextIDStatic(Connection conn) throws SQLException {
		// Sequence value read from Oracle's dual table; the query yields a single row whose first
		// column is the next key.
		PreparedStatement stmt = conn.prepareStatement("select SEQ_GRIDCOLUMN.nextval from dual");
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			// Closes result set and statement whether or not reading succeeds.
			close(rs, stmt);
		}
	}

	@Override
	public ArrayList<GridColumn> loadAll(Transaction trans, long gridID) throws ServerArchipelException {
		// All columns of one grid in GRIDCOLUMN_ID order; an empty list when the grid has none.
		return select(trans, "GRID_ID = ?", Long.valueOf(gridID));
	}

	@Override
	public GridColumn getGridColumnByName(Transaction trans, String name, long gridID) throws ServerArchipelException {
		// The name is matched exactly within the given grid; the lowest-ID match is returned, or
		// null if nothing matches.
		ArrayList<GridColumn> found = select(trans, "NAME = ? and GRID_ID = ?", name, Long.valueOf(gridID));
		return found.isEmpty() ? null : found.get(0);
	}
}
