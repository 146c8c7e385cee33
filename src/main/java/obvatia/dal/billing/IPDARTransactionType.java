/*
 * Looks up AR transaction types through the caller's transaction. One pair finds a type by
 * debit/credit flag and type number, returning either the whole type or just its ID. The third
 * finds a type by usage within a business unit.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransactionType extends IPersistenceDelegate<ARTransactionType> {

	ARTransactionType getARTransactionType(Transaction trans, String debitCredit, int typeNo) throws ServerArchipelException;

	long getARTransactionTypeID(Transaction trans, String debitCredit, int typeNo) throws ServerArchipelException;

	ARTransactionType getARTransactionTypeForUsage(Transaction trans, int usage, String debitCredit, long businessUnitID)
			throws ServerArchipelException;
}
