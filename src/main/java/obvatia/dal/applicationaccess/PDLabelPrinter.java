/*
 * Maps label printer records between the LABELPRINTER table and LabelPrinter objects, and reads
 * the label printer linked to a workstation. The constructor fills the inherited SQL templates.
 * create, store and loadInfo bind or read the statements built from those templates, sharing
 * readRow and bindValues as one column mapping in the fixed FIELDS order. select and getCollection
 * run filtered queries ordered by key. load opens its own transaction around a WORKSTATIONPRINTER
 * lookup followed by a label printer load, and releases it at the end.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDLabelPrinter extends PersistenceDelegate<LabelPrinter> implements IPDLabelPrinter {

	/**
	 * The column order here fixes every positional index in readRow, bindValues and the CREATE
	 * placeholders, so adding or moving a column means shifting all of them together.
	 */
	private static final String FIELDS = "LABELPRINTER_ID, PLANT_ID, CODE, DESCRIPTION, LABELPRINTENGINE_ID, PRINTERNAME, IPADDRESS, PORTNUMBER, GENERATEPRINTFILE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	public PDLabelPrinter() {
		TABLENAME = "LABELPRINTER";
		TABLENAME_ID = "LABELPRINTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LABELPRINTER (" + FIELDS + ") values (" + getParams(12) + ")";
		// Thirteen placeholders: the twelve columns in FIELDS order, then the key in the where
		// clause, which store binds at index 13.
		STORE = "update LABELPRINTER set LABELPRINTER_ID = ?, PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, LABELPRINTENGINE_ID = ?, PRINTERNAME = ?, IPADDRESS = ?, PORTNUMBER = ?, GENERATEPRINTFILE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELPRINTER_ID = ?";
		LOAD = "select " + FIELDS + " from LABELPRINTER where LABELPRINTER_ID = ?";
		REMOVE = "delete from LABELPRINTER where LABELPRINTER_ID = ?";
	}

	/**
	 * Reads one row laid out as FIELDS into obj. getLong returns 0 for SQL NULL, so the nullable
	 * foreign keys go through wasNull; a NULL PLANT_ID yields a null plant rather than a Plant
	 * with ID 0.
	 */
	protected void readRow(ResultSet rs, LabelPrinter obj) throws SQLException {
		obj.setID(rs.getLong(1));
		long plantID = rs.getLong(2);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setCode(rs.getString(3));
		obj.setDescription(rs.getString(4));
		long labelPrintEngineID = rs.getLong(5);
		obj.setLabelPrintEngine(rs.wasNull() ? null : new LabelPrintEngine(labelPrintEngineID));
		obj.setPrinterName(rs.getString(6));
		obj.setIpAddress(rs.getString(7));
		obj.setPortNumber(rs.getInt(8));
		obj.setGeneratePrintFile(rs.getInt(9));
		// Only the exact string Y counts as active; N, null or any other value gives false.
		obj.setActive("Y".equals(rs.getString(10)));
		obj.setSystemUserID(rs.getLong(11));
		obj.setTimestamp(rs.getTimestamp(12));
	}

	/**
	 * Binds parameters 2 to 12 for both create and store, since both statements list the columns
	 * in the same order; the caller binds parameter 1 (the key) and, for store, 13. A null plant
	 * or engine is written as NUMERIC NULL instead of calling getID on it.
	 */
	private void bindValues(PreparedStatement stmt, LabelPrinter obj, long sysUserID, Timestamp now) throws SQLException {
		if (obj.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, obj.getPlant().getID());
		}
		stmt.setString(3, obj.getCode());
		stmt.setString(4, obj.getDescription());
		if (obj.getLabelPrintEngine() == null) {
			stmt.setNull(5, Types.NUMERIC);
		} else {
			stmt.setLong(5, obj.getLabelPrintEngine().getID());
		}
		stmt.setString(6, obj.getPrinterName());
		stmt.setString(7, obj.getIpAddress());
		stmt.setInt(8, obj.getPortNumber());
		stmt.setInt(9, obj.getGeneratePrintFile());
		stmt.setString(10, obj.isActive() ? "Y" : "N");
		stmt.setLong(11, sysUserID);
		stmt.setTimestamp(12, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, LabelPrinter obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "LABELPRINTER");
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
	public void store(Connection conn, PreparedStatement stmt, LabelPrinter obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(13, obj.getID());
		// Zero affected rows means no row has this key; this is raised as a NO_DATA_FOUND
		// SQLException before obj's user and timestamp are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, LabelPrinter obj) throws Exception {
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
	 * Appends an optional raw where text and binds params by position with setObject, in the order
	 * the placeholders appear. For example, where "PLANT_ID = ?" with params [7] binds 7 at index
	 * 1. A null where returns the whole table, and results are always ordered by key.
	 */
	protected ArrayList<LabelPrinter> select(Transaction trans, String where, Object... params) throws ServerArchipelException {
		ArrayList<LabelPrinter> result = new ArrayList<LabelPrinter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from LABELPRINTER" + (where == null ? "" : " where " + where) + " order by LABELPRINTER_ID");
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LabelPrinter obj = new LabelPrinter();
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
		switch (property.toLowerCase()) {
			case "plant":
				return "PLANT_ID";
			case "labelprintengine":
				return "LABELPRINTENGINE_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<LabelPrinter> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<LabelPrinter> result = new ArrayList<LabelPrinter>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from LABELPRINTER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by LABELPRINTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LabelPrinter obj = new LabelPrinter();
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
	public ArrayList getAllLabelPrintersForPlant(Transaction trans, long plantID) throws ServerArchipelException {
		return select(trans, "PLANT_ID = ?", Long.valueOf(plantID));
	}

	@Override
	public boolean isAnyLabelPrinterDefined(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Loads every matching row just to test whether there is at least one.
		return !getCollection(trans, sc).isEmpty();
	}

	/**
	 * Loads a workstation's label printer link (by its workstation) with the label printer it points to,
	 * in its own transaction.
	 */
	@Override
	public void load(WorkstationPrinter workstationPrinter) throws ServerArchipelException {
		// trans starts as null so the finally block can pass it to releaseTransaction even when
		// getting the transaction fails.
		Transaction trans = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			stmt = trans.getConnection().prepareStatement("select WORKSTATIONPRINTER_ID, LABELPRINTER_ID, DEFAULTPRINTER, SYSTEMUSER_ID, TIMESTAMP "
					+ "from WORKSTATIONPRINTER where WORKSTATION_ID = ?");
			stmt.setLong(1, workstationPrinter.getWorkstation().getID());
			rs = stmt.executeQuery();
			// Only the first WORKSTATIONPRINTER row for the workstation is used; if there is none,
			// NO_DATA_FOUND is raised before any field of workstationPrinter is set.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			workstationPrinter.setID(rs.getLong(1));
			LabelPrinter lp = new LabelPrinter(rs.getLong(2));
			workstationPrinter.setDefaultPrinter("Y".equals(rs.getString(3)));
			workstationPrinter.setSystemUserID(rs.getLong(4));
			workstationPrinter.setTimestamp(rs.getTimestamp(5));
			// The label printer is filled in the same transaction before it is attached. A failure
			// here leaves workstationPrinter with its own fields set but no printer.
			loadInfo(trans, lp);
			workstationPrinter.setLabelPrinter(lp);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			close(rs, stmt);
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
