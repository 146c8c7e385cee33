/*
 * Maps Grid objects to the GRID table and back, supplying the SQL texts and parameter binding that
 * the PersistenceDelegate base class runs for create, store, load and remove. readRow and
 * bindValues share one column layout (ID, NAME, DEFAULTGRIDVIEW_ID, SYSTEMUSER_ID, TIMESTAMP), so
 * a change to FIELDS must be mirrored in both, in the SQL strings and in the parameter indexes of
 * create and store. Creating a grid also inserts its grid columns flagged 'I' on the same
 * connection, and name lookup attaches the grid's columns through the column delegate. The select
 * and execute helpers run ad hoc statements on the transaction's connection and pass SQL errors to
 * ExceptionHandlerServer.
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
import obvatia.bl.applicationaccess.GridView;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDGrid extends PersistenceDelegate<Grid> implements IPDGrid {

	/**
	 * Column order here fixes the 1-based indexes used by readRow, bindValues and the CREATE
	 * placeholders; the five names match getParams(5).
	 */
	private static final String FIELDS = "GRID_ID, NAME, DEFAULTGRIDVIEW_ID, SYSTEMUSER_ID, TIMESTAMP";

	private IPDGridColumn pdGridColumn;

	public PDGrid() {
		TABLENAME = "GRID";
		TABLENAME_ID = "GRID_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into GRID (" + FIELDS + ") values (" + getParams(5) + ")";
		// The key is bound twice, as the first SET value and again as the sixth parameter in the
		// WHERE clause, so store rewrites GRID_ID with its own value.
		STORE = "update GRID set GRID_ID = ?, NAME = ?, DEFAULTGRIDVIEW_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GRID_ID = ?";
		LOAD = "select " + FIELDS + " from GRID where GRID_ID = ?";
		REMOVE = "delete from GRID where GRID_ID = ?";
	}

	/**
	 * JDBC getLong returns 0 for SQL NULL, so wasNull is checked right after reading
	 * DEFAULTGRIDVIEW_ID to tell a missing default view from ID 0; the GridView built here carries
	 * only that ID.
	 */
	protected void readRow(ResultSet rs, Grid obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setName(rs.getString(2));
		long defaultGridViewID = rs.getLong(3);
		obj.setDefaultGridView(rs.wasNull() ? null : new GridView(defaultGridViewID));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Fills parameters 2 to 5 only; the caller binds parameter 1 (the key) and, for updates,
	 * parameter 6.
	 */
	private void bindValues(PreparedStatement stmt, Grid obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getName());
		if (obj.getDefaultGridView() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getDefaultGridView().getID());
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Grid obj, long sysUserID) throws Exception {
		// The new key is taken before the insert so it can be bound; obj receives its ID, user and
		// timestamp only after execute returns.
		long id = getTableNextID(conn, "GRID");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		// Runs after obj.setID because PDGridColumn.insert reads the grid ID through
		// column.getGrid(); only columns flagged 'I' are inserted, all with the grid's timestamp,
		// and each flag is reset to ' ' afterward.
		if (obj.getGridColumns() != null) {
			for (GridColumn column : obj.getGridColumns()) {
				if (column.getDbFlag() == 'I') {
					column.setGrid(obj);
					column.setID(PDGridColumn.insert(conn, column, sysUserID, now));
					column.setDbFlag(' ');
				}
			}
		}
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Grid obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// An update count of zero means no row has this ID; it is reported as an SQLException
		// whose vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Grid obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An ID that matches no row raises the same NO_DATA_FOUND SQLException, and the result
			// set is still closed.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<Grid> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Grid> result = new ArrayList<Grid>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended verbatim and params fill its placeholders in order; a
			// null where selects all rows, always sorted by GRID_ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from GRID" + (where == null ? "" : " where " + where) + " order by GRID_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Grid obj = new Grid();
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
		// Reached only when the handler returns instead of throwing.
		return 0;
	}

	/**
	 * The result set is closed before its statement; a failure while closing is only logged, not
	 * propagated.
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
		// Matching is case-insensitive, so "DefaultGridView" yields "DEFAULTGRIDVIEW_ID"; unknown
		// names and null give null.
		switch (property.toLowerCase()) {
			case "name":
				return "NAME";
			case "defaultgridview":
				return "DEFAULTGRIDVIEW_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Grid> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Grid> result = new ArrayList<Grid>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from GRID";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by GRID_ID");
			// Criteria values are bound only when getSQLWhere produced a clause, so criteria
			// without conditions run the plain select.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Grid obj = new Grid();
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
	public Grid findGridByName(Transaction trans, String gridName) throws ServerArchipelException {
		// With several grids of the same name, the one with the lowest GRID_ID wins because select
		// orders by GRID_ID; null is returned when none match.
		ArrayList<Grid> found = select(trans, "NAME = ?", gridName);
		if (found.isEmpty()) {
			return null;
		}
		Grid grid = found.get(0);
		// The grid's columns come from a second query through the column delegate.
		grid.setGridColumns(pdGridColumn.loadAll(trans, grid.getID()));
		return grid;
	}

	@Override
	public void updateDefaultGridView(Transaction trans, long gridID, long gridViewID) throws ServerArchipelException {
		// Arguments are passed view ID first to match the placeholder order; the update count is
		// ignored.
		execute(trans, "update GRID set DEFAULTGRIDVIEW_ID = ? where GRID_ID = ?", Long.valueOf(gridViewID), Long.valueOf(gridID));
	}
}
