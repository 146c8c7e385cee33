/*
 * Persistence contract for packing notes. It covers delivery date and next note number lookups,
 * the notes of a Stop, and updates for a cancelled stop and for signatures, keyed by stop ID.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

	Date getDeliveryDate(Transaction trans, long packingNoteID) throws ServerArchipelException;

	/**
	 * The next packing note number of the business unit.
	 */
	long getNoteNumber(Transaction trans, String businessUnitCode) throws ServerArchipelException;

	/**
	 * Takes the Stop object, while the two updates below take only a stop ID.
	 */
	ArrayList<PackingNote> getPackingNotesForStop(Transaction trans, Stop stop) throws ServerArchipelException;

	void updatePackingNotesForCancelStop(Transaction trans, long stopID) throws ServerArchipelException;

	void updatePackingNoteSignature(Transaction trans, long stopID) throws ServerArchipelException;
}
