/*
 * Maps InvoiceAppendixDefinition objects to the INVOICEAPPENDIXDEFINITION table. The constructor
 * fills the inherited SQL templates, and create, store and loadInfo bind or read their statement
 * positionally in the column order of FIELDS through bindValues and readRow. getCollection and
 * select build their own queries ordered by id and map each row with readRow.
 * getInvoiceAppendixDefinitionByReport finds a definition by its report id and then loads that
 * report in place through pdUserDefinedReport.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.dal.applicationaccess.IPDUserDefinedReport;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceAppendixDefinition extends PersistenceDelegate<InvoiceAppendixDefinition> implements IPDInvoiceAppendixDefinition {

	/**
	 * This column order fixes the positions readRow reads (1 to 5) and the positions create and
	 * bindValues bind, so a change here must be made in those methods too.
	 */
	private static final String FIELDS = "INVOICEAPPENDIXDEFINITION_ID, USERDEFINEDREPORT_ID, INVOICEAPPENDIXTYPE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Loads the full report of the definition returned by getInvoiceAppendixDefinitionByReport.
	 */
	private IPDUserDefinedReport pdUserDefinedReport;

	public PDInvoiceAppendixDefinition() {
		TABLENAME = "INVOICEAPPENDIXDEFINITION";
		TABLENAME_ID = "INVOICEAPPENDIXDEFINITION_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(5) supplies the values list for the five FIELDS columns, so the insert binds
		// positions 1 to 5 in FIELDS order.
		CREATE = "insert into INVOICEAPPENDIXDEFINITION (" + FIELDS + ") values (" + getParams(5) + ")";
		// STORE has six placeholders: the five columns, with the id written back to itself at
		// position 1, and the id again at position 6 in the where clause.
		STORE = "update INVOICEAPPENDIXDEFINITION set INVOICEAPPENDIXDEFINITION_ID = ?, USERDEFINEDREPORT_ID = ?, INVOICEAPPENDIXTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEAPPENDIXDEFINITION_ID = ?";
		LOAD = "select " + FIELDS + " from INVOICEAPPENDIXDEFINITION where INVOICEAPPENDIXDEFINITION_ID = ?";
		REMOVE = "delete from INVOICEAPPENDIXDEFINITION where INVOICEAPPENDIXDEFINITION_ID = ?";
	}

	/**
	 * Reads one row in FIELDS order. getLong returns 0 for NULL, so wasNull is checked right after
	 * getLong(2) to turn a NULL report id into a null report rather than a report with id 0.
	 */
	protected void readRow(ResultSet rs, InvoiceAppendixDefinition obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long userDefinedReportID = rs.getLong(2);
		obj.setUserDefinedReport(rs.wasNull() ? null : new UserDefinedReport(userDefinedReportID));
		obj.setInvoiceAppendixType(rs.getInt(3));
		obj.setSystemUserID(rs.getLong(4));
		obj.setTimestamp(rs.getTimestamp(5));
	}

	/**
	 * Binds positions 2 to 5, which CREATE and STORE share; the caller binds the id at 1, and also
	 * at 6 for STORE. A definition without a report is written as SQL NULL.
	 */
	private void bindValues(PreparedStatement stmt, InvoiceAppendixDefinition obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getUserDefinedReport() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getUserDefinedReport().getID());
		}
		stmt.setInt(3, obj.getInvoiceAppendixType());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceAppendixDefinition obj, long sysUserID) throws Exception {
		// The new id is taken before the insert and bound at 1. The object receives its id, user
		// and time only after execute returns, so a failed insert leaves it unchanged.
		long id = getTableNextID(conn, "INVOICEAPPENDIXDEFINITION");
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
	public void store(Connection conn, PreparedStatement stmt, InvoiceAppendixDefinition obj, long sysUserID) throws Exception {
		// A single timestamp is written to the row and then copied to the object, so both hold the
		// same value.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(6, obj.getID());
		// Zero updated rows means no row has this id. It is raised as NO_DATA_FOUND instead of
		// passing silently, and the object keeps its previous user and time.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceAppendixDefinition obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is raised as NO_DATA_FOUND, and the object is left unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			rs.close();
		}
	}

	/**
	 * Runs a select on this table with an optional condition text, with the values bound by
	 * setObject at positions 1 to n in the order given. A null condition selects all rows, and the
	 * rows always come back ordered by id.
	 */
	protected ArrayList<InvoiceAppendixDefinition> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<InvoiceAppendixDefinition> result = new ArrayList<InvoiceAppendixDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from INVOICEAPPENDIXDEFINITION" + (where == null ? "" : " where " + where) + " order by INVOICEAPPENDIXDEFINITION_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendixDefinition obj = new InvoiceAppendixDefinition();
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
	 * Runs any statement with positional values and returns the affected row count. It returns 0
	 * when the statement fails and ExceptionHandlerServer.handle does not throw.
	 */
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
		return 0;
	}

	/**
	 * Closes the result set before the statement. A failure while closing goes to
	 * handleWithLogOnly rather than handle, and this method declares no checked exception.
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
		// The null check is needed because toLowerCase, and a switch on a null string, would throw
		// NullPointerException.
		if (property == null) {
			return null;
		}
		// Names match regardless of case, so "userDefinedReport" and "USERDEFINEDREPORT" both map
		// to USERDEFINEDREPORT_ID. An unknown name gives null.
		switch (property.toLowerCase()) {
			case "userdefinedreport":
				return "USERDEFINEDREPORT_ID";
			case "invoiceappendixtype":
				return "INVOICEAPPENDIXTYPE";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<InvoiceAppendixDefinition> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceAppendixDefinition> result = new ArrayList<InvoiceAppendixDefinition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from INVOICEAPPENDIXDEFINITION";
			// A null result means the criteria add no condition. Variables are then not bound,
			// since the query has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by INVOICEAPPENDIXDEFINITION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendixDefinition obj = new InvoiceAppendixDefinition();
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
	public InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(Transaction trans, long reportID) throws ServerArchipelException {
		// When several definitions share the report, only the one with the lowest id (the first in
		// id order) is returned.
		ArrayList<InvoiceAppendixDefinition> found = select(trans, "USERDEFINEDREPORT_ID = ?", Long.valueOf(reportID));
		if (found.isEmpty()) {
			return null;
		}
		InvoiceAppendixDefinition definition = found.get(0);
		// The match was made on a non-NULL report id, so readRow has created a report object, and
		// it is filled in place here before being returned.
		pdUserDefinedReport.loadInfo(trans, definition.getUserDefinedReport());
		return definition;
	}
}
