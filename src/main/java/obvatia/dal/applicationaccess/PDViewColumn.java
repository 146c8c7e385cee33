/*
 * Maps VIEWCOLUMN rows, each placing a grid column in a grid view with a position and width, for
 * the shared persistence base class. Single rows use bindValues and readRow as in the other
 * delegates. select and getCollection both pass their results to fillColumnNames, which loads each
 * referenced GridColumn through pdGridColumn, one load per row that has a column. pdGridColumn
 * therefore has to be set before any query method runs. The delete methods remove all columns of a
 * grid view at once.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDViewColumn extends PersistenceDelegate<ViewColumn> implements IPDViewColumn {

	/**
	 * Positions 1–7 in this list are the parameter and column indexes used by readRow, bindValues
	 * and CREATE.
	 */
	private static final String FIELDS = "VIEWCOLUMN_ID, GRIDVIEW_ID, GRIDCOLUMN_ID, POSITION, WIDTH, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Used only by fillColumnNames to load the grid column of each row read.
	 */
	private IPDGridColumn pdGridColumn;

	public PDViewColumn() {
		TABLENAME = "VIEWCOLUMN";
		TABLENAME_ID = "VIEWCOLUMN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into VIEWCOLUMN (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update VIEWCOLUMN set VIEWCOLUMN_ID = ?, GRIDVIEW_ID = ?, GRIDCOLUMN_ID = ?, POSITION = ?, WIDTH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VIEWCOLUMN_ID = ?";
		LOAD = "select " + FIELDS + " from VIEWCOLUMN where VIEWCOLUMN_ID = ?";
		REMOVE = "delete from VIEWCOLUMN where VIEWCOLUMN_ID = ?";
	}

	protected void readRow(ResultSet rs, ViewColumn obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// Each link read is followed at once by wasNull, since a NULL link reads as 0.
		long gridViewID = rs.getLong(2);
		obj.setGridView(rs.wasNull() ? null : new GridView(gridViewID));
		long gridColumnID = rs.getLong(3);
		obj.setGridColumn(rs.wasNull() ? null : new GridColumn(gridColumnID));
		obj.setPosition(rs.getInt(4));
		obj.setWidth(rs.getInt(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Binds parameters 2–7; a missing view or column is written as NUMERIC NULL.
	 */
	private void bindValues(PreparedStatement stmt, ViewColumn obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getGridView() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getGridView().getID());
		}
		if (obj.getGridColumn() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getGridColumn().getID());
		}
		stmt.setInt(4, obj.getPosition());
		stmt.setInt(5, obj.getWidth());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ViewColumn obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "VIEWCOLUMN");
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
	public void store(Connection conn, PreparedStatement stmt, ViewColumn obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Parameter 8 is the key in the where clause; no match throws NO_DATA_FOUND below.
		stmt.setLong(8, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ViewColumn obj) throws Exception {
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

	protected ArrayList<ViewColumn> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ViewColumn> result = new ArrayList<ViewColumn>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from VIEWCOLUMN" + (where == null ? "" : " where " + where) + " order by VIEWCOLUMN_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewColumn obj = new ViewColumn();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// This runs after the statement is closed, and also after a failed query if handle
		// returned, on whatever rows were read.
		fillColumnNames(trans, result);
		return result;
	}

	/**
	 * Returns the affected row count, or 0 if handle returns after an SQLException.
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
			case "gridview":
				return "GRIDVIEW_ID";
			case "gridcolumn":
				return "GRIDCOLUMN_ID";
			// Position and width can be used in criteria as well as the two links; other names
			// give null.
			case "position":
				return "POSITION";
			case "width":
				return "WIDTH";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<ViewColumn> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ViewColumn> result = new ArrayList<ViewColumn>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from VIEWCOLUMN";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by VIEWCOLUMN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewColumn obj = new ViewColumn();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		fillColumnNames(trans, result);
		return result;
	}

	/**
	 * Fills in place the GridColumn object that readRow created from the ID, so callers get loaded
	 * columns; rows with no column are skipped.
	 */
	private void fillColumnNames(Transaction trans, ArrayList<ViewColumn> rows) throws ServerArchipelException {
		for (ViewColumn row : rows) {
			if (row.getGridColumn() != null) {
				GridColumn column = row.getGridColumn();
				pdGridColumn.loadInfo(trans, column);
			}
		}
	}

	@Override
	public void removeAll(Transaction trans, long gridViewID, boolean logNoDataFoundException) throws ServerArchipelException {
		// logNoDataFoundException and the row count are not used, so deleting zero rows is not an
		// error here.
		execute(trans, "delete from VIEWCOLUMN where GRIDVIEW_ID = ?", Long.valueOf(gridViewID));
	}

	@Override
	public void deleteViewColumnsForGridView(Transaction trans, long gridViewID) throws ServerArchipelException {
		execute(trans, "delete from VIEWCOLUMN where GRIDVIEW_ID = ?", Long.valueOf(gridViewID));
	}

	@Override
	public ArrayList<ViewColumn> loadAll(Transaction trans, long gridViewID) throws ServerArchipelException {
		// Rows come back ordered by VIEWCOLUMN_ID, not by POSITION.
		return select(trans, "GRIDVIEW_ID = ?", Long.valueOf(gridViewID));
	}
}
