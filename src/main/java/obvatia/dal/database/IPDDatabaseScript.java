/*
 * Persistence contract for database scripts: the inherited generic operations plus a lookup of one
 * script's active flag by ID.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDatabaseScript extends IPersistenceDelegate<DatabaseScript> {

	boolean getActiveScript(Transaction trans, long databaseScriptID) throws ServerArchipelException;
}
