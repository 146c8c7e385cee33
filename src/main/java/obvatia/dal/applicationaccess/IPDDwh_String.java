/*
 * Extends the Dwh_String persistence delegate with one bulk store of a raw ArrayList, run in the
 * caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_String;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDwh_String extends IPersistenceDelegate<Dwh_String> {

	void storeAllStringDesc(Transaction trans, ArrayList changedDataTranslations) throws ServerArchipelException;
}
