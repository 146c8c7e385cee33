/*
 * Presort batch contract, with a lookup of the presort batch ID for a batch and a presort number.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.PresortBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPresortBatch extends IPersistenceDelegate<PresortBatch> {

	long getUniquePresortBatch(Transaction trans, long batchID, int presortNumber) throws ServerArchipelException;
}
