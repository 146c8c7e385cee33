/*
 * Declares the persistence contract for StockTransaction, plus an update of an existing
 * transaction by its ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	/**
	 * Takes the transaction type, the stock reservation per grade ID, the work order number and an
	 * int origin as separate values.
	 */
	void updateStockTransaction(Transaction trans, long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID,
			long workOrderNumber, int origin) throws ServerArchipelException;
}
