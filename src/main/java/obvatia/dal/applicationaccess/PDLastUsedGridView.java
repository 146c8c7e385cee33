/*
 * Stores each user's last chosen view of a grid in LASTUSEDGRIDVIEW and maps rows to
 * LastUsedGridView objects holding Grid and GridView references. The constructor sets the
 * inherited SQL templates. create, store and loadInfo bind or read those statements through
 * readRow and bindValues, in the fixed FIELDS order. select backs the lookups by grid and user or
 * by view, and getCollection serves criteria-based queries.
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
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.LastUsedGridView;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDLastUsedGridView extends PersistenceDelegate<LastUsedGridView> implements IPDLastUsedGridView {

	/**
	 * Positions here drive readRow, bindValues and CREATE: key 1, grid 2, view 3, user 4,
	 * timestamp 5.
	 */
	private static final String FIELDS = "LASTUSEDGRIDVIEW_ID, GRID_ID, GRIDVIEW_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDLastUsedGridView() {
		TABLENAME = "LASTUSEDGRIDVIEW";
		TABLENAME_ID = "LASTUSEDGRIDVIEW_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LASTUSEDGRIDVIEW (" + FIELDS + ") values (" + getParams(5) + ")";
		// Six placeholders: the five columns, then the key in the where clause, which store binds
		// at index 6.
		STORE = "update LASTUSEDGRIDVIEW set LASTUSEDGRIDVIEW_ID = ?, GRID_ID = ?, GRIDVIEW_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LASTUSEDGRIDVIEW_ID = ?";
		LOAD = "select " + FIELDS + " from LASTUSEDGRIDVIEW where LASTUSEDGRIDVIEW_ID = ?";
		REMOVE = "delete from LASTUSEDGRIDVIEW where LASTUSEDGRIDVIEW_ID = ?";
	}

	/**
	 * getLong returns 0 for NULL, so wasNull decides between a null reference and a Grid or
	 * GridView built from the key.
	 */
	protected void readRow(ResultSet rs, LastUsedGridView obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long gridID = rs.getLong(2);
		obj.setGrid(rs.wasNull() ? null : new Grid(gridID));
		long viewID = rs.getLong(3);
		obj.setView(rs.wasNull() ? null : new GridView(viewID));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Binds parameters 2 to 5 for both CREATE and STORE; a missing grid or view is written as
	 * NUMERIC NULL instead of calling getID on it.
	 */
	private void bindValues(PreparedStatement stmt, LastUsedGridView obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getGrid() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getGrid().getID());
		}
		if (obj.getView() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getView().getID());
		}
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, LastUsedGridView obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "LASTUSEDGRIDVIEW");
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
	public void store(Connection conn, PreparedStatement stmt, LastUsedGridView obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// No row with this key raises NO_DATA_FOUND, and obj's user and timestamp are left
		// unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, LastUsedGridView obj) throws Exception {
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
	 * Appends the optional where text verbatim and binds params in order from index 1 with
	 * setObject; results always come back sorted by key.
	 */
	protected ArrayList<LastUsedGridView> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<LastUsedGridView> result = new ArrayList<LastUsedGridView>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from LASTUSEDGRIDVIEW" + (where == null ? "" : " where " + where) + " order by LASTUSEDGRIDVIEW_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LastUsedGridView obj = new LastUsedGridView();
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
	 * Returns the affected row count from executeUpdate. The trailing return of 0 is reached only
	 * if ExceptionHandlerServer.handle returns after a SQLException.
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
			case "grid":
				return "GRID_ID";
			case "view":
				return "GRIDVIEW_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<LastUsedGridView> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<LastUsedGridView> result = new ArrayList<LastUsedGridView>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from LASTUSEDGRIDVIEW";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by LASTUSEDGRIDVIEW_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LastUsedGridView obj = new LastUsedGridView();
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
	public LastUsedGridView getLastUsedGridViewForGrid(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException {
		ArrayList<LastUsedGridView> found = select(trans, "GRID_ID = ? and SYSTEMUSER_ID = ?", Long.valueOf(gridID), Long.valueOf(systemUserID));
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public boolean existsLastUsedGridView(Transaction trans, long gridViewID) throws ServerArchipelException {
		// True when any user has this view recorded as last used, whatever the grid.
		return !select(trans, "GRIDVIEW_ID = ?", Long.valueOf(gridViewID)).isEmpty();
	}
}
