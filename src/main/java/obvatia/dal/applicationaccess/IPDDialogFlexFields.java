/*
 * Extends the DialogFlexFields persistence delegate with whole-list operations for one entity ID.
 * It loads by dialog code, stores a raw ArrayList and removes by dialog ID.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDialogFlexFields extends IPersistenceDelegate<DialogFlexFields> {

	ArrayList loadAll(Transaction trans, long entityID, String dialogCode) throws ServerArchipelException;

	void storeAll(Transaction trans, long entityID, ArrayList flexFields) throws ServerArchipelException;

	void removeAll(Transaction trans, long entityID, long dialogID) throws ServerArchipelException;
}
