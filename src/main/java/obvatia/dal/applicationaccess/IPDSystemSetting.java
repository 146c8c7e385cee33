/*
 * Declares one extra system setting query that returns a raw Hashtable for the given Plant object.
 */
package obvatia.dal.applicationaccess;

import java.util.Hashtable;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSystemSetting extends IPersistenceDelegate<SystemSetting> {

	Hashtable getSystemSettingList(Transaction trans, Plant plant) throws ServerArchipelException;

}
