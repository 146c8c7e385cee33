package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.Hashtable;

public interface IPDStay extends IPersistenceDelegate<Stay> {

	/**
	 * All stays: stay type (Integer) to (stay number (Integer) to stay ID (Long)).
	 */
	Hashtable getInnitialCollection(Transaction trans) throws ServerArchipelException;

	/**
	 * The comma separated IDs of the stays that special scans use.
	 */
	String getAllStaysForSpecialScans(Transaction trans) throws ServerArchipelException;
}
