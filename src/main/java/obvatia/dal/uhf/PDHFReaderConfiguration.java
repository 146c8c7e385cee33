/*
 * Stores the HF reader configuration of workstations in HFREADERCONFIGURATION: a port name linked
 * to a workstation id. create, store and loadInfo work on a statement prepared by the caller from
 * the SQL set in the constructor. All three use the same five-column order that readRow reads
 * back. findHFConfigurationForWorkstation and getCollection prepare and close their own statements
 * on the transaction's connection. Query failures go to ExceptionHandlerServer.handle, while
 * failures during closing are only logged.
 */
package obvatia.dal.uhf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDHFReaderConfiguration extends PersistenceDelegate<HFReaderConfiguration> implements IPDHFReaderConfiguration {

	/**
	 * Column order shared by every select and by the insert; readRow reads columns 1 to 5 in this
	 * order.
	 */
	private static final String FIELDS = "HFREADERCONFIGURATION_ID, WORKSTATION_ID, PORTNAME, SYSTEMUSER_ID, TIMESTAMP";

	public PDHFReaderConfiguration() {
		TABLENAME = "HFREADERCONFIGURATION";
		TABLENAME_ID = "HFREADERCONFIGURATION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into HFREADERCONFIGURATION (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update HFREADERCONFIGURATION set WORKSTATION_ID = ?, PORTNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where HFREADERCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + " from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ?";
	}

	private void readRow(ResultSet rs, HFReaderConfiguration obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setWorkstationID(rs.getLong(2));
		obj.setPortName(rs.getString(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, HFReaderConfiguration obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "HFREADERCONFIGURATION");
		// The same instant is written to the row and copied onto obj, so obj shows what was
		// stored. The new id is returned but not set on obj here.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getWorkstationID());
		stmt.setString(3, obj.getPortName());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
		stmt.execute();
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, HFReaderConfiguration obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getWorkstationID());
		stmt.setString(2, obj.getPortName());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.setLong(5, obj.getID());
		// When no row has this id, an SQLException carrying NO_DATA_FOUND as its vendor code is
		// thrown, and obj's timestamp is left unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, HFReaderConfiguration obj) throws Exception {
		// The statement belongs to the caller and is not closed here; only the result set is.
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

	@Override
	public HFReaderConfiguration findHFConfigurationForWorkstation(Transaction trans, Workstation workstation) throws ServerArchipelException {
		HFReaderConfiguration config = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// There is no order by, so if a workstation had several rows the database decides
			// which one is read. No row at all gives null.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from HFREADERCONFIGURATION where WORKSTATION_ID = ?");
			stmt.setLong(1, workstation.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				config = new HFReaderConfiguration();
				readRow(rs, config);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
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
		return config;
	}

	@Override
	public void updateHFConfigurationForWorkstation(Transaction trans, Workstation workstation) throws ServerArchipelException {
		// The workstation must carry a configuration, or this throws NullPointerException. The
		// config takes the workstation's id before the update, so the row stays linked to that
		// workstation.
		HFReaderConfiguration config = workstation.getHfReaderConfiguration();
		config.setWorkstationID(workstation.getID());
		store(trans, config);
	}

	@Override
	public ArrayList<HFReaderConfiguration> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<HFReaderConfiguration> result = new ArrayList<HFReaderConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from HFREADERCONFIGURATION";
			// Criteria are bound only when they produced a where clause; rows come back in id
			// order.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by HFREADERCONFIGURATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				HFReaderConfiguration obj = new HFReaderConfiguration();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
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
		return result;
	}
}
