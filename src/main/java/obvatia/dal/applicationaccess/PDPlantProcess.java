/*
 * Reads and writes PLANTPROCESS rows, each a process scheduled for a plant with its frequency,
 * schedule, status, active flag, parameters, application servers and database scripts. readRow
 * turns each foreign key column into a reference object holding only its ID, or null for SQL NULL.
 * loadDetails then fills the process, plant, servers and scripts through loadProcess and the
 * injected delegates, and getCollection does both for every row it returns. The remaining queries
 * go through the private count and update helpers, which run one statement on the transaction's
 * connection and close it. They compare STATUS against the class constants.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Process;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProcess extends PersistenceDelegate<PlantProcess> implements IPDPlantProcess {

	/**
	 * Eighteen columns whose order fixes the positions in readRow, bindValues, getParams(18) and
	 * the STORE statement.
	 */
	private static final String FIELDS = "PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, FREQUENCY, SCHEDULEDDATETIME, STARTTIME, LASTRUN, STATUS, ACTIVE, PARAMETERS, APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, PROCESSEDBYAPPSRV_ID, PRESCRIPT_ID, SCHEDULEDSCRIPT_ID, POSTSCRIPT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDPlantProcess() {
		TABLENAME = "PLANTPROCESS";
		TABLENAME_ID = "PLANTPROCESS_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PLANTPROCESS (" + FIELDS + ") values (" + getParams(18) + ")";
		// Nineteen parameters: the eighteen columns, then the ID again at position 19 for the
		// where clause.
		STORE = "update PLANTPROCESS set PLANTPROCESS_ID = ?, PLANT_ID = ?, PROCESS_ID = ?, FREQUENCY = ?, SCHEDULEDDATETIME = ?, STARTTIME = ?, LASTRUN = ?, STATUS = ?, ACTIVE = ?, PARAMETERS = ?, APPLICATIONSERVER_ID = ?, APPSERVERCLUSTER_ID = ?, PROCESSEDBYAPPSRV_ID = ?, PRESCRIPT_ID = ?, SCHEDULEDSCRIPT_ID = ?, POSTSCRIPT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESS_ID = ?";
		LOAD = "select " + FIELDS + " from PLANTPROCESS where PLANTPROCESS_ID = ?";
		REMOVE = "delete from PLANTPROCESS where PLANTPROCESS_ID = ?";
	}

	protected void readRow(ResultSet rs, PlantProcess obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference apart from
		// an ID of 0. The same pattern repeats for each foreign key.
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long processID = rs.getLong(3);
		obj.setProcess(rs.wasNull() ? null : new Process(processID));
		obj.setFrequency(rs.getInt(4));
		obj.setScheduledDateTime(rs.getTimestamp(5));
		// STARTTIME is read as a timestamp and kept as a time of day with the same millisecond
		// value.
		obj.setStartTime(rs.getTimestamp(6) == null ? null : new java.sql.Time(rs.getTimestamp(6).getTime()));
		obj.setLastRun(rs.getTimestamp(7));
		obj.setStatus(rs.getInt(8));
		// Only the string Y counts as active. N, any other value and NULL all give false.
		obj.setActive("Y".equals(rs.getString(9)));
		obj.setParameters(rs.getString(10));
		long applicationServerID = rs.getLong(11);
		obj.setApplicationServer(rs.wasNull() ? null : new ApplicationServer(applicationServerID));
		long appServerClusterID = rs.getLong(12);
		obj.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(appServerClusterID));
		long processedByAppSrvID = rs.getLong(13);
		obj.setProcessedByAppSrv(rs.wasNull() ? null : new ApplicationServer(processedByAppSrvID));
		long preScriptID = rs.getLong(14);
		obj.setPreScript(rs.wasNull() ? null : new DatabaseScript(preScriptID));
		long scheduledScriptID = rs.getLong(15);
		obj.setScheduledScript(rs.wasNull() ? null : new DatabaseScript(scheduledScriptID));
		long postScriptID = rs.getLong(16);
		obj.setPostScript(rs.wasNull() ? null : new DatabaseScript(postScriptID));
		obj.setSystemUserID(rs.getLong(17));
		obj.setTimestamp(rs.getTimestamp(18));
	}

	private void bindValues(PreparedStatement stmt, PlantProcess obj, long sysUserID, Timestamp now) throws SQLException {
		// A missing reference is bound as a NUMERIC null so the column stays NULL rather than 0.
		// The same holds for each reference below.
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		if (obj.getProcess() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getProcess().getID());
		}
		stmt.setInt(4, obj.getFrequency());
		stmt.setTimestamp(5, obj.getScheduledDateTime());
		// The start time is written back as a timestamp, mirroring how readRow reads it.
		stmt.setTimestamp(6, obj.getStartTime() == null ? null : new Timestamp(obj.getStartTime().getTime()));
		stmt.setTimestamp(7, obj.getLastRun());
		stmt.setInt(8, obj.getStatus());
		stmt.setString(9, obj.isActive() ? "Y" : "N");
		stmt.setString(10, obj.getParameters());
		if (obj.getApplicationServer() == null) {
			stmt.setNull(11, Types.NUMERIC);
		} else {
			stmt.setLong(11, obj.getApplicationServer().getID());
		}
		if (obj.getAppServerCluster() == null) {
			stmt.setNull(12, Types.NUMERIC);
		} else {
			stmt.setLong(12, obj.getAppServerCluster().getID());
		}
		if (obj.getProcessedByAppSrv() == null) {
			stmt.setNull(13, Types.NUMERIC);
		} else {
			stmt.setLong(13, obj.getProcessedByAppSrv().getID());
		}
		if (obj.getPreScript() == null) {
			stmt.setNull(14, Types.NUMERIC);
		} else {
			stmt.setLong(14, obj.getPreScript().getID());
		}
		if (obj.getScheduledScript() == null) {
			stmt.setNull(15, Types.NUMERIC);
		} else {
			stmt.setLong(15, obj.getScheduledScript().getID());
		}
		if (obj.getPostScript() == null) {
			stmt.setNull(16, Types.NUMERIC);
		} else {
			stmt.setLong(16, obj.getPostScript().getID());
		}
		stmt.setLong(17, sysUserID);
		stmt.setTimestamp(18, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PlantProcess obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PLANTPROCESS");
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
	public void store(Connection conn, PreparedStatement stmt, PlantProcess obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// The ID is bound twice: once as the new value at 1 and once as the where key at 19.
		stmt.setLong(19, obj.getID());
		// Zero updated rows means the ID does not exist, which is reported with the NO_DATA_FOUND
		// vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PlantProcess obj) throws Exception {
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

	protected ArrayList<PlantProcess> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PlantProcess> result = new ArrayList<PlantProcess>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is appended verbatim, and params fill its placeholders in order.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PLANTPROCESS" + (where == null ? "" : " where " + where) + " order by PLANTPROCESS_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcess obj = new PlantProcess();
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
	 * The result set is closed before the statement. A close failure goes to handleWithLogOnly
	 * instead of handle.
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
		// Matching ignores case, so "Plant" and "PLANT" both map to PLANT_ID.
		switch (property.toLowerCase()) {
			case "plant":
				return "PLANT_ID";
			case "process":
				return "PROCESS_ID";
			case "applicationserver":
				return "APPLICATIONSERVER_ID";
			case "appservercluster":
				return "APPSERVERCLUSTER_ID";
			case "processedbyappsrv":
				return "PROCESSEDBYAPPSRV_ID";
			case "prescript":
				return "PRESCRIPT_ID";
			case "scheduledscript":
				return "SCHEDULEDSCRIPT_ID";
			case "postscript":
				return "POSTSCRIPT_ID";
			case "appservername":
				// A correlated subquery, so criteria on the server name or port can filter
				// PLANTPROCESS rows without a join in the main select.
				return "(select a.SERVERNAME from APPLICATIONSERVER a where a.APPLICATIONSERVER_ID = PLANTPROCESS.APPLICATIONSERVER_ID)";
			case "appserverport":
				return "(select a.SERVERPORT from APPLICATIONSERVER a where a.APPLICATIONSERVER_ID = PLANTPROCESS.APPLICATIONSERVER_ID)";
			default:
				return null;
		}
	}



	/** Status of a plant process: 1 running, 2 run successfully, 3 failed. */
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_FAILED = 3;

	/**
	 * loadDetails skips the references these delegates serve whenever a delegate is null.
	 */
	private IPDPlant pdPlant;
	private IPDApplicationServer pdApplicationServer;
	private IPDDatabaseScript pdDatabaseScript;

	/**
	 * Fills a process in place from the PROCESS table. A missing row raises the NO_DATA_FOUND
	 * SQLException, which is passed to ExceptionHandlerServer.handle inside the same try.
	 */
	private void loadProcess(Transaction trans, Process process) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from PROCESS where PROCESS_ID = ?");
			stmt.setLong(1, process.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			process.setCode(rs.getString(1));
			process.setDescription(rs.getString(2));
			process.setSystemUserID(rs.getLong(3));
			process.setTimestamp(rs.getTimestamp(4));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Fills the process, plant, application servers and scripts the row points to.
	 */
	@Override
	public void loadDetails(Transaction trans, PlantProcess obj) throws ServerArchipelException {
		// The process needs no delegate because loadProcess queries it directly. The cluster
		// reference is not loaded here and keeps only its ID.
		if (obj.getProcess() != null) {
			loadProcess(trans, obj.getProcess());
		}
		if (obj.getPlant() != null && pdPlant != null) {
			pdPlant.loadInfo(trans, obj.getPlant());
		}
		if (obj.getApplicationServer() != null && pdApplicationServer != null) {
			pdApplicationServer.loadInfo(trans, obj.getApplicationServer());
		}
		if (obj.getProcessedByAppSrv() != null && pdApplicationServer != null) {
			pdApplicationServer.loadInfo(trans, obj.getProcessedByAppSrv());
		}
		// Each script is loaded only if it is set. Pre, scheduled and post scripts share one
		// delegate.
		if (pdDatabaseScript != null) {
			if (obj.getPreScript() != null) {
				pdDatabaseScript.loadInfo(trans, obj.getPreScript());
			}
			if (obj.getScheduledScript() != null) {
				pdDatabaseScript.loadInfo(trans, obj.getScheduledScript());
			}
			if (obj.getPostScript() != null) {
				pdDatabaseScript.loadInfo(trans, obj.getPostScript());
			}
		}
	}

	@Override
	public ArrayList<PlantProcess> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProcess> result = new ArrayList<PlantProcess>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PLANTPROCESS";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// When the criteria give a where clause, doBindVariables binds the criteria values
			// into it.
			stmt = trans.getConnection().prepareStatement(sql + " order by PLANTPROCESS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcess obj = new PlantProcess();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		// Details are loaded after the statement is closed, and each row can issue up to seven
		// further lookups on the same transaction.
		for (PlantProcess pp : result) {
			loadDetails(trans, pp);
		}
		return result;
	}

	@Override
	public void storeInfo(Transaction trans, PlantProcess plantProcess, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(STORE);
			store(trans.getConnection(), stmt, plantProcess, sysUserID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Returns the first column of the first row as a long, or 0 when there is no row. Callers use
	 * it for count(*), max() and plain column reads alike. It also returns 0 if the handler
	 * returns after an error.
	 */
	private long count(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Returns the number of affected rows. It returns 0 if the handler returns after an error.
	 */
	private int update(Transaction trans, String sql, Object... params) throws ServerArchipelException {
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
	 * True when a status quo process (71 materials, 72 items) of a plant of the invoice job's
	 * business units is running. With useOldSQ any status quo process counts, running or not.
	 */
	@Override
	public boolean checkExistSQProcessForInvoiceJob(Transaction trans, InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException {
		// Plants are found through the business units linked to the invoice job in
		// INVOICEJOBBUSINESSUNIT, and only active rows are counted.
		String sql = "select count(*) from PLANTPROCESS pp where pp.PROCESS_ID in (71, 72) and pp.ACTIVE = 'Y' "
				+ "and pp.PLANT_ID in (select b.PLANT_ID from BUSINESSUNIT b, INVOICEJOBBUSINESSUNIT ijb "
				+ "where ijb.BUSINESSUNIT_ID = b.BUSINESSUNIT_ID and ijb.INVOICEJOB_ID = ?)";
		// Without useOldSQ, only rows with status 1 count. For example, an active 71 row with
		// status 3 matches only when useOldSQ is true.
		if (!useOldSQ) {
			sql = sql + " and pp.STATUS = " + STATUS_IN_PROGRESS;
		}
		return count(trans, sql, Long.valueOf(invoiceJob.getID())) > 0;
	}

	/**
	 * The latest process log job of the plant process, -1 when it has none.
	 */
	@Override
	public long getAbsProcessLogForPlantProcess(Transaction trans, long plantProcessID) throws ServerArchipelException {
		// max() over no rows yields NULL, which getLong reads as 0, so the result becomes -1.
		long id = count(trans, "select max(ABSLOGPROCESSJOB_ID) from ABSLOGPROCESSJOB where PLANTPROCESS_ID = ?", Long.valueOf(plantProcessID));
		return id > 0 ? id : -1;
	}

	@Override
	public int getCountFailedProcesses(Transaction trans, long userGroupID) throws ServerArchipelException {
		// Counts active failed rows for the plant of the user group. The status is appended as a
		// literal, while the group ID is bound.
		return (int) count(trans, "select count(*) from PLANTPROCESS where ACTIVE = 'Y' and STATUS = " + STATUS_FAILED
				+ " and PLANT_ID in (select PLANT_ID from USERGROUP where USERGROUP_ID = ?)", Long.valueOf(userGroupID));
	}

	@Override
	public int getCountScheduledInThePastProcesses(Transaction trans, long userGroupID) throws ServerArchipelException {
		// Counts active rows whose scheduled time is earlier than the server's current time and
		// which are not in progress.
		return (int) count(trans, "select count(*) from PLANTPROCESS where ACTIVE = 'Y' and STATUS <> " + STATUS_IN_PROGRESS
				+ " and SCHEDULEDDATETIME < ? and PLANT_ID in (select PLANT_ID from USERGROUP where USERGROUP_ID = ?)",
				new Timestamp(System.currentTimeMillis()), Long.valueOf(userGroupID));
	}

	@Override
	public int getPlantProcessStatus(Transaction trans, long plantProcessID) throws ServerArchipelException {
		// Reads STATUS through count, so a missing row, or a NULL status, returns 0.
		return (int) count(trans, "select STATUS from PLANTPROCESS where PLANTPROCESS_ID = ?", Long.valueOf(plantProcessID));
	}

	@Override
	public boolean isAnyProcessInProgress(Transaction trans) throws ServerArchipelException {
		return count(trans, "select count(*) from PLANTPROCESS where STATUS = " + STATUS_IN_PROGRESS) > 0;
	}

	@Override
	public void setToFailedProcessesInProgress(Transaction trans) throws ServerArchipelException {
		// Every in-progress row becomes failed and loses its processing server. SYSTEMUSER_ID and
		// TIMESTAMP are left unchanged.
		update(trans, "update PLANTPROCESS set STATUS = " + STATUS_FAILED + ", PROCESSEDBYAPPSRV_ID = null where STATUS = " + STATUS_IN_PROGRESS);
	}

	@Override
	public boolean isProcessDefinedPerPlant(Transaction trans, long processID, long plantID) throws ServerArchipelException {
		return count(trans, "select count(*) from PLANTPROCESS where PROCESS_ID = ? and PLANT_ID = ? and ACTIVE = 'Y'",
				Long.valueOf(processID), Long.valueOf(plantID)) > 0;
	}

	@Override
	public void updateStatusForPlantProcess(Transaction trans, long plantID, int oldStatus, int newStatus) throws ServerArchipelException {
		// Every row of the plant in oldStatus moves to newStatus and records the transaction's
		// user and the current time. A plant with no rows in oldStatus changes nothing.
		update(trans, "update PLANTPROCESS set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? and STATUS = ?",
				Integer.valueOf(newStatus), Long.valueOf(trans.getSysUserID()), new Timestamp(System.currentTimeMillis()),
				Long.valueOf(plantID), Integer.valueOf(oldStatus));
	}
}
