/*
 * Adds operations on all child rows of one parent id to the persistence delegate: load them all,
 * store a changed list, or remove them, optionally without per-child actions.
 */
package obvatia.dal;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPOChild<T extends PersistentObject> extends IPersistenceDelegate<T> {

	ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException;

	void storeAll(Transaction trans, long parentID, ArrayList children) throws ServerArchipelException;

	void removeAll(Transaction trans, long parentID) throws ServerArchipelException;

	void removeAll(Transaction trans, long parentID, boolean executeActions) throws ServerArchipelException;
}
