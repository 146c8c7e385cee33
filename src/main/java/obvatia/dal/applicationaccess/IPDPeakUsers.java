/*
 * Declares the peak user operations: an int result from a login check that depends on a
 * singleTaskUser flag, stores of licence and user counts split into single-task and full, and two
 * methods that update or add totals using only the Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPeakUsers extends IPersistenceDelegate<PeakUsers> {

	int checkLogin(Transaction trans, boolean singleTaskUser) throws ServerArchipelException;

	/**
	 * The two counts stay separate parameters, single-task first and full second; storeUsers uses
	 * the same order.
	 */
	void storeLicenses(Transaction trans, long singleTaskLicenses, long fullLicenses) throws ServerArchipelException;

	void storeUsers(Transaction trans, long singleUsers, long fullUsers) throws ServerArchipelException;

	void updateTotalPeakUsers(Transaction trans) throws ServerArchipelException;

	void addPeakUsersTotalsRow(Transaction trans) throws ServerArchipelException;

}
