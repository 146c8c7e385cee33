/*
 * Pick-up persistence contract; PDBatchPickUp returns the latest BATCHPICKUP date for a batch and
 * customer, or null.
 */
package obvatia.dal.pwb;

import java.sql.Date;
import obvatia.bl.pwb.BatchPickUp;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatchPickUp extends IPersistenceDelegate<BatchPickUp> {

	Date determinePickUpDateForBPU(Transaction trans, long batchID, long customerID) throws ServerArchipelException;
}
