/*
 * Extends the Dwh_SettingsPerTable persistence delegate with a load and a store keyed by settings
 * ID. The load takes no Transaction, while the store runs in the caller's.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDwh_SettingsPerTable extends IPersistenceDelegate<Dwh_SettingsPerTable> {

	ArrayList loadAll(long dwhSettingsID) throws ServerArchipelException;

	void storeAll(Transaction trans, long dwhSettingsID, ArrayList changedDwhSettingsPerTable) throws ServerArchipelException;
}
