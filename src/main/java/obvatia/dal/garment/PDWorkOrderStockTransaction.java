/*
 * Inserts one WORKORDERSTOCKTRANSACTION row linking a stock transaction to a work order line with
 * a quantity, stamped with the user and the server time. Only the insert is prepared;
 * getCollection throws UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderStockTransaction;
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
 * Links a stock transaction to the work order line that caused it (WORKORDERSTOCKTRANSACTION) with the quantity of
 * the line.
 */
@Repository
public class PDWorkOrderStockTransaction extends PersistenceDelegate<WorkOrderStockTransaction> implements IPDWorkOrderStockTransaction {

	public PDWorkOrderStockTransaction() {
		TABLE_FIELDS = "STOCKTRANSACTION_ID,WORKORDERLINE_ID,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into WORKORDERSTOCKTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkOrderStockTransaction obj, long sysUserID) throws Exception {
		// The row is keyed by the stock transaction's ID, which create also returns, so no new ID
		// is generated; both referenced objects must be set, since their IDs are read directly.
		stmt.setLong(1, obj.getStockTransaction().getID());
		stmt.setLong(2, obj.getWorkOrderLine().getID());
		stmt.setInt(3, obj.getQuantity());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return obj.getStockTransaction().getID();
	}

	@Override
	public ArrayList<WorkOrderStockTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
