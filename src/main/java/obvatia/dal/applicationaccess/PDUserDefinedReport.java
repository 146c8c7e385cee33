/*
 * Persists USERDEFINEDREPORT rows as UserDefinedReport objects on the PersistenceDelegate base:
 * code, description, file name and an invoice-appendix flag, plus who wrote the row and when.
 * create, store and loadInfo fill statements prepared for the constructor's SQL texts through
 * bindValues and readRow, which share the column order of FIELDS. select, execute and
 * getCollection prepare their own statements and release them through close.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.UserDefinedReport;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDUserDefinedReport extends PersistenceDelegate<UserDefinedReport> implements IPDUserDefinedReport {

	private static final String FIELDS = "USERDEFINEDREPORT_ID, CODE, DESCRIPTION, FILENAME, USEASINVOICEAPPENDIX, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserDefinedReport() {
		TABLENAME = "USERDEFINEDREPORT";
		TABLENAME_ID = "USERDEFINEDREPORT_ID";
		TABLE_FIELDS = FIELDS;
		// Seven columns; the id is parameter 1 in CREATE and STORE, and STORE's eighth placeholder
		// is the id in its where clause.
		CREATE = "insert into USERDEFINEDREPORT (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update USERDEFINEDREPORT set USERDEFINEDREPORT_ID = ?, CODE = ?, DESCRIPTION = ?, FILENAME = ?, USEASINVOICEAPPENDIX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERDEFINEDREPORT_ID = ?";
		LOAD = "select " + FIELDS + " from USERDEFINEDREPORT where USERDEFINEDREPORT_ID = ?";
		REMOVE = "delete from USERDEFINEDREPORT where USERDEFINEDREPORT_ID = ?";
	}

	protected void readRow(ResultSet rs, UserDefinedReport obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setCode(rs.getString(2));
		obj.setDescription(rs.getString(3));
		obj.setFileName(rs.getString(4));
		// The flag is stored as text, and only exactly "Y" reads as true, so "N", null or "y" all
		// read as false.
		obj.setUseAsInvoiceAppendix("Y".equals(rs.getString(5)));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Fills parameters 2 to 7; callers bind the id at 1 and, in STORE, at 8. Columns 6 and 7 take
	 * the sysUserID argument and the write time, not values held by obj.
	 */
	private void bindValues(PreparedStatement stmt, UserDefinedReport obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getCode());
		stmt.setString(3, obj.getDescription());
		stmt.setString(4, obj.getFileName());
		// The flag is written back as "Y" or "N", so a row holding null or any other value becomes
		// "N" on its next store.
		stmt.setString(5, obj.isUseAsInvoiceAppendix() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UserDefinedReport obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "USERDEFINEDREPORT");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, id);
		bindValues(stmt, obj, sysUserID, now);
		// The id, writer and time go into obj only once the insert has run.
		stmt.execute();
		obj.setID(id);
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UserDefinedReport obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(8, obj.getID());
		// A zero update count means no row had the id; this is reported with
		// ExceptionHandlerServer.NO_DATA_FOUND as the error code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UserDefinedReport obj) throws Exception {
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

	protected ArrayList<UserDefinedReport> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<UserDefinedReport> result = new ArrayList<UserDefinedReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is pasted in and its markers are filled from params in order; rows
			// are sorted by id.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from USERDEFINEDREPORT" + (where == null ? "" : " where " + where) + " order by USERDEFINEDREPORT_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserDefinedReport obj = new UserDefinedReport();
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

	protected int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			// Returns the update count; the statement is still closed in finally.
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(null, stmt);
		}
		// Reached only if handle returns after an SQLException.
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
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// The name is lowercased first, so "fileName" gives FILENAME; unknown names give null.
		switch (property.toLowerCase()) {
			case "code":
				return "CODE";
			case "description":
				return "DESCRIPTION";
			case "filename":
				return "FILENAME";
			case "useasinvoiceappendix":
				return "USEASINVOICEAPPENDIX";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<UserDefinedReport> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UserDefinedReport> result = new ArrayList<UserDefinedReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from USERDEFINEDREPORT";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by USERDEFINEDREPORT_ID");
			// Binding runs only with a where clause, since otherwise the SQL has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserDefinedReport obj = new UserDefinedReport();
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
