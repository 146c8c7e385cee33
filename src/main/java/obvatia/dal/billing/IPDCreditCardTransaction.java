/*
 * Data access contract for CreditCardTransaction, adding a status update that takes only the
 * transaction ID and the new status.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCreditCardTransaction extends IPersistenceDelegate<CreditCardTransaction> {

	void updateCreditCardTransactionStatus(Transaction trans, long creditCardTransactionID, int status) throws ServerArchipelException;
}
