/*
 * Persists DWH_SETTINGSPERTABLE rows, each a table name with an export flag under a parent
 * settings id in DWHSETTINGS_ID. readRow and bindValues share the FIELDS positions 1 to 6, used by
 * create, store and loadInfo on statements passed in. select and getCollection build lists ordered
 * by id. loadAll obtains and releases its own transaction to read one parent's rows, or all rows.
 * storeAll attaches rows to a parent and chooses insert or update per row by its id.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.dal.TransactionManager;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDwh_SettingsPerTable extends PersistenceDelegate<Dwh_SettingsPerTable> implements IPDDwh_SettingsPerTable {

	/**
	 * Column order here fixes the positions used by readRow, bindValues, CREATE and STORE.
	 */
	private static final String FIELDS = "DWH_SETTINGSPERTABLE_ID, DWHSETTINGS_ID, TABLENAME, EXPORT, SYSTEMUSER_ID, TIMESTAMP";

	public PDDwh_SettingsPerTable() {
		TABLENAME = "DWH_SETTINGSPERTABLE";
		TABLENAME_ID = "DWH_SETTINGSPERTABLE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DWH_SETTINGSPERTABLE (" + FIELDS + ") values (" + getParams(6) + ")";
		// The id is rebound as parameter 1 and the where-clause id is parameter 7.
		STORE = "update DWH_SETTINGSPERTABLE set DWH_SETTINGSPERTABLE_ID = ?, DWHSETTINGS_ID = ?, TABLENAME = ?, EXPORT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_SETTINGSPERTABLE_ID = ?";
		LOAD = "select " + FIELDS + " from DWH_SETTINGSPERTABLE where DWH_SETTINGSPERTABLE_ID = ?";
		REMOVE = "delete from DWH_SETTINGSPERTABLE where DWH_SETTINGSPERTABLE_ID = ?";
	}

	protected void readRow(ResultSet rs, Dwh_SettingsPerTable obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setDwhSettingsID(rs.getLong(2));
		obj.setTableName(rs.getString(3));
		// Export is true only for "Y"; null or other values give false.
		obj.setExport("Y".equals(rs.getString(4)));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Fills positions 2 to 6, writing export as "Y"/"N"; the caller binds position 1 and, for
	 * updates, 7.
	 */
	private void bindValues(PreparedStatement stmt, Dwh_SettingsPerTable obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getDwhSettingsID());
		stmt.setString(3, obj.getTableName());
		stmt.setString(4, obj.isExport() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Dwh_SettingsPerTable obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "DWH_SETTINGSPERTABLE");
		// The same timestamp is written and copied onto the object, which gets its id, user and
		// timestamp only after the insert.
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
	public void store(Connection conn, PreparedStatement stmt, Dwh_SettingsPerTable obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Position 7 is the where-clause id.
		stmt.setLong(7, obj.getID());
		// No updated row means the id does not exist, raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Dwh_SettingsPerTable obj) throws Exception {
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

	protected ArrayList<Dwh_SettingsPerTable> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Dwh_SettingsPerTable> result = new ArrayList<Dwh_SettingsPerTable>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where lists all rows; otherwise the fragment is appended and params bound by
			// setObject from position 1.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from DWH_SETTINGSPERTABLE" + (where == null ? "" : " where " + where) + " order by DWH_SETTINGSPERTABLE_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_SettingsPerTable obj = new Dwh_SettingsPerTable();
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
	 * Runs an update with positional params and returns its row count; 0 is returned only when
	 * handle returns after an SQLException.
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
			case "dwhsettingsid":
				return "DWHSETTINGS_ID";
			case "tablename":
				return "TABLENAME";
			case "export":
				return "EXPORT";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Dwh_SettingsPerTable> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Dwh_SettingsPerTable> result = new ArrayList<Dwh_SettingsPerTable>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from DWH_SETTINGSPERTABLE";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by DWH_SETTINGSPERTABLE_ID");
			// Variables are bound only when getSQLWhere produced a clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_SettingsPerTable obj = new Dwh_SettingsPerTable();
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
	public ArrayList loadAll(long dwhSettingsID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			// A transaction is obtained for the session here, not passed in, and it is only read
			// from.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// A negative id lists every row. For example, loadAll(-1) gives all rows, loadAll(5)
			// those with DWHSETTINGS_ID 5, and loadAll(0) filters on 0.
			if (dwhSettingsID < 0) {
				return select(trans, null);
			}
			return select(trans, "DWHSETTINGS_ID = ?", Long.valueOf(dwhSettingsID));
		} finally {
			// The transaction is released in finally, also when select throws.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public void storeAll(Transaction trans, long dwhSettingsID, ArrayList changedDwhSettingsPerTable) throws ServerArchipelException {
		// A null list throws NullPointerException here. Rows missing from the list are never
		// deleted by this method.
		for (Object o : changedDwhSettingsPerTable) {
			Dwh_SettingsPerTable row = (Dwh_SettingsPerTable) o;
			// The parent id is overwritten only when positive; with 0 or less, each row keeps its
			// own DWHSETTINGS_ID.
			if (dwhSettingsID > 0) {
				row.setDwhSettingsID(dwhSettingsID);
			}
			// A positive id means the row exists and is updated; otherwise it is inserted, and the
			// returned id is put on the row so a later call updates it instead of inserting again.
			if (row.getID() > 0) {
				store(trans, row);
			} else {
				row.setID(create(trans, row));
			}
		}
	}
}
