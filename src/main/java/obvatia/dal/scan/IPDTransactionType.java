package obvatia.dal.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;

public interface IPDTransactionType extends IPersistenceDelegate<TransactionType> {

	/**
	 * All transaction types: numeric code (Long) to transaction type ID (Long).
	 */
	Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException;
}
