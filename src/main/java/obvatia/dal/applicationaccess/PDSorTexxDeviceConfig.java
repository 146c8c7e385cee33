/*
 * Maps device configuration rows of SORTEXXDEVICECONFIG to SorTexxDeviceConfig objects and back,
 * on top of the PersistenceDelegate base, which receives the table's SQL texts in the constructor.
 * create, store and loadInfo get a connection and a statement already prepared for those texts.
 * They share bindValues for parameters 2 to 8 and readRow for the column order of FIELDS. select
 * and getCollection build their own queries and release them through close. The two workstation
 * lookups use select to find which workstations configs point at, and pdWorkstation to load or
 * list the workstations themselves.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDSorTexxDeviceConfig extends PersistenceDelegate<SorTexxDeviceConfig> implements IPDSorTexxDeviceConfig {

	/**
	 * The column order here fixes the JDBC indexes: readRow reads 1 to 8, and bindValues, create
	 * and store bind 1 to 8 in this same order, so adding or moving a column means changing all of
	 * them together.
	 */
	private static final String FIELDS = "SORTEXXDEVICECONFIG_ID, CODE, DESCRIPTION, WORKSTATION_ID, IPADDRESS, PORT, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Workstation persistence, used to load a config's workstation in full and to list a plant's
	 * workstations.
	 */
	private IPDWorkstation pdWorkstation;

	public PDSorTexxDeviceConfig() {
		TABLENAME = "SORTEXXDEVICECONFIG";
		TABLENAME_ID = "SORTEXXDEVICECONFIG_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(8) gives the placeholders for the eight columns. Parameter 1 is the id in both
		// CREATE and STORE, and STORE's ninth placeholder is the id in its where clause.
		CREATE = "insert into SORTEXXDEVICECONFIG (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update SORTEXXDEVICECONFIG set SORTEXXDEVICECONFIG_ID = ?, CODE = ?, DESCRIPTION = ?, WORKSTATION_ID = ?, IPADDRESS = ?, PORT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SORTEXXDEVICECONFIG_ID = ?";
		LOAD = "select " + FIELDS + " from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ?";
		REMOVE = "delete from SORTEXXDEVICECONFIG where SORTEXXDEVICECONFIG_ID = ?";
	}

	protected void readRow(ResultSet rs, SorTexxDeviceConfig obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		long workstationID = rs.getLong(4);
		// getLong returns 0 for SQL NULL, so wasNull is checked right after it; a null
		// WORKSTATION_ID gives no workstation rather than one with id 0. The Workstation made here
		// holds only the id.
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		obj.setIpAddress(rs.getString(5));
		// A null PORT reads as 0.
		obj.setPort(rs.getInt(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Fills parameters 2 to 8 only; the caller binds the id at 1, and at 9 for STORE. The user id
	 * and time passed in are written, not those held by obj.
	 */
	private void bindValues(PreparedStatement stmt, SorTexxDeviceConfig obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		if (obj.getWorkstation() == null) {
			// A missing workstation is stored as SQL NULL, which readRow turns back into null.
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getWorkstation().getID());
		}
		stmt.setString(5, obj.getIpAddress());
		stmt.setInt(6, obj.getPort());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SorTexxDeviceConfig obj, long sysUserID) throws Exception {
		// The id comes from getTableNextID before the insert. obj gets it, the user id and the
		// timestamp only after execute succeeds, so a failed insert leaves obj unchanged.
		long id = getTableNextID(conn, "SORTEXXDEVICECONFIG");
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
	public void store(Connection conn, PreparedStatement stmt, SorTexxDeviceConfig obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(9, obj.getID());
		// An update that hits no row means the id is unknown. It is reported with
		// ExceptionHandlerServer.NO_DATA_FOUND as the error code, and obj keeps its old user id
		// and timestamp.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SorTexxDeviceConfig obj) throws Exception {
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

	protected ArrayList<SorTexxDeviceConfig> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<SorTexxDeviceConfig> result = new ArrayList<SorTexxDeviceConfig>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// where is pasted into the SQL text, and its ? markers are filled from params in
			// order, params[0] at index 1. Rows come sorted by id, so the first element has the
			// lowest id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from SORTEXXDEVICECONFIG" + (where == null ? "" : " where " + where) + " order by SORTEXXDEVICECONFIG_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SorTexxDeviceConfig obj = new SorTexxDeviceConfig();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			// close runs in finally either way; if handle returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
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
		// Reached only when handle returns after an SQLException.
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
			// Close failures are only logged, so they don't replace the outcome of the query.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Matching is case-insensitive, so "IpAddress" and "ipaddress" both give IPADDRESS; any
		// other name, the id included, gives null.
		switch (property.toLowerCase()) {
			case "code":
				return "CODE";
			case "description":
				return "DESCRIPTION";
			case "workstation":
				return "WORKSTATION_ID";
			case "ipaddress":
				return "IPADDRESS";
			case "port":
				return "PORT";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<SorTexxDeviceConfig> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SorTexxDeviceConfig> result = new ArrayList<SorTexxDeviceConfig>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from SORTEXXDEVICECONFIG";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by SORTEXXDEVICECONFIG_ID");
			// Without a where clause the statement has no placeholders, so nothing is bound.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SorTexxDeviceConfig obj = new SorTexxDeviceConfig();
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
	public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(Transaction trans, long excludeSorTexxDeviceConfigID, long workstationID, boolean loadDetails) throws ServerArchipelException {
		// Finds a config other than excludeSorTexxDeviceConfigID that uses the workstation.
		// Example: workstation 7 is used by configs 3 and 5, and 3 is excluded, so config 5 is
		// returned. With several matches the lowest id wins; with none, null is returned.
		ArrayList<SorTexxDeviceConfig> found = select(trans, "WORKSTATION_ID = ? and SORTEXXDEVICECONFIG_ID <> ?", Long.valueOf(workstationID), Long.valueOf(excludeSorTexxDeviceConfigID));
		if (found.isEmpty()) {
			return null;
		}
		SorTexxDeviceConfig config = found.get(0);
		if (loadDetails && config.getWorkstation() != null) {
			// Replaces the id-only workstation from readRow with the full record; skipped when
			// loadDetails is false.
			pdWorkstation.loadInfo(trans, config.getWorkstation());
		}
		return config;
	}

	@Override
	public List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(Transaction trans, long exceptSorTexxDeviceConfigID, long plantID) throws ServerArchipelException {
		Set<Long> connected = new HashSet<Long>();
		// The is-not-null condition keeps readRow's null workstations out, since
		// getWorkstation().getID() is called on each result.
		for (SorTexxDeviceConfig config : select(trans, "WORKSTATION_ID is not null and SORTEXXDEVICECONFIG_ID <> ?", Long.valueOf(exceptSorTexxDeviceConfigID))) {
			connected.add(Long.valueOf(config.getWorkstation().getID()));
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
		ArrayList<Workstation> workstations = pdWorkstation.getCollection(trans, sc);
		// Example: configs 1 and 2 use workstations 10 and 11, config 2 is excepted, and the plant
		// has 10, 11 and 12. Only 10 is removed, so 11 and 12 are returned and the excepted
		// config's own workstation stays selectable.
		workstations.removeIf(ws -> connected.contains(Long.valueOf(ws.getID())));
		return workstations;
	}
}
