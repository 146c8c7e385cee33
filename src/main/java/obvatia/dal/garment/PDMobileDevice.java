/*
 * Keeps hand-held devices with their plant, business unit, packing workstation and load state.
 * create and store share bind, which writes missing references as SQL null through setID. loadInfo
 * and getCollection both read rows with readMobileDevice, and getDBColumnByProperty tells the
 * criteria code which columns plant, code and businessUnit mean.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the hand-held devices (MOBILEDEVICE) of a plant, known by their code within the plant.
 */
@Repository
public class PDMobileDevice extends PersistenceDelegate<MobileDevice> implements IPDMobileDevice {

	public PDMobileDevice() {
		TABLE_FIELDS = "MOBILEDEVICE_ID,PLANT_ID,CODE,DESCRIPTION,BUSINESSUNIT_ID,ROUTEASSISTANTVERSION,INITIALLOADREQUIRED,"
				+ "LASTLOADSTARTTIMESTAMP,PACKINGASSISTANTWORKSTATION_ID,SYSTEMUSER_ID,TIMESTAMP";
		// Eleven placeholders, one per TABLE_FIELDS column.
		CREATE = "insert into MOBILEDEVICE (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from MOBILEDEVICE where MOBILEDEVICE_ID = ?";
		STORE = "update MOBILEDEVICE set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, BUSINESSUNIT_ID = ?, ROUTEASSISTANTVERSION = ?, "
				+ "INITIALLOADREQUIRED = ?, LASTLOADSTARTTIMESTAMP = ?, PACKINGASSISTANTWORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MOBILEDEVICE_ID = ?";
		REMOVE = "delete from MOBILEDEVICE where MOBILEDEVICE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, MobileDevice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "MOBILEDEVICE");
		// The ID is set on obj before the insert, so obj keeps it even if the insert fails.
		obj.setID(id);
		stmt.setLong(1, id);
		// bind fills placeholders 2 to 11 in TABLE_FIELDS order.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, MobileDevice obj, long sysUserID) throws Exception {
		// bind fills 1 to 10 and returns 11, the MOBILEDEVICE_ID placeholder of STORE. No updated
		// row is reported as NO_DATA_FOUND.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int idx, MobileDevice obj, long sysUserID) throws SQLException {
		// A missing reference is passed as -1 so that setID writes SQL null.
		setID(stmt, idx++, obj.getPlant() == null ? -1 : obj.getPlant().getID());
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		setID(stmt, idx++, obj.getBusinessUnit() == null ? -1 : obj.getBusinessUnit().getID());
		stmt.setString(idx++, obj.getRouteAssistantVersion());
		// The flag is stored as Y or N, and reading treats anything but Y as false.
		stmt.setString(idx++, obj.isInitialLoadRequired() ? "Y" : "N");
		stmt.setTimestamp(idx++, obj.getLastLoadStartTimestamp());
		setID(stmt, idx++, obj.getPackingAssistantWorkstation() == null ? -1 : obj.getPackingAssistantWorkstation().getID());
		stmt.setLong(idx++, sysUserID);
		// The row timestamp is always the current time, not obj's.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Any ID of zero or less, including the -1 that bind uses for a missing object, becomes a
	 * NUMERIC null.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, MobileDevice obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readMobileDevice(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Expects the cursor on a row in TABLE_FIELDS order.
	 */
	private static void readMobileDevice(ResultSet rs, MobileDevice obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long id = rs.getLong(2);
		// wasNull decides, so only SQL null gives a null plant; a stored zero would still give a
		// Plant with ID zero. The business unit and workstation below follow the same rule.
		obj.setPlant(rs.wasNull() ? null : new Plant(id));
		obj.setCode(rs.getString(3));
		obj.setDescription(rs.getString(4));
		id = rs.getLong(5);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		obj.setRouteAssistantVersion(rs.getString(6));
		obj.setInitialLoadRequired("Y".equals(rs.getString(7)));
		obj.setLastLoadStartTimestamp(rs.getTimestamp(8));
		id = rs.getLong(9);
		obj.setPackingAssistantWorkstation(rs.wasNull() ? null : new Workstation(id));
		obj.setSystemUserID(rs.getLong(10));
		obj.setTimestamp(rs.getTimestamp(11));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only plant, code and businessUnit map to columns; any other property gives null.
		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		if ("code".equals(property)) {
			return "CODE";
		}
		if ("businessUnit".equals(property)) {
			return "BUSINESSUNIT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<MobileDevice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<MobileDevice> result = new ArrayList<MobileDevice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + TABLE_FIELDS + " from MOBILEDEVICE";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Ordered by plant, then code. Rows are read straight from this query, with no load
			// per row.
			stmt = trans.getConnection().prepareStatement(sql + " order by PLANT_ID, CODE");
			// Bind variables apply only when the criteria produced a where clause.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MobileDevice md = new MobileDevice();
				readMobileDevice(rs, md);
				result.add(md);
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
		return result;
	}
}
