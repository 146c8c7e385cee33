/*
 * Reads and writes DIALOGS rows: per-language descriptions, a set of Y/N flags and an optional
 * report server cluster. readRow and bindValues use the FIELDS positions 1 to 20, and store adds
 * the where-clause id at 21. Lists come from select, which takes a raw where fragment plus
 * positional parameters, or from getCollection, which takes SelectionCriteria; both order by
 * DIALOG_ID. The licensed and combo-box views filter on ACTIVE in Java, and the per-plant view
 * also matches dialog codes from ServerMgr. setDialogsToInactive runs and commits in its own
 * transaction, and two methods read PREDEFINEDREPORT.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDDialogs extends PersistenceDelegate<Dialogs> implements IPDDialogs {

	/**
	 * Twenty columns; their order is the parameter and column position layout of CREATE, STORE,
	 * readRow and bindValues.
	 */
	private static final String FIELDS = "DIALOG_ID, CODE, NLDESCRIPTION, GEDESCRIPTION, ENDESCRIPTION, DESCRIPTION, MODULECODE, ACTIVE, DIALOGONLY, GRIDONLY, CONFPRINTPREVIEW, CONTAINERSCAN, ORPACKSCAN, GARMENTSCAN, RESIDENTIALITEMSCAN, SINGLETASK, WEBDIALOG, REPORTSERVERCLUSTER_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDDialogs() {
		TABLENAME = "DIALOGS";
		TABLENAME_ID = "DIALOG_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into DIALOGS (" + FIELDS + ") values (" + getParams(20) + ")";
		// DIALOG_ID is set to itself as parameter 1 so bindValues' positions serve both
		// statements; the where-clause id is parameter 21.
		STORE = "update DIALOGS set DIALOG_ID = ?, CODE = ?, NLDESCRIPTION = ?, GEDESCRIPTION = ?, ENDESCRIPTION = ?, DESCRIPTION = ?, MODULECODE = ?, ACTIVE = ?, DIALOGONLY = ?, GRIDONLY = ?, CONFPRINTPREVIEW = ?, CONTAINERSCAN = ?, ORPACKSCAN = ?, GARMENTSCAN = ?, RESIDENTIALITEMSCAN = ?, SINGLETASK = ?, WEBDIALOG = ?, REPORTSERVERCLUSTER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOG_ID = ?";
		LOAD = "select " + FIELDS + " from DIALOGS where DIALOG_ID = ?";
		REMOVE = "delete from DIALOGS where DIALOG_ID = ?";
	}

	/**
	 * Each flag column is true only for "Y"; null or any other value gives false.
	 */
	protected void readRow(ResultSet rs, Dialogs obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setNlDescription(rs.getString(3));
		obj.setGeDescription(rs.getString(4));
		obj.setEnDescription(rs.getString(5));
		obj.setDescription(rs.getString(6));
		obj.setModuleCode(rs.getString(7));
		obj.setActive("Y".equals(rs.getString(8)));
		obj.setDialogOnly("Y".equals(rs.getString(9)));
		obj.setGridOnly("Y".equals(rs.getString(10)));
		obj.setConfPrintPreview("Y".equals(rs.getString(11)));
		obj.setContainerScan("Y".equals(rs.getString(12)));
		obj.setOrPackScan("Y".equals(rs.getString(13)));
		obj.setGarmentScan("Y".equals(rs.getString(14)));
		obj.setResidentialItemScan("Y".equals(rs.getString(15)));
		obj.setSingleTask("Y".equals(rs.getString(16)));
		obj.setWebDialog("Y".equals(rs.getString(17)));
		long reportServerClusterID = rs.getLong(18);
		// wasNull separates a NULL cluster (null) from a real id, which becomes a
		// ReportServerCluster holding only the id.
		obj.setReportServerCluster(rs.wasNull() ? null : new ReportServerCluster(reportServerClusterID));
		obj.setSystemUserID(rs.getLong(19));
		obj.setTimestamp(rs.getTimestamp(20));
	}

	/**
	 * Fills positions 2 to 20, writing booleans as "Y"/"N" to match readRow; the caller binds
	 * position 1 and, for updates, 21.
	 */
	private void bindValues(PreparedStatement stmt, Dialogs obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getNlDescription());
		stmt.setString(4, obj.getGeDescription());
		stmt.setString(5, obj.getEnDescription());
		stmt.setString(6, obj.getDescription());
		stmt.setString(7, obj.getModuleCode());
		stmt.setString(8, obj.isActive() ? "Y" : "N");
		stmt.setString(9, obj.isDialogOnly() ? "Y" : "N");
		stmt.setString(10, obj.isGridOnly() ? "Y" : "N");
		stmt.setString(11, obj.isConfPrintPreview() ? "Y" : "N");
		stmt.setString(12, obj.isContainerScan() ? "Y" : "N");
		stmt.setString(13, obj.isOrPackScan() ? "Y" : "N");
		stmt.setString(14, obj.isGarmentScan() ? "Y" : "N");
		stmt.setString(15, obj.isResidentialItemScan() ? "Y" : "N");
		stmt.setString(16, obj.isSingleTask() ? "Y" : "N");
		stmt.setString(17, obj.isWebDialog() ? "Y" : "N");
		if (obj.getReportServerCluster() == null) {
			// A missing cluster is stored as a NUMERIC null.
			stmt.setNull(18, Types.NUMERIC);
		} else {
			stmt.setLong(18, obj.getReportServerCluster().getID());
		}
		stmt.setLong(19, sysUserID);
		stmt.setTimestamp(20, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Dialogs obj, long sysUserID) throws Exception {
		// The id from getTableNextID is bound first, and it is put on the object only after the
		// insert succeeded, together with the user and the same timestamp that was written.
		long id = getTableNextID(conn, "DIALOGS");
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
	public void store(Connection conn, PreparedStatement stmt, Dialogs obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Position 21 is the where-clause id, after the 20 SET values.
		stmt.setLong(21, obj.getID());
		// Zero updated rows means no dialog has this id, raised as NO_DATA_FOUND before the object
		// is touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Dialogs obj) throws Exception {
		stmt.setLong(1, obj.getID());
		// Closed in finally, so the result set is released when NO_DATA_FOUND is thrown too.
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
	 * The where fragment is appended as raw SQL and params are bound by setObject in order from 1.
	 * For example, where "CODE = ?" with one code gives "... where CODE = ? order by DIALOG_ID"
	 * with that code as parameter 1; a null where returns all dialogs.
	 */
	protected ArrayList<Dialogs> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<Dialogs> result = new ArrayList<Dialogs>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from DIALOGS" + (where == null ? "" : " where " + where) + " order by DIALOG_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dialogs obj = new Dialogs();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Result set and statement are closed whatever happened above.
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Closes the result set before its statement; either may be null. SQLExceptions from closing
	 * go to handleWithLogOnly and are not rethrown here.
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
			case "reportservercluster":
				return "REPORTSERVERCLUSTER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Dialogs> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Dialogs> result = new ArrayList<Dialogs>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from DIALOGS";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by DIALOG_ID");
			// Variables are bound only when getSQLWhere produced a clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dialogs obj = new Dialogs();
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
	 * The id of the dialog with this code, -1 when there is none.
	 */
	@Override
	public long getDialogID(Transaction trans, String code) throws ServerArchipelException {
		// The code is bound as a parameter. If several dialogs share a code, the one with the
		// lowest DIALOG_ID wins, because select orders by it.
		ArrayList<Dialogs> found = select(trans, "CODE = ?", code);
		return found.isEmpty() ? -1 : found.get(0).getID();
	}

	/**
	 * Runs the full criteria query and then keeps only dialogs whose ACTIVE flag read as "Y"; the
	 * database does no ACTIVE filtering here.
	 */
	private ArrayList<Dialogs> getActive(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Dialogs> result = new ArrayList<Dialogs>();
		for (Dialogs d : getCollection(trans, sc)) {
			if (d.isActive()) {
				result.add(d);
			}
		}
		return result;
	}

	/**
	 * Dialogs of the licence: dialogs not in the licence are set inactive at start.
	 */
	@Override
	public ArrayList getCollectionLicensed(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		return getActive(trans, sc);
	}

	@Override
	public ArrayList getCollectionLicensedForPlant(Transaction trans, SelectionCriteria sc, long plantID) throws ServerArchipelException {
		// The per-plant list comes from ServerMgr, not the database; without one, the result is
		// empty.
		ArrayList<Dialogs> licensed = ServerMgr.getInstance().getDialogsPerPlant(plantID);
		ArrayList<Dialogs> result = new ArrayList<Dialogs>();
		if (licensed == null) {
			return result;
		}
		// Keeps each active dialog whose code equals some licensed dialog's code, adding it once
		// thanks to the break. Licensed entries with a null code never match, and the order
		// follows the active list, that is DIALOG_ID.
		for (Dialogs d : getActive(trans, sc)) {
			for (Dialogs l : licensed) {
				if (l.getCode() != null && l.getCode().equals(d.getCode())) {
					result.add(d);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void setDialogsToInactive(ArrayList dialogIDs) throws ServerArchipelException {
		// Null or empty input returns before any transaction is opened.
		if (dialogIDs == null || dialogIDs.isEmpty()) {
			return;
		}
		Transaction trans = null;
		PreparedStatement stmt = null;
		try {
			// Uses a transaction obtained here for the session, not one from the caller, so the
			// changes are committed independently.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			stmt = trans.getConnection().prepareStatement("update DIALOGS set ACTIVE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOG_ID = ?");
			// Each element must be a Number holding a DIALOG_ID; each gets its own update with a
			// fresh timestamp, and ids matching no row change nothing.
			for (Iterator it = dialogIDs.iterator(); it.hasNext();) {
				stmt.setLong(1, trans.getSysUserID());
				stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(3, ((Number) it.next()).longValue());
				stmt.executeUpdate();
			}
			// One commit after all updates; an SQLException rolls back every update made in this
			// call.
			trans.commit();
		} catch (SQLException ex) {
			if (trans != null) {
				trans.rollback();
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
			// The transaction is released in finally, after commit or rollback.
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public ArrayList getAllDialogsPredefinedReport(Transaction trans) throws ServerArchipelException {
		// Only active dialogs with at least one PREDEFINEDREPORT row are returned.
		return select(trans, "ACTIVE = 'Y' and DIALOG_ID in (select DIALOG_ID from PREDEFINEDREPORT)");
	}

	@Override
	public ArrayList getAllPredefinedReportForDialog(Transaction trans, long dialogID) throws ServerArchipelException {
		ArrayList<PredefinedReport> result = new ArrayList<PredefinedReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select PREDEFINEDREPORT_ID, RPTFILENAME, NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
					+ "from PREDEFINEDREPORT where DIALOG_ID = ? order by RPTFILENAME");
			stmt.setLong(1, dialogID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedReport pr = new PredefinedReport(rs.getLong(1));
				// Every report gets a Dialogs carrying only the requested id.
				pr.setDialogs(new Dialogs(dialogID));
				pr.setRptFileName(rs.getString(2));
				pr.setNlDescription(rs.getString(3));
				// The query selects NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION at positions 3, 4,
				// 5, so English is read from 4 and German from 5, unlike the DIALOGS layout.
				pr.setEnDescription(rs.getString(4));
				pr.setGeDescription(rs.getString(5));
				pr.setSystemUserID(rs.getLong(6));
				pr.setTimestamp(rs.getTimestamp(7));
				result.add(pr);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList getDialogsForComboBox(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Same result as getCollectionLicensed: criteria query, then active only.
		return getActive(trans, sc);
	}

	/**
	 * Web dialogs; type 0 gives all of them, any other type only the active ones.
	 */
	@Override
	public ArrayList getWebDialogsForComboBox(Transaction trans, int type) throws ServerArchipelException {
		return select(trans, type == 0 ? "WEBDIALOG = 'Y'" : "WEBDIALOG = 'Y' and ACTIVE = 'Y'");
	}

	@Override
	public ArrayList getAllWebDialogsForComboBox(Transaction trans) throws ServerArchipelException {
		// Same filter as getWebDialogsForComboBox with type 0: inactive web dialogs are included.
		return select(trans, "WEBDIALOG = 'Y'");
	}
}
