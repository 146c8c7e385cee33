/*
 * Maintains DISTRICTPLANT links between a district and a plant, keyed by district ID (held as the
 * object's ID) and plant ID. The write and load methods bind the Connection-level statements that
 * PersistenceDelegate prepares from CREATE, STORE and LOAD, while the finders read through query,
 * joining DISTRICT for code and description. No ID is generated, since both key parts come from
 * the object.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDDistrictPlant extends PersistenceDelegate<DistrictPlant> implements IPDDistrictPlant {

	/**
	 * Ends with the join condition and a space so that filters can be appended as "and ...".
	 */
	private static final String SELECT = "select DP.DISTRICT_ID, DP.PLANT_ID, D.CODE, D.DESCRIPTION from DISTRICTPLANT DP, DISTRICT D "
			+ "where DP.DISTRICT_ID = D.DISTRICT_ID ";

	public PDDistrictPlant() {
		TABLENAME = "DISTRICTPLANT";
		CREATE = "insert into DISTRICTPLANT (DISTRICT_ID, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		// LOAD fetches only the district code, the description and the audit columns, because the
		// caller's object already holds the key.
		LOAD = "select D.CODE, D.DESCRIPTION, DP.SYSTEMUSER_ID, DP.TIMESTAMP from DISTRICTPLANT DP, DISTRICT D "
				+ "where DP.DISTRICT_ID = D.DISTRICT_ID and DP.DISTRICT_ID = ? and DP.PLANT_ID = ?";
		STORE = "update DISTRICTPLANT set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICT_ID = ? and PLANT_ID = ?";
		REMOVE = "delete from DISTRICTPLANT where DISTRICT_ID = ? and PLANT_ID = ?";
	}

	/**
	 * obj.getID() is the district ID, and getPlant() must be non-null.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, DistrictPlant obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, obj.getPlant().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.executeUpdate();
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, DistrictPlant obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, now);
		stmt.setLong(3, obj.getID());
		stmt.setLong(4, obj.getPlant().getID());
		// Matching no row is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DistrictPlant obj) throws Exception {
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, obj.getPlant().getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(1));
			obj.setDescription(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
		}
	}

	@Override
	public void remove(Transaction trans, long id, long plantID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(REMOVE)) {
			stmt.setLong(1, id);
			stmt.setLong(2, plantID);
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public boolean checkExistRoute(Transaction trans, long id, long plantID) throws ServerArchipelException {
		// Returns true when any ROUTE still references this district and plant pair, and false on
		// an empty count or after the handler returns from an error.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(
				"select count(*) from ROUTE where DISTRICT_ID = ? and PLANT_ID = ?")) {
			stmt.setLong(1, id);
			stmt.setLong(2, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() && rs.getLong(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	@Override
	public ArrayList<DistrictPlant> getDistrictPlantsForBU(Transaction trans, long businessUnitID) throws ServerArchipelException {
		// The subquery resolves the business unit's plant; if the unit does not exist, the
		// comparison matches nothing and the list is empty.
		return query(trans, SELECT + "and DP.PLANT_ID = (select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID = ?) order by D.CODE",
				null, businessUnitID);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("plant")) {
			return "DP.PLANT_ID";
		} else if (property.equals("code")) {
			return "D.CODE";
		} else if (property.equals("description")) {
			return "D.DESCRIPTION";
		}
		return null;
	}

	@Override
	public ArrayList<DistrictPlant> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// With no filter, sc is passed as null, so query binds nothing.
		return query(trans, SELECT + (sqlWhere != null ? "and " + sqlWhere : "") + " order by D.CODE", sqlWhere != null ? sc : null);
	}

	/**
	 * Positional params are bound from 1, and criteria continue at params.length + 1. For example,
	 * getDistrictPlantsForBU binds the unit ID at 1, while getCollection has no params, so its
	 * criteria start at 1.
	 */
	private ArrayList<DistrictPlant> query(Transaction trans, String sql, SelectionCriteria sc, Object... params)
			throws ServerArchipelException {
		ArrayList<DistrictPlant> list = new ArrayList<DistrictPlant>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			if (sc != null) {
				doBindVariables(params.length + 1, stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// The object's ID is the district ID, so the same object can be passed to
					// store, loadInfo or remove with its plant.
					DistrictPlant dp = new DistrictPlant(rs.getLong(1));
					dp.setPlant(new Plant(rs.getLong(2)));
					dp.setCode(rs.getString(3));
					dp.setDescription(rs.getString(4));
					list.add(dp);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
