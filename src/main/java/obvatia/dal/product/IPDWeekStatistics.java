/*
 * Declares one operation that fills week statistics from a list of finalized invoices; the
 * delegate is typed on the base PersistentObject.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWeekStatistics extends IPersistenceDelegate<PersistentObject> {

	void fillWeekStatistics(Transaction trans, ArrayList allFinalizedInvoices, boolean revenueInvoices) throws ServerArchipelException;
}
