/*
 * Stores and reads PrinterPerWorkstation rows, each holding a printer name and type for a
 * workstation id. The constructor fills the base class templates, create and store bind by the
 * order of FIELDS, and readRow serves every read path. loadAll reads every row of one workstation
 * through select, and storeAll replaces that set by deleting all of the workstation's rows and
 * creating one row per list element. Because storeAll deletes before it inserts, the rows of a
 * workstation always end up equal to the last list stored, with new keys.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPrinterPerWorkstation extends PersistenceDelegate<PrinterPerWorkstation> implements IPDPrinterPerWorkstation {

	/**
	 * Column order fixes parameter 1 (key), 2 to 6 in bindValues and the getter indices in
	 * readRow.
	 */
	private static final String FIELDS = "PRINTERPERWORKSTATION_ID, WORKSTATION_ID, PRINTERNAME, PRINTERTYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDPrinterPerWorkstation() {
		TABLENAME = "PRINTERPERWORKSTATION";
		TABLENAME_ID = "PRINTERPERWORKSTATION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PRINTERPERWORKSTATION (" + FIELDS + ") values (" + getParams(6) + ")";
		// The key is set to itself as parameter 1 so bindValues can fill 2 to 6 as for the insert;
		// parameter 7 is the key in the where clause.
		STORE = "update PRINTERPERWORKSTATION set PRINTERPERWORKSTATION_ID = ?, WORKSTATION_ID = ?, PRINTERNAME = ?, PRINTERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTERPERWORKSTATION_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
		REMOVE = "delete from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
	}

	protected void readRow(ResultSet rs, PrinterPerWorkstation obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// WORKSTATION_ID is read as a plain long, so a NULL comes back as 0.
		obj.setWorkstationID(rs.getLong(2));
		obj.setPrinterName(rs.getString(3));
		obj.setPrinterType(rs.getInt(4));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	/**
	 * Parameter 1 is left to the caller: a new id in create, the existing id in store.
	 */
	private void bindValues(PreparedStatement stmt, PrinterPerWorkstation obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setLong(2, obj.getWorkstationID());
		stmt.setString(3, obj.getPrinterName());
		stmt.setInt(4, obj.getPrinterType());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PrinterPerWorkstation obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PRINTERPERWORKSTATION");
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
	public void store(Connection conn, PreparedStatement stmt, PrinterPerWorkstation obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no row has this id, reported as NO_DATA_FOUND before the audit
		// fields are copied to the object.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PrinterPerWorkstation obj) throws Exception {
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
	 * The where fragment is appended as is and params bind in order to its ? marks; a null where
	 * selects every row, ordered by key.
	 */
	protected ArrayList<PrinterPerWorkstation> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<PrinterPerWorkstation> result = new ArrayList<PrinterPerWorkstation>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from PRINTERPERWORKSTATION" + (where == null ? "" : " where " + where) + " order by PRINTERPERWORKSTATION_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrinterPerWorkstation obj = new PrinterPerWorkstation();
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
		// Only the workstation id is recognised, case ignored, so "WorkstationID" gives
		// WORKSTATION_ID and any other property gives null.
		switch (property.toLowerCase()) {
			case "workstationid":
				return "WORKSTATION_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<PrinterPerWorkstation> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PrinterPerWorkstation> result = new ArrayList<PrinterPerWorkstation>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PRINTERPERWORKSTATION";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by PRINTERPERWORKSTATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrinterPerWorkstation obj = new PrinterPerWorkstation();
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
	public ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException {
		// Builds "where WORKSTATION_ID = ? order by PRINTERPERWORKSTATION_ID" with the id bound at
		// position 1; a workstation with no rows gives an empty list.
		return select(trans, "WORKSTATION_ID = ?", Long.valueOf(workstationID));
	}

	/**
	 * Replaces the rows of the workstation with the given list.
	 */
	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList list) throws ServerArchipelException {
		// Rows are removed before the null check, so a null or empty list leaves the workstation
		// with no rows at all.
		removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID));
		if (list == null) {
			return;
		}
		for (Object o : list) {
			// Each element must be a PrinterPerWorkstation, or the cast throws ClassCastException;
			// rows created for earlier elements stay in place.
			PrinterPerWorkstation item = (PrinterPerWorkstation) o;
			// The workstation id is overwritten on each item, so every created row belongs to this
			// workstation whatever id the item held before.
			item.setWorkstationID(workstationID);
			createInfo(trans, item);
		}
	}
}
