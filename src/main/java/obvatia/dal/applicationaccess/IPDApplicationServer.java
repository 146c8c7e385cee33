/*
 * Extends the ApplicationServer persistence delegate with server lookups and updates, each run in
 * the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDApplicationServer extends IPersistenceDelegate<ApplicationServer> {

	ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(Transaction trans, int type) throws ServerArchipelException;

	/**
	 * This overload returns nothing, while the other one looks a server up by name and port and
	 * returns it.
	 */
	void getRegisteredServer(Transaction trans, ApplicationServer applicationServer) throws ServerArchipelException;

	ApplicationServer getRegisteredServer(Transaction trans, String serverName, int serverPort) throws ServerArchipelException;

	/**
	 * Takes a complete SQL count statement as text and returns its result as a long.
	 */
	long getResult(Transaction trans, String sqlCountStatement) throws ServerArchipelException;

	void updateServerTimestamp(Transaction trans, long applicationServerID) throws ServerArchipelException;

}
