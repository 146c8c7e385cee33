/*
 * Maps links between workstations and label printers in WORKSTATIONPRINTER, each with a Y/N
 * default-printer flag. Single-row create, store and loadInfo follow the constructor's templates
 * and share bindValues and readRow. select and getCollection query through the caller's
 * transaction. storeAll replaces a workstation's whole set of links inside the caller's
 * transaction, while remove deletes one link in a transaction it opens, commits and releases
 * itself.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDWorkstationPrinter extends PersistenceDelegate<WorkstationPrinter> implements IPDWorkstationPrinter {

	/**
	 * Column order sets the positions used in readRow and bindValues; DEFAULTPRINTER is held as
	 * the text Y or N.
	 */
	private static final String FIELDS = "WORKSTATIONPRINTER_ID, WORKSTATION_ID, LABELPRINTER_ID, DEFAULTPRINTER, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkstationPrinter() {
		TABLENAME = "WORKSTATIONPRINTER";
		TABLENAME_ID = "WORKSTATIONPRINTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into WORKSTATIONPRINTER (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update WORKSTATIONPRINTER set WORKSTATIONPRINTER_ID = ?, WORKSTATION_ID = ?, LABELPRINTER_ID = ?, DEFAULTPRINTER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONPRINTER_ID = ?";
		LOAD = "select " + FIELDS + " from WORKSTATIONPRINTER where WORKSTATIONPRINTER_ID = ?";
		REMOVE = "delete from WORKSTATIONPRINTER where WORKSTATIONPRINTER_ID = ?";
	}

	protected void readRow(ResultSet rs, WorkstationPrinter obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long workstationID = rs.getLong(2);
		// Both foreign keys are checked with wasNull, since getLong yields 0 for NULL, so a
		// missing workstation or printer stays null instead of becoming ID 0.
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long labelPrinterID = rs.getLong(3);
		obj.setLabelPrinter(rs.wasNull() ? null : new LabelPrinter(labelPrinterID));
		// Only the exact string Y means true; N, NULL and a lowercase y all read as false.
		obj.setDefaultPrinter("Y".equals(rs.getString(4)));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	private void bindValues(PreparedStatement stmt, WorkstationPrinter obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getWorkstation() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getWorkstation().getID());
		}
		if (obj.getLabelPrinter() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, obj.getLabelPrinter().getID());
		}
		// Writes the boolean back as Y or N, the form readRow expects.
		stmt.setString(4, obj.isDefaultPrinter() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkstationPrinter obj, long sysUserID) throws Exception {
		// The key is fetched before binding because it fills position 1; it is then set on obj.
		long id = getTableNextID(conn, "WORKSTATIONPRINTER");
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
	public void store(Connection conn, PreparedStatement stmt, WorkstationPrinter obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		// Position 7 is the where-clause ID; position 1 rewrites the same ID in the set list.
		stmt.setLong(7, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkstationPrinter obj) throws Exception {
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

	protected ArrayList<WorkstationPrinter> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<WorkstationPrinter> result = new ArrayList<WorkstationPrinter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come back in ID order, and params fill the where clause's placeholders from
			// left to right.
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from WORKSTATIONPRINTER" + (where == null ? "" : " where " + where) + " order by WORKSTATIONPRINTER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationPrinter obj = new WorkstationPrinter();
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
	 * Closes in reverse order of opening, result set then statement; an SQLException here is sent
	 * to handleWithLogOnly.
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
		// The property name is lowercased first, so 'LabelPrinter' gives LABELPRINTER_ID; unmapped
		// names, including defaultPrinter, give null.
		switch (property.toLowerCase()) {
			case "workstation":
				return "WORKSTATION_ID";
			case "labelprinter":
				return "LABELPRINTER_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<WorkstationPrinter> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WorkstationPrinter> result = new ArrayList<WorkstationPrinter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from WORKSTATIONPRINTER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by WORKSTATIONPRINTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationPrinter obj = new WorkstationPrinter();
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
		// Returns all links of one workstation in ID order, as a raw list whose elements are
		// WorkstationPrinter objects.
		return select(trans, "WORKSTATION_ID = ?", Long.valueOf(workstationID));
	}

	/**
	 * Replaces the label printers of the workstation with the given list.
	 */
	@Override
	public void storeAll(Transaction trans, long workstationID, ArrayList list) throws ServerArchipelException {
		// Existing links are deleted before any insert, all on the caller's transaction, so the
		// list becomes the complete set rather than being merged.
		removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID));
		if (list == null) {
			// A null list leaves the workstation with no links at all, since the delete has
			// already run.
			return;
		}
		for (Object o : list) {
			// Elements must be WorkstationPrinter or the cast throws. Each item's workstation is
			// overwritten with workstationID, changing the caller's objects, and then each item is
			// passed to createInfo.
			WorkstationPrinter item = (WorkstationPrinter) o;
			item.setWorkstation(new Workstation(workstationID));
			createInfo(trans, item);
		}
	}

	/**
	 * Removes the link of one label printer to the workstation, in its own transaction.
	 */
	@Override
	public void remove(long workstationID, long labelPrinterID) throws ServerArchipelException {
		Transaction trans = null;
		try {
			// The transaction comes from TransactionManager for this delegate's session and is
			// released in finally on every outcome.
			trans = TransactionManager.getInstance().getTransaction(getSession());
			// Both columns are given, so only the link between this workstation and this printer
			// is targeted.
			removeRecords(trans, TABLENAME, "WORKSTATION_ID", Long.valueOf(workstationID), "LABELPRINTER_ID", Long.valueOf(labelPrinterID));
			trans.commit();
		} catch (ServerArchipelException ex) {
			// trans is null if obtaining it failed, and then rollback is skipped; the caught
			// exception is rethrown after any rollback.
			if (trans != null) {
				trans.rollback();
			}
			throw ex;
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
