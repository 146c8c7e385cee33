/*
 * Batch persistence contract plus a check, implemented in PDBatch by counting in-scan lines, of
 * whether an item was scanned into a batch.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatch extends IPersistenceDelegate<Batch> {

	boolean isUIScannedInBatch(Transaction trans, long batchID, long uniqueResidentialItemID) throws ServerArchipelException;
}
