/*
 * Extends the ComportConfiguration persistence delegate with a load and a store of a whole raw
 * ArrayList. Both are keyed by workstation ID and run in the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDComportConfiguration extends IPersistenceDelegate<ComportConfiguration> {

	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	void storeAll(Transaction trans, long workstationID, ArrayList comportConfigurations) throws ServerArchipelException;

}
