/*
 * Adds to the generic UniqueBundle delegate a second criteria-driven query that returns a typed
 * list.
 */
package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDUniqueBundle extends IPersistenceDelegate<UniqueBundle> {

	ArrayList<UniqueBundle> getCollectionPerf(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;
}
