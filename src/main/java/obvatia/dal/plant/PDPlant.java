/*
 * Persists plants and answers plant lookups by user, business unit and activity. readPlant and
 * bindPlant hold the column order shared by FIELDS, CREATE and STORE. bindPlant writes the nine
 * non-key columns and returns the next index, so create puts the ID first and store puts it last.
 * List queries go through selectPlants or getCollection, and both map each row with readPlant from
 * column 1. Methods taking a Transaction use the caller's connection; getInfoCollection and
 * getCollectionPerSystemUser borrow one from the TransactionManager and release it in finally.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlant extends PersistenceDelegate<Plant> implements IPDPlant {

	/**
	 * Ten columns in the exact order readPlant reads them; the trailing space lets from follow
	 * directly.
	 */
	private static final String FIELDS = "PLANT.PLANT_ID, PLANT.CODE, PLANT.NAME, PLANT.ACTIVE, PLANT.LANGUAGE_ID, "
			+ "PLANT.TIMEZONE, PLANT.TIMEZONEHRSDIFF, PLANT.FINANCECHARGEPERCENTAGE, PLANT.SYSTEMUSER_ID, PLANT.TIMESTAMP ";

	public PDPlant() {
		TABLENAME = "PLANT";
		TABLENAME_ID = "PLANT_ID";
		TABLE_FIELDS = "PLANT_ID,CODE,NAME,ACTIVE,LANGUAGE_ID,TIMEZONE,TIMEZONEHRSDIFF,FINANCECHARGEPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

		CREATE = "insert into PLANT (plant_id, code, name, active, language_id, timezone, timezonehrsdiff, "
				+ "financechargepercentage, systemuser_id, timestamp) values (" + getParams(10) + ")";

		// Reuses FIELDS, so loadInfo can read the row with readPlant starting at column 1.
		LOAD = "select " + FIELDS + "from PLANT where plant_id = ? ";

		STORE = "update PLANT set code = ?, name = ?, active = ?, language_id = ?, timezone = ?, timezonehrsdiff = ?, "
				+ "financechargepercentage = ?, systemuser_id = ?, timestamp = ? where plant_id = ? ";

		REMOVE = "delete from PLANT where plant_id = ? ";
	}

	/**
	 * Reads ten consecutive columns starting at idx and returns the index after the last one, so a
	 * start of 1 returns 11.
	 */
	private int readPlant(ResultSet rs, Plant plant, int idx) throws SQLException {
		plant.setID(rs.getLong(idx++));
		plant.setCode(rs.getString(idx++));
		plant.setName(rs.getString(idx++));
		plant.setActive("Y".equals(rs.getString(idx++)));
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing language apart. A
		// missing language becomes null instead of a Language with ID 0.
		long languageID = rs.getLong(idx++);
		plant.setLanguage(rs.wasNull() ? null : new Language(languageID));
		plant.setTimezone(rs.getString(idx++));
		plant.setTimezoneHrsDiff(rs.getInt(idx++));
		plant.setFinanceChargePercentage(rs.getDouble(idx++));
		plant.setSystemUserID(rs.getLong(idx++));
		plant.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Binds nine values, code through timestamp, and returns the following index. Starting at 2
	 * for CREATE it returns 11; starting at 1 for STORE it returns 10, the plant_id position.
	 */
	private int bindPlant(PreparedStatement stmt, Plant plant, long sysUserID, int idx) throws SQLException {
		stmt.setString(idx++, plant.getCode());
		stmt.setString(idx++, plant.getName());
		stmt.setString(idx++, plant.isActive() ? "Y" : "N");
		// A missing language, or one with ID 0 or below, is stored as NULL.
		if (plant.getLanguage() == null || plant.getLanguage().getID() <= 0) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, plant.getLanguage().getID());
		}
		stmt.setString(idx++, plant.getTimezone());
		stmt.setInt(idx++, plant.getTimezoneHrsDiff());
		stmt.setDouble(idx++, plant.getFinanceChargePercentage());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken at binding time and is not written back to plant.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Plant obj, long sysUserID) throws Exception {
		// The ID is fetched first because it binds position 1, ahead of bindPlant's values.
		long id = getTableNextID(conn, "PLANT");
		stmt.setLong(1, id);
		bindPlant(stmt, obj, sysUserID, 2);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Plant obj, long sysUserID) throws Exception {
		int idx = bindPlant(stmt, obj, sysUserID, 1);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no plant has this ID.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Plant obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readPlant(rs, obj, 1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("code")) {
			return "PLANT.CODE";
		} else if (property.equals("name")) {
			return "PLANT.NAME";
		} else if (property.equals("active")) {
			return "PLANT.ACTIVE";
		} else if (property.equals("id")) {
			return "PLANT.PLANT_ID";
		}
		return null;
	}

	/**
	 * Runs a query whose select list starts with FIELDS, binds params with setObject at positions
	 * 1 onward, and maps each row with readPlant.
	 */
	private ArrayList<Plant> selectPlants(Transaction trans, String sqlStatement, Object... params) throws ServerArchipelException {
		ArrayList<Plant> plants = new ArrayList<Plant>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Plant plant = new Plant();
				readPlant(rs, plant, 1);
				plants.add(plant);
			}
		} catch (Exception e) {
			// If the handler returns, the plants read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return plants;
	}

	@Override
	public ArrayList<Plant> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Plant> plants = new ArrayList<Plant>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + FIELDS + "from PLANT ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by PLANT.CODE";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			// Without criteria the statement has no placeholders, so binding is skipped.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Plant plant = new Plant();
				readPlant(rs, plant, 1);
				plants.add(plant);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return plants;
	}

	@Override
	public Plant getFirstPlant(Transaction trans) throws ServerArchipelException {
		// Prefers the active plant with the lowest ID. If none is active it falls back to the
		// lowest ID overall, and it returns null for an empty table.
		ArrayList<Plant> plants = selectPlants(trans, "select " + FIELDS + "from PLANT where PLANT.ACTIVE = 'Y' order by PLANT.PLANT_ID");
		if (plants.isEmpty()) {
			plants = selectPlants(trans, "select " + FIELDS + "from PLANT order by PLANT.PLANT_ID");
		}
		return plants.isEmpty() ? null : plants.get(0);
	}

	@Override
	public Plant getFirstPlantForSystemUser(Transaction trans, long sysUserID) throws ServerArchipelException {
		// Follows the system user to its user group, the group's business units and their plants.
		// distinct removes duplicates when several business units of one plant are visible to the
		// group.
		ArrayList<Plant> plants = selectPlants(trans, "select distinct " + FIELDS + "from PLANT, BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S "
				+ "where S.SYSTEMUSER_ID = ? and BB.USERGROUP_ID = S.USERGROUP_ID and B.BUSINESSUNIT_ID = BB.BUSINESSUNIT_ID "
				+ "and PLANT.PLANT_ID = B.PLANT_ID and PLANT.ACTIVE = 'Y' order by PLANT.PLANT_ID", Long.valueOf(sysUserID));
		// When no active plant is reachable this way, falls back to getFirstPlant.
		return plants.isEmpty() ? getFirstPlant(trans) : plants.get(0);
	}

	@Override
	public ArrayList getInfoCollection(boolean headOfficesOnly) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// headOfficesOnly excludes subcontractor plants. nvl counts a null SUBCONTRACTOR as N,
			// so such plants stay in the list.
			return selectPlants(trans, "select " + FIELDS + "from PLANT where PLANT.ACTIVE = 'Y' "
					+ (headOfficesOnly ? "and nvl(PLANT.SUBCONTRACTOR, 'N') = 'N' " : "") + "order by PLANT.CODE");
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getCollectionPerSystemUser() throws ServerArchipelException {
		// Delegates without the servicing business unit filter.
		return getCollectionPerSystemUser(false);
	}

	@Override
	public ArrayList getCollectionPerSystemUser(boolean checkForServicingBU) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Same join as getFirstPlantForSystemUser, but for the session's user and ordered by
			// code. checkForServicingBU keeps only business units with ORSERVICINGBU = 1.
			return selectPlants(trans, "select distinct " + FIELDS + "from PLANT, BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S "
					+ "where S.SYSTEMUSER_ID = ? and BB.USERGROUP_ID = S.USERGROUP_ID and B.BUSINESSUNIT_ID = BB.BUSINESSUNIT_ID "
					+ "and PLANT.PLANT_ID = B.PLANT_ID and PLANT.ACTIVE = 'Y' "
					+ (checkForServicingBU ? "and B.ORSERVICINGBU = 1 " : "") + "order by PLANT.CODE",
					Long.valueOf(getSession().getSysUserProfile().getID()));
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getPlantsForWebUserDialog(Transaction trans) throws ServerArchipelException {
		return selectPlants(trans, "select " + FIELDS + "from PLANT where PLANT.ACTIVE = 'Y' order by PLANT.CODE");
	}

	@Override
	public String getPlantCodeByID(Transaction trans, long plantID) throws ServerArchipelException {
		// Returns null when no plant has this ID.
		return selectString(trans, "select CODE from PLANT where PLANT_ID = ?", plantID);
	}

	@Override
	public long getPlantForBusinessUnit(Transaction trans, long businessUnitID) throws ServerArchipelException {
		String plantID = selectString(trans, "select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
		// The ID is read as a string and then parsed, so "12" gives 12. A missing business unit or
		// a NULL PLANT_ID gives -1.
		return plantID == null ? -1 : Long.parseLong(plantID);
	}

	/**
	 * Binds id at position 1 and returns column 1 of the first row as a string, or null when there
	 * is no row.
	 */
	private String selectString(Transaction trans, String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}

	@Override
	public long createPlantFromLicense(Transaction trans, Plant plant, SysUserProfile sysUserProfile) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Prepares CREATE on the transaction's connection and closes it in finally; create
			// then does ID generation and binding.
			stmt = trans.getConnection().prepareStatement(CREATE);
			// Forces the plant active and its timezone offset to TIMEZONE_NOT_SET before binding,
			// overriding whatever the caller set.
			plant.setActive(true);
			plant.setTimezoneHrsDiff(PlantService.TIMEZONE_NOT_SET);
			// Without a profile, the transaction's own system user is recorded.
			return create(trans.getConnection(), stmt, plant, sysUserProfile == null ? trans.getSysUserID() : sysUserProfile.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Returned only when the handler does not throw.
		return -1;
	}
}
