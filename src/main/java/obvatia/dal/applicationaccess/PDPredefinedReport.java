/*
 * Maps PredefinedReport objects to rows of the PREDEFINEDREPORT table. The constructor fills the
 * statement templates the base class holds. create, store and loadInfo then bind or read
 * parameters on statements built from those templates, so their positions must follow the order of
 * FIELDS. readRow turns one row into an object, and bindValues writes the columns that the insert
 * and the update share. select and getCollection run list queries, the second with a where clause
 * built from SelectionCriteria whose property names getDBColumnByProperty translates into columns.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPredefinedReport extends PersistenceDelegate<PredefinedReport> implements IPDPredefinedReport {

	/**
	 * This column order fixes every index in the class: 1 is the key, 2 to 8 are bound by
	 * bindValues and read back by readRow, so a new column means shifting all three together.
	 */
	private static final String FIELDS = "PREDEFINEDREPORT_ID, DIALOG_ID, RPTFILENAME, NLDESCRIPTION, ENDESCRIPTION, GEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDPredefinedReport() {
		TABLENAME = "PREDEFINEDREPORT";
		TABLENAME_ID = "PREDEFINEDREPORT_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(8) supplies the value list for the eight columns, matching parameter 1 bound
		// by create plus 2 to 8 bound by bindValues.
		CREATE = "insert into PREDEFINEDREPORT (" + FIELDS + ") values (" + getParams(8) + ")";
		// The key is set to itself as parameter 1 so that bindValues can fill 2 to 8 exactly as
		// for the insert; parameter 9 is the key in the where clause.
		STORE = "update PREDEFINEDREPORT set PREDEFINEDREPORT_ID = ?, DIALOG_ID = ?, RPTFILENAME = ?, NLDESCRIPTION = ?, ENDESCRIPTION = ?, GEDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PREDEFINEDREPORT_ID = ?";
		LOAD = "select " + FIELDS + " from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ?";
		REMOVE = "delete from PREDEFINEDREPORT where PREDEFINEDREPORT_ID = ?";
	}

	protected void readRow(ResultSet rs, PredefinedReport obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// getLong yields 0 for a SQL NULL, so the wasNull check right after it is what tells a
		// missing dialog from an id of 0.
		long dialogsID = rs.getLong(2);
		obj.setDialogs(rs.wasNull() ? null : new Dialogs(dialogsID));
		obj.setRptFileName(rs.getString(3));
		obj.setNlDescription(rs.getString(4));
		obj.setEnDescription(rs.getString(5));
		obj.setGeDescription(rs.getString(6));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Parameter 1 is left to the caller, which binds a new id on insert and the existing id on
	 * update.
	 */
	private void bindValues(PreparedStatement stmt, PredefinedReport obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getDialogs() == null) {
			// A missing dialog is stored as SQL NULL, which readRow turns back into a null
			// reference.
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getDialogs().getID());
		}
		stmt.setString(3, obj.getRptFileName());
		stmt.setString(4, obj.getNlDescription());
		stmt.setString(5, obj.getEnDescription());
		stmt.setString(6, obj.getGeDescription());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PredefinedReport obj, long sysUserID) throws Exception {
		// The key is taken from getTableNextID before the insert, so it is known without reading
		// generated keys back.
		long id = getTableNextID(conn, "PREDEFINEDREPORT");
		// One timestamp goes into the row and is then copied to the object, so both hold the same
		// value.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		stmt.execute();
		// The object gets its id and audit fields only after execute returns; if the insert
		// throws, it keeps its old values.
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PredefinedReport obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(9, obj.getID());
		// Zero updated rows means no row has this id; the exception carries NO_DATA_FOUND as its
		// vendor code and the object's audit fields stay unchanged.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PredefinedReport obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// An id with no row raises NO_DATA_FOUND instead of leaving the object half filled;
			// the finally closes the result set on both paths.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	protected ArrayList<PredefinedReport> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PredefinedReport> result = new ArrayList<PredefinedReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where gives an unfiltered query; params bind in order to the ? marks, so
			// where "DIALOG_ID = ?" with one Long binds that Long at position 1.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PREDEFINEDREPORT" + (where == null ? "" : " where " + where) + " order by PREDEFINEDREPORT_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedReport obj = new PredefinedReport();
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
		// Matching ignores case, so "Dialogs" and "dialogs" both give DIALOG_ID; any other
		// property gives null.
		switch (property.toLowerCase()) {
			case "dialogs":
				return "DIALOG_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<PredefinedReport> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PredefinedReport> result = new ArrayList<PredefinedReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PREDEFINEDREPORT";
			// When the criteria yield no clause, no binding runs and every row comes back ordered
			// by key.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PREDEFINEDREPORT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedReport obj = new PredefinedReport();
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

}
