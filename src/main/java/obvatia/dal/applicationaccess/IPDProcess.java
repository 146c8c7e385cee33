/*
 * Declares one extra process query: a list chosen from a Timestamp start point, for the process
 * log.
 */
package obvatia.dal.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.Process;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProcess extends IPersistenceDelegate<Process> {

	ArrayList getProcessesForProcessLog(Transaction trans, Timestamp fromDate) throws ServerArchipelException;
}
