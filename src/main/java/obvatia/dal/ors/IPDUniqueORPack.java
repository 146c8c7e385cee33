/*
 * Declares one lookup, by unique item ID, of the customer, department and distribution point an OR
 * pack goes to, returned as an untyped list.
 */
package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueORPack extends IPersistenceDelegate<PersistentObject> {

	ArrayList getCustDepDistribPointForUniqueORPack(Transaction trans, long uiID) throws ServerArchipelException;
}
