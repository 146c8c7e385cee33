/*
 * Maps rows of the VIEWMISCFILTER table, which hold a component name and value per grid view, to
 * ViewMiscFilter objects. The constructor sets the inherited SQL strings. create, store and
 * loadInfo bind a given statement in the parameter order of those strings. The list reads go
 * through select or getCollection, and both convert rows with readRow. execute runs arbitrary
 * update SQL such as the bulk delete by grid view.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewMiscFilter;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDViewMiscFilter extends PersistenceDelegate<ViewMiscFilter> implements IPDViewMiscFilter {

	/**
	 * readRow and bindValues both rely on this column order: position 1 is the ID and position 6
	 * is the timestamp.
	 */
	private static final String FIELDS = "VIEWMISCFILTER_ID, GRIDVIEW_ID, COMPONENTNAME, VALUE, SYSTEMUSER_ID, TIMESTAMP";

	public PDViewMiscFilter() {
		TABLENAME = "VIEWMISCFILTER";
		TABLENAME_ID = "VIEWMISCFILTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into VIEWMISCFILTER (" + FIELDS + ") values (" + getParams(6) + ")";
		// The ID is set to its own value, so store binds it as parameter 1 and again as parameter
		// 7 in the where clause.
		STORE = "update VIEWMISCFILTER set VIEWMISCFILTER_ID = ?, GRIDVIEW_ID = ?, COMPONENTNAME = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VIEWMISCFILTER_ID = ?";
		LOAD = "select " + FIELDS + " from VIEWMISCFILTER where VIEWMISCFILTER_ID = ?";
		REMOVE = "delete from VIEWMISCFILTER where VIEWMISCFILTER_ID = ?";
	}

	/**
	 * wasNull after getLong tells a NULL grid view key from 0, since getLong returns 0 for NULL. A
	 * NULL key leaves the grid view null.
	 */
	protected void readRow(ResultSet rs, ViewMiscFilter obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long gridViewID = rs.getLong(2);
		obj.setGridView(rs.wasNull() ? null : new GridView(gridViewID));
		obj.setComponentName(rs.getString(3));
		obj.setValue(rs.getString(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Binds parameters 2 to 6, which are shared by create and store. The caller binds the ID
	 * parameters. A missing grid view is bound as a NUMERIC null.
	 */
	private void bindValues(PreparedStatement stmt, ViewMiscFilter obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getGridView() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getGridView().getID());
		}
		stmt.setString(3, obj.getComponentName());
		stmt.setString(4, obj.getValue());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, ViewMiscFilter obj, long sysUserID) throws Exception {
		// The ID is fetched before the insert. The object is updated only after execute succeeds,
		// and it gets the same timestamp that was written.
		long id = getTableNextID(conn, "VIEWMISCFILTER");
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
	public void store(Connection conn, PreparedStatement stmt, ViewMiscFilter obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// No matching row leaves zero updated rows, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ViewMiscFilter obj) throws Exception {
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
	 * The where text is inserted into the SQL unchanged, and params fill its placeholders by
	 * position. A null where selects every row. Results are ordered by ID.
	 */
	protected ArrayList<ViewMiscFilter> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<ViewMiscFilter> result = new ArrayList<ViewMiscFilter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from VIEWMISCFILTER" + (where == null ? "" : " where " + where) + " order by VIEWMISCFILTER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewMiscFilter obj = new ViewMiscFilter();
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
	 * Returns the affected row count, or 0 when an SQLException is handled and the handler
	 * returns.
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
	 * Closes the result set before the statement. A close failure is only logged.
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
	 * Compares in lower case, so "ComponentName" maps to COMPONENTNAME. A null or unknown property
	 * returns null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "gridview":
				return "GRIDVIEW_ID";
			case "componentname":
				return "COMPONENTNAME";
			case "value":
				return "VALUE";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<ViewMiscFilter> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ViewMiscFilter> result = new ArrayList<ViewMiscFilter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from VIEWMISCFILTER";
			// Variables are bound only when a where clause exists, because the bare select has no
			// placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by VIEWMISCFILTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewMiscFilter obj = new ViewMiscFilter();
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
	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(Transaction trans, long gridID) throws ServerArchipelException {
		// The subquery selects all grid views of grid gridID, so a grid with views 4 and 5 returns
		// the misc filters of both.
		return select(trans, "GRIDVIEW_ID in (select GRIDVIEW_ID from GRIDVIEW where GRID_ID = ?)", Long.valueOf(gridID));
	}

	@Override
	public void deleteViewMiscFiltersForGridView(Transaction trans, long gridViewID) throws ServerArchipelException {
		// Deletes every misc filter of the grid view in one statement. The row count is discarded.
		execute(trans, "delete from VIEWMISCFILTER where GRIDVIEW_ID = ?", Long.valueOf(gridViewID));
	}

	@Override
	public ArrayList<ViewMiscFilter> loadAll(Transaction trans, long gridViewID) throws ServerArchipelException {
		return select(trans, "GRIDVIEW_ID = ?", Long.valueOf(gridViewID));
	}
}
