/*
 * Delivery note line contract, where a line is looked up within a note by product, size definition
 * and finishing method. Its methods find that line or its ID, update its scanned-in, scanned-out,
 * delivered and returned quantities (returning a long), remove a line, and load every line of a
 * note.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientDeliveryNoteLine extends IPersistenceDelegate<ClientDeliveryNoteLine> {

	long updateLine(Transaction trans, long clientDeliveryNoteID, long productID, long sizeDefinitionID, long finishingMethodID, int qtyScannedIn, int qtyScannedOut, int qtyDelivered, int qtyReturned) throws ServerArchipelException;

	long getUniqueClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	ClientDeliveryNoteLine getClientDeliveryNoteLine(Transaction trans, long clientDeliveryNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	void remove(Transaction trans, ClientDeliveryNoteLine line) throws ServerArchipelException;

	ArrayList<ClientDeliveryNoteLine> loadAll(Transaction trans, long clientDeliveryNoteID) throws ServerArchipelException;
}
