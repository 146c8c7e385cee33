/*
 * Writes and reads one PHASEOUTWEARERINVENTORY row for each phased-out wearer inventory. The row
 * links it to the wearer inventory that phases in and to the product conversion size. create and
 * store share bind, which writes the columns after the key in a fixed order and returns the next
 * parameter index. That index puts the key first for the insert and last for the update. Loaded
 * references are rebuilt from their ids only, with no further loading here.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the phase-out of a wearer inventory by a product conversion (PHASEOUTWEARERINVENTORY, keyed by the
 * phased-out wearer inventory): the wearer inventory that phases in and the conversion size used.
 */
@Repository
public class PDPhaseOutWearerInventory extends PersistenceDelegate<PhaseOutWearerInventory> implements IPDPhaseOutWearerInventory {

	public PDPhaseOutWearerInventory() {
		TABLE_FIELDS = "PHASEOUTWEARERINVENTORY_ID,PHASEINWEARERINVENTORY_ID,PRODUCTCONVERSIONSIZE_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PHASEOUTWEARERINVENTORY (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ?";
		STORE = "update PHASEOUTWEARERINVENTORY set PHASEINWEARERINVENTORY_ID = ?, PRODUCTCONVERSIONSIZE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PHASEOUTWEARERINVENTORY_ID = ?";
		REMOVE = "delete from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PhaseOutWearerInventory obj, long sysUserID) throws Exception {
		// No id is generated here. The object must already carry its key, which is the id of the
		// phased-out wearer inventory.
		stmt.setLong(1, obj.getID());
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PhaseOutWearerInventory obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 4 and returns 5, the index of the key in the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this key. This is reported as a SQLException whose
		// vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Starting at 2 for create, it fills parameters 2 to 5 and returns 6. The timestamp written is
	 * always the current time, not the object's own.
	 */
	private static int bind(PreparedStatement stmt, int idx, PhaseOutWearerInventory obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getPhaseInWearerInventory());
		GarmentSQL.setID(stmt, idx++, obj.getProductConversionSize());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PhaseOutWearerInventory obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// Column 1, the key, is skipped because obj already holds it. An id of 0 or less
			// becomes a null reference.
			obj.setPhaseInWearerInventory((id = GarmentSQL.getID(rs, 2)) > 0 ? new WearerInventory(id) : null);
			obj.setProductConversionSize((id = GarmentSQL.getID(rs, 3)) > 0 ? new ProductConversionSize(id) : null);
			obj.setSystemUserID(rs.getLong(4));
			obj.setTimestamp(rs.getTimestamp(5));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Lists are not offered for this type, so any call throws UnsupportedOperationException.
	 */
	@Override
	public ArrayList<PhaseOutWearerInventory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
