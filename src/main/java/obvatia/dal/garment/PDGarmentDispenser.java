/*
 * Loads garment dispensers by ID. A dispenser row carries only its ID, user and timestamp, which
 * loadInfo copies onto the object, and collection reading is not supported.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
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
import java.util.ArrayList;

/**
 * Reads the garment dispensers (GARMENTDISPENSER) that wearer employments are served by.
 */
@Repository
public class PDGarmentDispenser extends PersistenceDelegate<GarmentDispenser> implements IPDGarmentDispenser {

	public PDGarmentDispenser() {
		TABLE_FIELDS = "GARMENTDISPENSER_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, GarmentDispenser obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException with NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the ID, is already on obj, so reading starts at column 2.
			obj.setSystemUserID(rs.getLong(2));
			obj.setTimestamp(rs.getTimestamp(3));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<GarmentDispenser> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Not supported; any call fails.
		throw new UnsupportedOperationException();
	}
}
