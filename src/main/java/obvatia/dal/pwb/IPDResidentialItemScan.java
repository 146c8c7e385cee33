/*
 * Residential item scan contract. It gives the last scan timestamp of a unique residential item
 * and a long looked up by business unit, primary ID and scan timestamp. It also links the scans
 * with a primary ID to a client delivery note line.
 */
package obvatia.dal.pwb;

import java.sql.Timestamp;

import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDResidentialItemScan extends IPersistenceDelegate<ResidentialItemScan> {

	Timestamp getLastResidentialItemScanDate(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;

	long getResidentialItemScanDate(Transaction trans, long businessUnitID, String primaryID, Timestamp scanTimestamp)
			throws ServerArchipelException;

	void updateResidentialItemScanClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteLineID, String primaryID)
			throws ServerArchipelException;
}
