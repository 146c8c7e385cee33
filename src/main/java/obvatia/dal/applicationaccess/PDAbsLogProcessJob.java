/*
 * Maps AbsLogProcessJob objects to rows of table ABSLOGPROCESSJOB and back, using statement texts
 * and helpers inherited from PersistenceDelegate. The constructor fills the inherited SQL strings.
 * create, store and loadInfo then bind or read values on a statement the caller passes in. readRow
 * and bindValues both follow the column order of FIELDS, so every positional index depends on it.
 * select and getCollection prepare, run and close their own statements on the transaction's
 * connection and return rows ordered by id, while updateAbsLogProcessJobForEndTimestamp stamps a
 * job's end with the current time.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob> implements IPDAbsLogProcessJob {

	/**
	 * Column order that readRow reads and bindValues binds: 1 is the id, 2–6 the references, 7–8
	 * start and end, 9–10 the audit user and time. Reordering it shifts every positional index
	 * below.
	 */
	private static final String FIELDS = "ABSLOGPROCESSJOB_ID, DIALOG_ID, PLANT_ID, PLANTPROCESS_ID, WORKSTATION_ID, MOBILEDEVICE_ID, STARTTIMESTAMP, ENDTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";

	public PDAbsLogProcessJob() {
		TABLENAME = "ABSLOGPROCESSJOB";
		TABLENAME_ID = "ABSLOGPROCESSJOB_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(10) supplies one placeholder per column of FIELDS, so the count must stay
		// equal to the ten columns.
		CREATE = "insert into ABSLOGPROCESSJOB (" + FIELDS + ") values (" + getParams(10) + ")";
		// All ten columns are bound at positions 1–10 and the id again at 11 for the where clause,
		// which store sets last.
		STORE = "update ABSLOGPROCESSJOB set ABSLOGPROCESSJOB_ID = ?, DIALOG_ID = ?, PLANT_ID = ?, PLANTPROCESS_ID = ?, WORKSTATION_ID = ?, MOBILEDEVICE_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?";
	}

	/**
	 * Copies one row into obj by column position. For each reference, wasNull after getLong turns
	 * an SQL NULL into a null reference instead of an object with id 0. Null timestamps come back
	 * as null, while a null user id reads as 0.
	 */
	protected void readRow(ResultSet rs, AbsLogProcessJob obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long dialogID = rs.getLong(2);
		obj.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		long plantID = rs.getLong(3);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long plantProcessID = rs.getLong(4);
		obj.setPlantProcess(rs.wasNull() ? null : new PlantProcess(plantProcessID));
		long workstationID = rs.getLong(5);
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long mobileDeviceID = rs.getLong(6);
		obj.setMobileDevice(rs.wasNull() ? null : new MobileDevice(mobileDeviceID));
		obj.setStartTimestamp(rs.getTimestamp(7));
		obj.setEndTimestamp(rs.getTimestamp(8));
		obj.setSystemUserID(rs.getLong(9));
		obj.setTimestamp(rs.getTimestamp(10));
	}

	/**
	 * Binds positions 2–10 for both create and store, leaving position 1 (and 11 for store) to the
	 * caller. A missing reference binds NULL typed NUMERIC, and the audit columns take sysUserID
	 * and now rather than the object's own values.
	 */
	private void bindValues(PreparedStatement stmt, AbsLogProcessJob obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getDialog() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getDialog().getID());
		}
		if (obj.getPlant() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getPlant().getID());
		}
		if (obj.getPlantProcess() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getPlantProcess().getID());
		}
		if (obj.getWorkstation() == null) {
			stmt.setNull(5, Types.NUMERIC);
		} else {
			stmt.setLong(5, obj.getWorkstation().getID());
		}
		if (obj.getMobileDevice() == null) {
			stmt.setNull(6, Types.NUMERIC);
		} else {
			stmt.setLong(6, obj.getMobileDevice().getID());
		}
		stmt.setTimestamp(7, obj.getStartTimestamp());
		stmt.setTimestamp(8, obj.getEndTimestamp());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, AbsLogProcessJob obj, long sysUserID) throws Exception {
		// The id is taken from getTableNextID on the same connection before the insert. obj is
		// only updated after execute returns, so a failing insert leaves it without the new id.
		long id = getTableNextID(conn, "ABSLOGPROCESSJOB");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// Written back so obj matches the stored row, including the same now that was bound as
		// TIMESTAMP.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, AbsLogProcessJob obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(11, obj.getID());
		// Zero updated rows means no row has this id. That is raised as an SQLException carrying
		// NO_DATA_FOUND, and obj's audit fields are left unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, AbsLogProcessJob obj) throws Exception {
		// Only the first matching row is read, and the result set is closed in finally even when
		// no row is found or readRow throws.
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
	 * where is appended as raw SQL after " where ", and params fill its ? markers in order
	 * starting at 1. A null where selects every row. For example, select(trans, "PLANT_ID = ?",
	 * 7L) returns the jobs of plant 7 in id order. If ExceptionHandlerServer.handle returns, the
	 * rows read so far are returned.
	 */
	protected ArrayList<AbsLogProcessJob> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<AbsLogProcessJob> result = new ArrayList<AbsLogProcessJob>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from ABSLOGPROCESSJOB" + (where == null ? "" : " where " + where) + " order by ABSLOGPROCESSJOB_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJob obj = new AbsLogProcessJob();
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
	 * The result set is closed before its statement, and a close failure is only logged, so it
	 * does not replace the caller's result or exception.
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		switch (property.toLowerCase()) {
			case "dialog":
				return "DIALOG_ID";
			case "plant":
				return "PLANT_ID";
			case "plantprocess":
				return "PLANTPROCESS_ID";
			case "workstation":
				return "WORKSTATION_ID";
			case "mobiledevice":
				return "MOBILEDEVICE_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<AbsLogProcessJob> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<AbsLogProcessJob> result = new ArrayList<AbsLogProcessJob>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ABSLOGPROCESSJOB";
			// A null from getSQLWhere means no filter. doBindVariables then is skipped, and it can
			// only run after the statement is prepared, which is why the check repeats.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by ABSLOGPROCESSJOB_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJob obj = new AbsLogProcessJob();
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
	public void updateAbsLogProcessJobForEndTimestamp(Transaction trans, long absLogProcessJobID) throws ServerArchipelException {
		// Only ENDTIMESTAMP of the row with this id is passed to updateColumn, set to the current
		// time.
		updateColumn(trans, "ABSLOGPROCESSJOB", "ENDTIMESTAMP", absLogProcessJobID, new Timestamp(System.currentTimeMillis()));
	}
}
