/*
 * Client delivery note lookups within batches. They give note IDs by client, customer, department,
 * status or scanned item, the highest box and sequence numbers in a batch, the batch a presort
 * uses on a date, and a note number per business unit code. Two methods take a finishing method
 * and its maximum sort: one checks whether a note exceeds it, the other determines an additional
 * note.
 */
package obvatia.dal.pwb;

import java.sql.Date;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote> {

	long getAnyClientDelNoteIDInBatch(Transaction trans, long customerID, long batchID, long departmentID) throws ServerArchipelException;

	int getHighestBoxNumberInBatch(Transaction trans, long batchID, int presortNumber) throws ServerArchipelException;

	int getHighestSequenceNumberInBatch(Transaction trans, long batchID) throws ServerArchipelException;

	Batch getBatchForPresort(Transaction trans, long clientID, Date date) throws ServerArchipelException;

	long getClientDelNoteIDInBatch(Transaction trans, long clientID, long batchID, int status) throws ServerArchipelException;

	/**
	 * Same lookup as the four-argument overload, with a flag for calls that come from an outscan.
	 */
	long getClientDelNoteIDInBatch(Transaction trans, long clientID, long batchID, int status, boolean fromOutscan) throws ServerArchipelException;

	long getClientDelNoteIDInBatchFromOutscan(Transaction trans, long batchID, long uniqueResidentialItemID) throws ServerArchipelException;

	long getClientDelNoteIDInBulkBatch(Transaction trans, long clientID, long masterBatchID) throws ServerArchipelException;

	boolean exceedsMaxSort(Transaction trans, long clientDeliveryNoteID, long finishingMethodID, long finishingMethodMaxSort) throws ServerArchipelException;

	ClientDeliveryNote determineAdditionalClientDeliveryNote(Transaction trans, long clientDeliveryNoteID, long finishingMethodID, long finishingMethodMaxSort) throws ServerArchipelException;

	int getNoteNumber(Transaction trans, String businessUnitCode) throws ServerArchipelException;
}
