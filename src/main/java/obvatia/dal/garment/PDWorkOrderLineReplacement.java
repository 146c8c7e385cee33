/*
 * Inserts one WORKORDERLINEREPLACEMENT row per call, with an ID drawn from getTableNextID and the
 * three item and line references bound through GarmentSQL.setID. Only the insert is set up;
 * getCollection throws UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Writes which unique item a replacement work order line replaces (WORKORDERLINEREPLACEMENT), and by which item
 * once known.
 */
@Repository
public class PDWorkOrderLineReplacement extends PersistenceDelegate<WorkOrderLineReplacement> implements IPDWorkOrderLineReplacement {

	public PDWorkOrderLineReplacement() {
		TABLE_FIELDS = "WORKORDERLINEREPLACEMENT_ID,WORKORDERLINE_ID,UNIQUEITEM_LINK_ID,REPLACEMENTUNIQUEITEM_LINK_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WORKORDERLINEREPLACEMENT (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkOrderLineReplacement obj, long sysUserID) throws Exception {
		// The ID is taken before the insert and copied onto the object only after execute returns,
		// so a failed insert leaves the object's ID unchanged.
		long id = getTableNextID(conn, "WORKORDERLINEREPLACEMENT");
		stmt.setLong(1, id);
		GarmentSQL.setID(stmt, 2, obj.getWorkOrderLine());
		GarmentSQL.setID(stmt, 3, obj.getUniqueItemLink());
		GarmentSQL.setID(stmt, 4, obj.getReplacementUniqueitemLink());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<WorkOrderLineReplacement> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
