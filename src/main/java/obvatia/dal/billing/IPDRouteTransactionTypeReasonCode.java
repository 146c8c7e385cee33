/*
 * Persistence contract for reason codes of route transaction types that adds one method for
 * loading them all.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.RouteTransactionTypeReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRouteTransactionTypeReasonCode extends IPersistenceDelegate<RouteTransactionTypeReasonCode> {

	/**
	 * Takes only the transaction, so the result is not narrowed by any argument.
	 */
	ArrayList getAllTransTypeReasonCodesForRA(Transaction trans) throws ServerArchipelException;
}
