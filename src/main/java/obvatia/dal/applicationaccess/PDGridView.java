/*
 * Maps GridView objects to GRIDVIEW and manages the rows that hang off a view: descriptions kept
 * in GRIDVIEW_DESC through a DescriptionObjectPDHelper, plus view columns, filters and misc
 * filters. Scalar fields go through readRow and bindValues in FIELDS order, with SHARED stored as
 * "Y" or "N" and grid and owner stored as nullable IDs. Create and store write descriptions after
 * the view row, reads load them afterward, and loadInfo also reads the view's columns sorted by
 * position. createInfo inserts flagged children once the view has its key, and
 * actionsBeforeRemovePO deletes child and description rows by GRIDVIEW_ID.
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
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.dal.DescriptionObjectPDHelper;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDGridView extends PersistenceDelegate<GridView> implements IPDGridView {

	/**
	 * Six fields; their order drives readRow, bindValues, getParams(6) and the key at index 7 in
	 * store.
	 */
	private static final String FIELDS = "GRIDVIEW_ID, GRID_ID, SHARED, OWNERUSER_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * The helper is given the GRIDVIEW_DESC table name; actionsBeforeRemovePO deletes from that
	 * same table directly.
	 */
	private final DescriptionObjectPDHelper descriptionHelper = new DescriptionObjectPDHelper("GRIDVIEW_DESC");
	private IPDViewColumn pdViewColumn;
	private IPDViewFilter pdViewFilter;
	private IPDViewMiscFilter pdViewMiscFilter;

	public PDGridView() {
		TABLENAME = "GRIDVIEW";
		TABLENAME_ID = "GRIDVIEW_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into GRIDVIEW (" + FIELDS + ") values (" + getParams(6) + ")";
		// The key is bound at parameter 1 as the new value and at parameter 7 in WHERE.
		STORE = "update GRIDVIEW set GRIDVIEW_ID = ?, GRID_ID = ?, SHARED = ?, OWNERUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GRIDVIEW_ID = ?";
		LOAD = "select " + FIELDS + " from GRIDVIEW where GRIDVIEW_ID = ?";
		REMOVE = "delete from GRIDVIEW where GRIDVIEW_ID = ?";
	}

	protected void readRow(ResultSet rs, GridView obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long gridID = rs.getLong(2);
		obj.setGrid(rs.wasNull() ? null : new Grid(gridID));
		// Only exactly "Y" counts as shared; "N", any other text or NULL reads as false.
		obj.setShared("Y".equals(rs.getString(3)));
		// wasNull separates a NULL owner from ID 0; grid and owner become objects holding only
		// their IDs.
		long ownerUserID = rs.getLong(4);
		obj.setOwnerUser(rs.wasNull() ? null : new SysUserProfile(ownerUserID));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	private void bindValues(PreparedStatement stmt, GridView obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getGrid() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getGrid().getID());
		}
		// Inverse of readRow's mapping: true is written as "Y", false as "N".
		stmt.setString(3, obj.isShared() ? "Y" : "N");
		if (obj.getOwnerUser() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getOwnerUser().getID());
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GridView obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GRIDVIEW");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		// Descriptions are written after the insert, keyed by the new ID, on the same connection.
		descriptionHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, GridView obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		// Reached only when a row was updated, since the zero-count check throws first.
		descriptionHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, GridView obj) throws Exception {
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
		// Descriptions and view columns are read after the main result set is closed; a missing
		// view row throws before either is loaded.
		obj.setAllDescriptions(descriptionHelper.loadDescriptions(conn, obj.getID()));
		// Ordered by POSITION with VIEWCOLUMN_ID as tie-break, so columns with equal positions
		// keep a stable order; each ViewColumn points back to this view and to a GridColumn
		// holding only its ID.
		PreparedStatement colStmt = conn.prepareStatement("select VIEWCOLUMN_ID, GRIDCOLUMN_ID, POSITION, WIDTH from VIEWCOLUMN where GRIDVIEW_ID = ? order by POSITION, VIEWCOLUMN_ID");
		ResultSet colRs = null;
		try {
			colStmt.setLong(1, obj.getID());
			colRs = colStmt.executeQuery();
			ArrayList<ViewColumn> columns = new ArrayList<ViewColumn>();
			while (colRs.next()) {
				ViewColumn column = new ViewColumn(colRs.getLong(1));
				column.setGridView(obj);
				column.setGridColumn(new GridColumn(colRs.getLong(2)));
				column.setPosition(colRs.getInt(3));
				column.setWidth(colRs.getInt(4));
				columns.add(column);
			}
			// A view without columns gets null, not an empty list.
			obj.setViewColumns(columns.isEmpty() ? null : columns);
		} finally {
			close(colRs, colStmt);
		}
	}

	protected ArrayList<GridView> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<GridView> result = new ArrayList<GridView>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended verbatim and params fill its placeholders in order; rows
			// are sorted by GRIDVIEW_ID.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from GRIDVIEW" + (where == null ? "" : " where " + where) + " order by GRIDVIEW_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GridView obj = new GridView();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// Descriptions load after the statement is closed, with one helper call per view through
		// the transaction, so n views cost n further lookups.
		for (GridView view : result) {
			view.setAllDescriptions(descriptionHelper.loadDescriptions(trans, view.getID()));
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
		// Case-insensitive: "OwnerUser" gives "OWNERUSER_ID"; unknown names and null give null.
		switch (property.toLowerCase()) {
			case "grid":
				return "GRID_ID";
			case "shared":
				return "SHARED";
			case "owneruser":
				return "OWNERUSER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<GridView> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GridView> result = new ArrayList<GridView>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from GRIDVIEW";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by GRIDVIEW_ID");
			// Criteria values are bound only when a WHERE clause was built.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GridView obj = new GridView();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// As in select, each view's descriptions are fetched in a separate call after the main
		// query is closed.
		for (GridView view : result) {
			view.setAllDescriptions(descriptionHelper.loadDescriptions(trans, view.getID()));
		}
		return result;
	}

	@Override
	public long createInfo(Transaction trans, GridView obj) throws ServerArchipelException {
		// The base class gives the view its key first; children are linked with setGridView
		// afterward so each refers to the stored view.
		long id = super.createInfo(trans, obj);
		if (obj.getViewColumns() != null) {
			for (ViewColumn column : obj.getViewColumns()) {
				// Only children flagged 'I' are inserted, through their own delegates in the same
				// transaction, and each gets its new ID and a cleared flag; filters and misc
				// filters follow the same steps.
				if (column.getDbFlag() == 'I') {
					column.setGridView(obj);
					column.setID(pdViewColumn.create(trans, column));
					column.setDbFlag(' ');
				}
			}
		}
		if (obj.getViewFilters() != null) {
			for (ViewFilter filter : obj.getViewFilters()) {
				if (filter.getDbFlag() == 'I') {
					filter.setGridView(obj);
					filter.setID(pdViewFilter.create(trans, filter));
					filter.setDbFlag(' ');
				}
			}
		}
		if (obj.getViewMiscFilters() != null) {
			for (ViewMiscFilter filter : obj.getViewMiscFilters()) {
				if (filter.getDbFlag() == 'I') {
					filter.setGridView(obj);
					filter.setID(pdViewMiscFilter.create(trans, filter));
					filter.setDbFlag(' ');
				}
			}
		}
		return id;
	}

	@Override
	protected void actionsBeforeRemovePO(Transaction trans, long id) throws ServerArchipelException {
		Long viewID = Long.valueOf(id);
		execute(trans, "delete from VIEWCOLUMN where GRIDVIEW_ID = ?", viewID);
		execute(trans, "delete from VIEWFILTER where GRIDVIEW_ID = ?", viewID);
		execute(trans, "delete from VIEWMISCFILTER where GRIDVIEW_ID = ?", viewID);
		execute(trans, "delete from GRIDVIEW_DESC where GRIDVIEW_ID = ?", viewID);
	}

	@Override
	public GridView getLastGridView(Transaction trans, long gridID) throws ServerArchipelException {
		ArrayList<GridView> found = select(trans, "GRID_ID = ?", Long.valueOf(gridID));
		// select sorts by GRIDVIEW_ID ascending, so the last entry has the highest key: views 3, 7
		// and 12 give 12.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	@Override
	public ArrayList<GridView> getAllGridViewsForGrid(Transaction trans, long gridID) throws ServerArchipelException {
		return select(trans, "GRID_ID = ?", Long.valueOf(gridID));
	}

	@Override
	public ArrayList<GridView> getGridViewsForGrid(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException {
		// A negative user ID turns off the visibility filter and returns every view of the grid.
		if (systemUserID < 0) {
			return select(trans, "GRID_ID = ?", Long.valueOf(gridID));
		}
		// Otherwise a view is returned when shared or owned by the user: for user 5, a non-shared
		// view owned by user 9 is left out, while a shared one is kept.
		return select(trans, "GRID_ID = ? and (SHARED = 'Y' or OWNERUSER_ID = ?)", Long.valueOf(gridID), Long.valueOf(systemUserID));
	}

	@Override
	public ArrayList<GridView> getPersonalNonSharedGridViews(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException {
		// Only views that are both non-shared and owned by the given user.
		return select(trans, "GRID_ID = ? and SHARED = 'N' and OWNERUSER_ID = ?", Long.valueOf(gridID), Long.valueOf(systemUserID));
	}

	@Override
	public GridView findGridViewByName(Transaction trans, String name, long gridID) throws ServerArchipelException {
		// The name is matched exactly against any description row of the view; the lowest
		// GRIDVIEW_ID match wins, or null is returned.
		ArrayList<GridView> found = select(trans, "GRID_ID = ? and GRIDVIEW_ID in (select GRIDVIEW_ID from GRIDVIEW_DESC where DESCRIPTION = ?)", Long.valueOf(gridID), name);
		return found.isEmpty() ? null : found.get(0);
	}
}
