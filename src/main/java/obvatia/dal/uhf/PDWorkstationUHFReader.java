/*
 * Stores each workstation's UHF readers in WORKSTATIONUHFREADER, with a port name, an optional
 * region and a maximum power per reader. create and store share bindValues for placeholders 2 to 7
 * and differ only in what goes into 1 and 8. readRow reads the same seven columns back. loadAll
 * and getCollection prepare and close their own statements. storeAll replaces a workstation's
 * readers by deleting its rows and then creating one row per list entry.
 */
package obvatia.dal.uhf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDWorkstationUHFReader extends PersistenceDelegate<UhfReaderConfiguration> implements IPDWorkstationUHFReader {

	/**
	 * Column order for the insert, the update's set list and the selects; readRow and bindValues
	 * both depend on positions 1 to 7.
	 */
	private static final String FIELDS = "WORKSTATIONUHFREADER_ID, WORKSTATION_ID, PORTNAME, UHFREGION_ID, MAXPOWER, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkstationUHFReader() {
		TABLENAME = "WORKSTATIONUHFREADER";
		TABLENAME_ID = "WORKSTATIONUHFREADER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into WORKSTATIONUHFREADER (" + FIELDS + ") values (" + getParams(7) + ")";
		// The key appears in both the set list and the where clause. store binds obj's id into
		// both, placeholders 1 and 8, so the key is rewritten with its own value.
		STORE = "update WORKSTATIONUHFREADER set WORKSTATIONUHFREADER_ID = ?, WORKSTATION_ID = ?, PORTNAME = ?, UHFREGION_ID = ?, MAXPOWER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONUHFREADER_ID = ?";
		LOAD = "select " + FIELDS + " from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
		REMOVE = "delete from WORKSTATIONUHFREADER where WORKSTATIONUHFREADER_ID = ?";
	}

	private void readRow(ResultSet rs, UhfReaderConfiguration obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setWorkstationID(rs.getLong(2));
		obj.setPortName(rs.getString(3));
		long regionID = rs.getLong(4);
		// getLong gives 0 for NULL, so wasNull decides. A region is built with only its id; its
		// name and other fields are not loaded here.
		obj.setUhfRegion(rs.wasNull() ? null : new UhfRegion(regionID));
		obj.setMaxPower(rs.getDouble(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Fills placeholders 2 to 7 and leaves 1 to the caller: create puts the new id there, while
	 * store puts obj's id there and the where id in 8. A reader with no region is written as SQL
	 * NULL.
	 */
	private void bindValues(PreparedStatement stmt, UhfReaderConfiguration obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getWorkstationID());
		stmt.setString(3, obj.getPortName());
		if (obj.getUhfRegion() != null) {
			stmt.setLong(4, obj.getUhfRegion().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		stmt.setDouble(5, obj.getMaxPower());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UhfReaderConfiguration obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WORKSTATIONUHFREADER");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// obj gets the stored timestamp; the new id is returned, not set on obj.
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UhfReaderConfiguration obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(8, obj.getID());
		// No row with this id gives NO_DATA_FOUND and leaves obj's timestamp unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UhfReaderConfiguration obj) throws Exception {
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
	public ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException {
		ArrayList<UhfReaderConfiguration> result = new ArrayList<UhfReaderConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Readers come back in id order; a workstation with none gives an empty list.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from WORKSTATIONUHFREADER where WORKSTATION_ID = ? order by WORKSTATIONUHFREADER_ID");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderConfiguration obj = new UhfReaderConfiguration();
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

	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList readers) throws ServerArchipelException {
		// All of the workstation's rows are removed first, so a null or empty list leaves it with
		// no readers.
		removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID));
		if (readers == null) {
			return;
		}
		for (Object o : readers) {
			UhfReaderConfiguration reader = (UhfReaderConfiguration) o;
			// Each reader is stamped with this workstation id before it is created, which changes
			// the caller's objects too.
			reader.setWorkstationID(workstationID);
			createInfo(trans, reader);
		}
	}

	@Override
	public ArrayList<UhfReaderConfiguration> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UhfReaderConfiguration> result = new ArrayList<UhfReaderConfiguration>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from WORKSTATIONUHFREADER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by WORKSTATIONUHFREADER_ID");
			// Criteria are bound only when they produced a where clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderConfiguration obj = new UhfReaderConfiguration();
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
