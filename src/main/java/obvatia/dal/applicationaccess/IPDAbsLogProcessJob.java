/*
 * Extends the AbsLogProcessJob persistence delegate with one update, keyed by record ID and run in
 * the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	void updateAbsLogProcessJobForEndTimestamp(Transaction trans, long absLogProcessJobID) throws ServerArchipelException;

}
