/*
 * Persistence contract for containers, adding a list for one route control ID and a lookup by
 * string code that returns the general PersistentObject type.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContainer extends IPersistenceDelegate<Container> {

	ArrayList getContainersForRAExport(Transaction trans, long routeControlID) throws ServerArchipelException;

	PersistentObject getContainer(Transaction trans, String idCode) throws ServerArchipelException;
}
