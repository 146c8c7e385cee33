/*
 * Reads and writes SYSTEMSETTING rows as SystemSetting objects through the PersistenceDelegate
 * base, and builds the per-plant setting tables. A setting row either belongs to a plant or, with
 * a null PLANT_ID, is the default for every plant. loadInfo's name lookup and getSystemSettingList
 * both resolve a name to the plant's own row where it exists and to the default row otherwise.
 * create, store and the id branch of loadInfo fill statements prepared for the SQL texts set in
 * the constructor, sharing bindValues and readRow. select, selectPlants and the name lookup
 * prepare and close their own statements.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class PDSystemSetting extends PersistenceDelegate<SystemSetting> implements IPDSystemSetting {

	private static final String FIELDS = "SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, DATATYPE, MAXVALUE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDSystemSetting() {
		TABLENAME = "SYSTEMSETTING";
		TABLENAME_ID = "SYSTEMSETTING_ID";
		TABLE_FIELDS = FIELDS;
		// Nine columns; parameter 1 is the id in CREATE and STORE, and STORE's tenth placeholder
		// is the id in the where clause.
		CREATE = "insert into SYSTEMSETTING (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update SYSTEMSETTING set SYSTEMSETTING_ID = ?, PLANT_ID = ?, NAME = ?, VALUE = ?, DATATYPE = ?, MAXVALUE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SYSTEMSETTING_ID = ?";
		LOAD = "select " + FIELDS + " from SYSTEMSETTING where SYSTEMSETTING_ID = ?";
		REMOVE = "delete from SYSTEMSETTING where SYSTEMSETTING_ID = ?";
	}

	protected void readRow(ResultSet rs, SystemSetting obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long plantID = rs.getLong(2);
		// wasNull after getLong tells a default row (null PLANT_ID) apart from plant 0; the Plant
		// made here holds only its id.
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setName(rs.getString(3));
		obj.setValue(rs.getString(4));
		obj.setDataType(rs.getString(5));
		// A null MAXVALUE reads as 0.
		obj.setMaxValue(rs.getLong(6));
		obj.setDescription(rs.getString(7));
		obj.setSystemUserID(rs.getLong(8));
		obj.setTimestamp(rs.getTimestamp(9));
	}

	/**
	 * Fills parameters 2 to 9; callers bind the id at 1 and, for STORE, again at 10. Columns 8 and
	 * 9 take the sysUserID argument and the write time, not values held by obj.
	 */
	private void bindValues(PreparedStatement stmt, SystemSetting obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		stmt.setString(3, obj.getName());
		stmt.setString(4, obj.getValue());
		stmt.setString(5, obj.getDataType());
		stmt.setLong(6, obj.getMaxValue());
		stmt.setString(7, obj.getDescription());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
		// obj receives the new id, user id and time only after the insert has run.
		long id = getTableNextID(conn, "SYSTEMSETTING");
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
	public void store(Connection conn, PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(10, obj.getID());
		// No row has that id: this is reported with ExceptionHandlerServer.NO_DATA_FOUND as the
		// error code, and obj's user id and timestamp stay as they were.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}


	protected ArrayList<SystemSetting> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<SystemSetting> result = new ArrayList<SystemSetting>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is pasted in and its ? markers are filled from params by position;
			// results are sorted by id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from SYSTEMSETTING" + (where == null ? "" : " where " + where) + " order by SYSTEMSETTING_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SystemSetting obj = new SystemSetting();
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

	private static ArrayList<Plant> selectPlants(Transaction trans) throws ServerArchipelException {
		ArrayList<Plant> plants = new ArrayList<Plant>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only PLANT_ID and CODE are read, so each Plant carries just these two values; they
			// serve as the keys of the whole-cache table.
			stmt = trans.getConnection().prepareStatement("select PLANT_ID, CODE from PLANT order by PLANT_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Plant p = new Plant(rs.getLong(1));
				p.setCode(rs.getString(2));
				plants.add(p);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return plants;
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
			// Close failures are only logged.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Only "plant", in any case, maps to a column; every other property gives null.
		switch (property.toLowerCase()) {
			case "plant":
				return "PLANT_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<SystemSetting> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SystemSetting> result = new ArrayList<SystemSetting>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from SYSTEMSETTING";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by SYSTEMSETTING_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SystemSetting obj = new SystemSetting();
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
	 * The plant's own row and the default row can both match. Nulls last puts the plant's row
	 * first, so reading just the first row prefers it. Example: name X has a row for plant 4 and
	 * one for no plant, and plant 4 asks, so the plant 4 row is read.
	 */
	private static final String BY_NAME = "select " + FIELDS + " from SYSTEMSETTING where NAME = ? and (PLANT_ID = ? or PLANT_ID is null) order by PLANT_ID nulls last";

	/**
	 * Without an id the setting is looked up by plant and name; a setting the plant has no row
	 * for is read from the default row (no plant) and marked as used as default.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SystemSetting obj) throws Exception {
		if (obj.getID() > 0) {
			// Only this branch uses the LOAD statement passed in; the name branch below prepares
			// its own.
			stmt.setLong(1, obj.getID());
			ResultSet rs = stmt.executeQuery();
			try {
				if (!rs.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				readRow(rs, obj);
				// A row loaded by id counts as default exactly when it has no plant.
				obj.setUsedAsDefault(obj.getPlant() == null);
			} finally {
				rs.close();
			}
			return;
		}
		// Kept here because readRow overwrites the plant with the row's own, which is null for a
		// default row.
		Plant plant = obj.getPlant();
		PreparedStatement byName = conn.prepareStatement(BY_NAME);
		ResultSet rs = null;
		try {
			byName.setString(1, obj.getName());
			// With no plant, -1 is bound in place of a plant id, leaving the PLANT_ID is null
			// branch to find the default row.
			byName.setLong(2, plant == null ? -1 : plant.getID());
			rs = byName.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
			obj.setUsedAsDefault(obj.getPlant() == null);
			// Restores the plant that was asked for, so a setting read from the default row still
			// names that plant while flagged as default.
			obj.setPlant(plant);
		} finally {
			close(rs, byName);
		}
	}

	/**
	 * All settings of the plant by name: the plant's own rows, and the default rows (no plant)
	 * for the names the plant has no row for.
	 */
	@Override
	public Hashtable getSystemSettingList(Transaction trans, Plant plant) throws ServerArchipelException {
		if (plant == null) {
			// the whole cache (AppServer.buildSystemSettingsList): plant -> its settings by name
			Hashtable<Plant, Hashtable> perPlant = new Hashtable<Plant, Hashtable>();
			for (Plant p : selectPlants(trans)) {
				// Each plant's table comes from the branch below, so this runs one pair of queries
				// per plant.
				perPlant.put(p, getSystemSettingList(trans, p));
			}
			return perPlant;
		}
		Hashtable<String, SystemSettingMin> result = new Hashtable<String, SystemSettingMin>();
		Logger errorLog = ExceptionHandlerServer.getErrorLog();
		// Defaults go in first, each marked as default and given the asked-for plant, so the
		// plant's own rows read next replace them by name. Example: defaults A and B plus a plant
		// row B give A from the default row and B from the plant's row.
		for (SystemSetting ss : select(trans, "PLANT_ID is null")) {
			ss.setUsedAsDefault(true);
			ss.setPlant(plant);
			// Keys are setting names; each value is built from the setting and the error log.
			result.put(ss.getName(), new SystemSettingMin(errorLog, ss));
		}
		if (plant != null) {
			for (SystemSetting ss : select(trans, "PLANT_ID = ?", Long.valueOf(plant.getID()))) {
				ss.setUsedAsDefault(false);
				result.put(ss.getName(), new SystemSettingMin(errorLog, ss));
			}
		}
		return result;
	}
}
