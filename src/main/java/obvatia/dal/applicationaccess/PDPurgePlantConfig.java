/*
 * Maps PurgePlantConfig rows, each pairing a plant with a purge table and a number of weeks to
 * keep, to objects and back. Plant and purge table are held as references built from their ids
 * alone: readRow turns SQL NULL into a null reference and bindValues turns a null reference back
 * into NULL. create, store and loadInfo bind in FIELDS order against the constructor's SQL.
 * select, execute and close serve the unique pair lookup and the per-plant delete, and the plant
 * delegate supplies the plant list for copying a configuration.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.bl.plant.Plant;
import obvatia.dal.plant.IPDPlant;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPurgePlantConfig extends PersistenceDelegate<PurgePlantConfig> implements IPDPurgePlantConfig {

	/**
	 * Positions used by readRow and bindValues: 1 id, 2 PLANT_ID, 3 PURGETABLE_ID, 4
	 * NUMBEROFWEEKSTOKEEP, 5 SYSTEMUSER_ID, 6 TIMESTAMP.
	 */
	private static final String FIELDS = "PURGEPLANTCONFIG_ID, PLANT_ID, PURGETABLE_ID, NUMBEROFWEEKSTOKEEP, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Plant delegate read only by getAllPlantsForCopyPurgeConfiguration to load every plant.
	 */
	private IPDPlant pdPlant;

	public PDPurgePlantConfig() {
		TABLENAME = "PURGEPLANTCONFIG";
		TABLENAME_ID = "PURGEPLANTCONFIG_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PURGEPLANTCONFIG (" + FIELDS + ") values (" + getParams(6) + ")";
		// Parameter 1 rewrites the key with its own value so bindValues can fill 2 to 6 as for the
		// insert; parameter 7 selects the row.
		STORE = "update PURGEPLANTCONFIG set PURGEPLANTCONFIG_ID = ?, PLANT_ID = ?, PURGETABLE_ID = ?, NUMBEROFWEEKSTOKEEP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURGEPLANTCONFIG_ID = ?";
		LOAD = "select " + FIELDS + " from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID = ?";
		REMOVE = "delete from PURGEPLANTCONFIG where PURGEPLANTCONFIG_ID = ?";
	}

	/**
	 * wasNull has to be checked right after each getLong, because getLong turns NULL into 0; a
	 * NULL PLANT_ID or PURGETABLE_ID therefore becomes a null reference, not an object with id 0.
	 * The referenced objects carry only their id.
	 */
	protected void readRow(ResultSet rs, PurgePlantConfig obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long purgeTableID = rs.getLong(3);
		obj.setPurgeTable(rs.wasNull() ? null : new PurgeTable(purgeTableID));
		obj.setNumberOfWeeksToKeep(rs.getInt(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * A missing plant or purge table is written as NUMERIC NULL, which readRow maps back to a null
	 * reference; weeks to keep is always bound as an int.
	 */
	private void bindValues(PreparedStatement stmt, PurgePlantConfig obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		if (obj.getPurgeTable() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getPurgeTable().getID());
		}
		stmt.setInt(4, obj.getNumberOfWeeksToKeep());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	/**
	 * Draws the next PURGEPLANTCONFIG key, inserts, and only after execute returns copies id, user
	 * and timestamp onto the object.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, PurgePlantConfig obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PURGEPLANTCONFIG");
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
	 * An update count of 0 means the id has no row and is raised as NO_DATA_FOUND before the
	 * object's user and timestamp change.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, PurgePlantConfig obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	/**
	 * Only the first matching row is read; a missing id throws NO_DATA_FOUND and the result set is
	 * closed either way.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PurgePlantConfig obj) throws Exception {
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
	 * where is raw SQL appended after "where"; params fill its placeholders in order from position
	 * 1, and rows come ordered by PURGEPLANTCONFIG_ID.
	 */
	protected ArrayList<PurgePlantConfig> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PurgePlantConfig> result = new ArrayList<PurgePlantConfig>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PURGEPLANTCONFIG" + (where == null ? "" : " where " + where) + " order by PURGEPLANTCONFIG_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgePlantConfig obj = new PurgePlantConfig();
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
	 * Runs the given update or delete with positional params and returns the number of rows it
	 * changed.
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
	 * Result set is closed before its statement; null arguments are skipped and close errors go to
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
	 * Both "plant" and "purgeplantconfig.plant" give PLANT_ID, so criteria may name the property
	 * with or without the entity prefix; case is ignored and unknown names give null.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "plant":
			case "purgeplantconfig.plant":
				return "PLANT_ID";
			case "purgetable":
				return "PURGETABLE_ID";
			case "numberofweekstokeep":
				return "NUMBEROFWEEKSTOKEEP";
			default:
				return null;
		}
	}

	/**
	 * Criteria variables are bound only when getSQLWhere produced a clause; otherwise all rows are
	 * returned in id order.
	 */
	@Override
	public ArrayList<PurgePlantConfig> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PurgePlantConfig> result = new ArrayList<PurgePlantConfig>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PURGEPLANTCONFIG";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PURGEPLANTCONFIG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgePlantConfig obj = new PurgePlantConfig();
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
	 * Loads all plants with an empty SelectionCriteria and drops the one whose id equals
	 * plantIDToBeExcluded: plants 1, 2 and 3 with 2 excluded give 1 and 3, and an id that matches
	 * none leaves the list whole.
	 */
	@Override
	public ArrayList getAllPlantsForCopyPurgeConfiguration(Transaction trans, long plantIDToBeExcluded) throws ServerArchipelException {
		ArrayList<Plant> plants = pdPlant.getCollection(trans, new SelectionCriteria());
		plants.removeIf(plant -> plant.getID() == plantIDToBeExcluded);
		return plants;
	}

	/**
	 * Removes every configuration row of the plant; the row count from execute is discarded, so
	 * deleting nothing is not reported.
	 */
	@Override
	public void deleteAllConfigurationsForPlant(Transaction trans, long plantID) throws ServerArchipelException {
		execute(trans, "delete from PURGEPLANTCONFIG where PLANT_ID = ?", Long.valueOf(plantID));
	}

	/**
	 * If several rows share the plant and purge table pair, the one with the lowest
	 * PURGEPLANTCONFIG_ID is returned, because select orders by it; no row gives null.
	 */
	@Override
	public PurgePlantConfig getUnique(Transaction trans, long plantID, long purgeTableID) throws ServerArchipelException {
		ArrayList<PurgePlantConfig> found = select(trans, "PLANT_ID = ? and PURGETABLE_ID = ?", Long.valueOf(plantID), Long.valueOf(purgeTableID));
		return found.isEmpty() ? null : found.get(0);
	}
}
