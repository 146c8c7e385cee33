/*
 * Inserts STOCKTRANSACTION rows under ids drawn from getTableNextID, and later moves an existing
 * transaction to another type, reservation per grade, work order and origin; it offers no
 * collection read.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransaction;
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
 * Writes the stock movements of a stock reservation per grade (STOCKTRANSACTION): quantity (negative for an
 * outflow), transaction type, reason, location and the work order that caused it.
 */
@Repository
public class PDStockTransaction extends PersistenceDelegate<StockTransaction> implements IPDStockTransaction {

	/**
	 * The placeholders run type, reservation, work order, origin, with the id last for the WHERE
	 * clause, the same order in which updateStockTransaction passes its arguments.
	 */
	private static final String UPDATE = "update STOCKTRANSACTION set TRANSACTIONTYPE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, WORKORDERNUMBER = ?,"
			+ " ORIGIN = ? where STOCKTRANSACTION_ID = ?";

	public PDStockTransaction() {
		TABLE_FIELDS = "STOCKTRANSACTION_ID,STOCKRESERVATIONPERGRADE_ID,TRANSACTIONDATE,REASONCODE_ID,TRANSACTIONTYPE_ID,UNIQUESTOCK,QUANTITY,"
				+ "FROMSTOCKROOMLOCATION_ID,TRANSACTIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";
		// Eleven placeholders, one for each column in TABLE_FIELDS, bound in that order by create.
		CREATE = "insert into STOCKTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockTransaction obj, long sysUserID) throws Exception {
		// The id is drawn before binding and set on the object only after execute, so a failed
		// insert leaves the object's id unchanged.
		long id = getTableNextID(conn, "STOCKTRANSACTION");
		// idx moves up once per bound column, so adding or moving a column in TABLE_FIELDS needs
		// the same change here.
		int idx = 1;
		stmt.setLong(idx++, id);
		GarmentSQL.setID(stmt, idx++, obj.getStockReservationPerGrade());
		stmt.setDate(idx++, obj.getTransactionDate());
		GarmentSQL.setID(stmt, idx++, obj.getReasoncode());
		GarmentSQL.setID(stmt, idx++, obj.getTransactionType());
		stmt.setString(idx++, GarmentSQL.flag(obj.isUniqueStock()));
		stmt.setInt(idx++, obj.getQuantity());
		GarmentSQL.setID(stmt, idx++, obj.getFromStockRoomLocation());
		stmt.setTimestamp(idx++, obj.getTransactionTimestamp());
		stmt.setLong(idx++, sysUserID);
		// TRANSACTIONTIMESTAMP comes from the object, while TIMESTAMP records when this row was
		// written.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<StockTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStockTransaction(Transaction trans, long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID,
			long workOrderNumber, int origin) throws ServerArchipelException {
		GarmentSQL.update(trans, UPDATE, transactionTypeID, stockReservationPerGradeID, workOrderNumber, origin, stockTransactionID);
	}
}
