package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.Flag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFlag extends IPersistenceDelegate<Flag> {

	/**
	 * The flag of the default automatic flag with the given ID (the event type), or null.
	 */
	Flag getFlagForAutomaticFlagID(Transaction trans, long automaticFlagID) throws ServerArchipelException;

	ArrayList<Flag> getAllFlagsForRA(Transaction trans) throws ServerArchipelException;
}
