package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAutomaticFlag extends IPersistenceDelegate<AutomaticFlag> {

	/**
	 * The flag registered for the event in the plant, or null when the plant has none.
	 */
	PersistentObject getFlagForAutomaticFlag(Transaction trans, String event, long plantID) throws ServerArchipelException;
}
