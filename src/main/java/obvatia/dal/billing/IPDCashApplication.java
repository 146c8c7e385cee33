/*
 * Data access contract for CashApplication, adding to the generic delegate lookups keyed by AR
 * transaction, payment and write-off IDs.
 */
package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.bl.billing.CashApplication;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCashApplication extends IPersistenceDelegate<CashApplication> {

	/**
	 * Returns a raw ArrayList, so the element type is not fixed by the signature and callers must
	 * cast each element.
	 */
	ArrayList getAppliedCashApplications(Transaction trans, long creditARTransactionID) throws ServerArchipelException;

	CashApplication getWriteOffCashApplicationTransaction(Transaction trans, long debitARTransactionID,
			long writeOffARTransactionID, boolean writeOffIsCredit) throws ServerArchipelException;

	ArrayList getCashApplicationsForSelectedPayment(Transaction trans, long debitARTransactionID, long paymentID,
			long cashApplicationID) throws ServerArchipelException;

	/**
	 * Looks up by payment ID, while getDiscountCredit below looks up by debit AR transaction ID.
	 */
	CashApplication getDiscountDebit(Transaction trans, long paymentID) throws ServerArchipelException;

	CashApplication getDiscountCredit(Transaction trans, long debitARTransactionID) throws ServerArchipelException;
}
