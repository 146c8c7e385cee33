/*
 * Extends the FormPrintConfiguration persistence delegate with a load and a store of a whole raw
 * ArrayList. Both are keyed by workstation ID and run in the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFormPrintConfiguration extends IPersistenceDelegate<FormPrintConfiguration> {

	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	void storeAll(Transaction trans, long workstationID, ArrayList formPrintConfigurations) throws ServerArchipelException;

}
