/*
 * Lookups keyed on a unique residential item: the batch it was in-scanned into and its delivery
 * note line scan, with a separate variant for sort device scans.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientDeliveryNoteLineScan extends IPersistenceDelegate<ClientDeliveryNoteLineScan> {

	Batch getInscanBatch(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;

	ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;

	ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(Transaction trans, long uniqueResidentialItemID) throws ServerArchipelException;
}
