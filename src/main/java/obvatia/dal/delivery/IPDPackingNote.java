package obvatia.dal.delivery;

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
}
