/*
 * Extends the AppServerCluster persistence delegate with two queries. One maps an application
 * server ID to a Timestamp, and the other maps a cluster ID to a boolean.
 */
package obvatia.dal.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAppServerCluster extends IPersistenceDelegate<AppServerCluster> {

	Timestamp getClusterShutDownTimeForServer(Transaction trans, long applicationServerID) throws ServerArchipelException;

	boolean isClusterUp(Transaction trans, long appServerClusterID) throws ServerArchipelException;

}
