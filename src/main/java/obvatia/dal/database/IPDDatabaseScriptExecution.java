/*
 * Persistence contract for database script execution records; it adds nothing to the inherited
 * generic operations.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDatabaseScriptExecution extends IPersistenceDelegate<DatabaseScriptExecution> {

}
