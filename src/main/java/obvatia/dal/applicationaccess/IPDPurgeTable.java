/*
 * Declares one extra purge table query: the tables available for a plant, with an onlyCount flag.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurgeTable extends IPersistenceDelegate<PurgeTable> {

	/**
	 * Even with onlyCount set, the declared result is still an ArrayList, not a number.
	 */
	ArrayList getAvailableTablesForPlant(Transaction trans, long plantID, boolean onlyCount) throws ServerArchipelException;
}
