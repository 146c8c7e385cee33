package obvatia.dal.scan;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDInternalValueHistory extends IPersistenceDelegate<InternalValueHistory> {

	/**
	 * Removes the plant's history rows of the given year and week.
	 */
	void deleteHistory(Transaction trans, int year, int week, long plantID) throws ServerArchipelException;

	/**
	 * Removes the plant's history rows up to and including the given year and week.
	 */
	void deleteHistoryUntil(Transaction trans, int year, int week, long plantID) throws ServerArchipelException;

	/**
	 * The most recent history row matching the criteria, or null.
	 */
	InternalValueHistory getLastInternalValueHistory(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;
}
