/*
 * Stores and reads Printer rows in the PRINTER table, whose optional plant reference maps to a
 * nullable PLANT_ID. create and store bind a new or existing key at parameter 1 and share
 * bindValues for the rest, while readRow serves loadInfo and getCollection.
 * getPrintersAndPrinterPerWorkstation pairs the filtered printer list with the rows that the
 * workstation delegate loads for one workstation.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PDPrinter extends PersistenceDelegate<Printer> implements IPDPrinter {

	/**
	 * Column order fixes parameter 1 (key), 2 to 6 in bindValues and the getter indices in
	 * readRow.
	 */
	private static final String FIELDS = "PRINTER_ID, NAME, DESCRIPTION, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Delegate that supplies the second list of getPrintersAndPrinterPerWorkstation.
	 */
	private IPDPrinterPerWorkstation pdPrinterPerWorkstation;

	public PDPrinter() {
		TABLENAME = "PRINTER";
		TABLENAME_ID = "PRINTER_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PRINTER (" + FIELDS + ") values (" + getParams(6) + ")";
		// The key is set to itself as parameter 1 so bindValues can fill 2 to 6 as for the insert;
		// parameter 7 is the key in the where clause.
		STORE = "update PRINTER set PRINTER_ID = ?, NAME = ?, DESCRIPTION = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTER_ID = ?";
		LOAD = "select " + FIELDS + " from PRINTER where PRINTER_ID = ?";
		REMOVE = "delete from PRINTER where PRINTER_ID = ?";
	}

	private void readRow(ResultSet rs, Printer obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setName(rs.getString(2));
		obj.setDescription(rs.getString(3));
		// getLong gives 0 for NULL, so wasNull decides whether a plant is set.
		long plantID = rs.getLong(4);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setSystemUserID(rs.getLong(5));
		obj.setTimestamp(rs.getTimestamp(6));
	}

	private void bindValues(PreparedStatement stmt, Printer obj, long sysUserID, Timestamp now) throws SQLException {
		stmt.setString(2, obj.getName());
		stmt.setString(3, obj.getDescription());
		// A missing plant is stored as SQL NULL, read back as null by readRow.
		if (obj.getPlant() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, obj.getPlant().getID());
		}
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, now);
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Printer obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PRINTER");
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
	public void store(Connection conn, PreparedStatement stmt, Printer obj, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, obj.getID());
		bindValues(stmt, obj, sysUserID, now);
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no printer has this id, reported as NO_DATA_FOUND before the
		// audit fields are copied to the object.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		obj.setSystemUserID(sysUserID);
		obj.setTimestamp(now);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Printer obj) throws Exception {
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
	public String getDBColumnByProperty(String property) {
		if (property == null) {
			return null;
		}
		// Matching ignores case, so "Name" and "name" both give NAME; any other property gives
		// null.
		switch (property.toLowerCase()) {
			case "name":
				return "NAME";
			case "description":
				return "DESCRIPTION";
			case "plant":
				return "PLANT_ID";
			default:
				return null;
		}
	}

	@Override
	public ArrayList<Printer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Printer> result = new ArrayList<Printer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from PRINTER";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sql = sql + " where " + sqlWhere;
			}
			// Unlike the other lists, printers come back ordered by NAME rather than by key.
			stmt = trans.getConnection().prepareStatement(sql + " order by NAME");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Printer obj = new Printer();
				readRow(rs, obj);
				result.add(obj);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The result set is closed before its statement; a failure while closing is only
			// logged, so the list is still returned.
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

	/**
	 * The printers that the criteria select, then the printers set up for the workstation: a list of
	 * two lists.
	 */
	@Override
	public ArrayList getPrintersAndPrinterPerWorkstation(Transaction trans, SelectionCriteria sc, long workstationID) throws ServerArchipelException {
		// The list is raw, so callers must read it by position: index 0 holds the printer list,
		// index 1 whatever loadAll returns.
		ArrayList result = new ArrayList(2);
		result.add(getCollection(trans, sc));
		result.add(pdPrinterPerWorkstation.loadAll(trans, workstationID));
		return result;
	}
}
