/*
 * Reads work order line modifications from the MODIFICATION table by ID. Only the LOAD statement
 * is set here, and getCollection is unsupported.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDModification extends PersistenceDelegate<WorkOrderLineModification> implements IPDModification {

	public PDModification() {
		TABLE_FIELDS = "MODIFICATION_ID,CODE,EXECUTEDBY,DATEINACTIVE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from MODIFICATION where MODIFICATION_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkOrderLineModification obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An unknown ID raises NO_DATA_FOUND instead of leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The ID bound above is kept, so column 1 is skipped, and the other fields follow
			// TABLE_FIELDS from position 2.
			obj.setCode(rs.getString(2));
			obj.setExecutedBy(rs.getInt(3));
			obj.setDateInactive(rs.getDate(4));
			obj.setSystemUserID(rs.getLong(5));
			obj.setTimestamp(rs.getTimestamp(6));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<WorkOrderLineModification> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
