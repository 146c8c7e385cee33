/*
 * Persistence contract for sort batches. It covers lookup for inscan by definition and date, a
 * preparation run per plant, a sorted check, outscan and checkpoint updates by unique item ID,
 * export flag resets, wearer counts, stop moves and the next available batch number.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDSortBatch extends IPersistenceDelegate<SortBatch> {

	SortBatch getSortBatchForInscan(Transaction trans, long sortBatchDefinitionID, Date date) throws ServerArchipelException;

	void runSortBatchPreparation(Transaction trans, long plantID) throws ServerArchipelException;

	boolean isSortBatchSorted(Transaction trans, long routeStopID, long sortBatchDefinitionID) throws ServerArchipelException;

	void updateSortBatchForOutscan(Transaction trans, long uniqueItemID, boolean filterOnExpectationLevel) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of IDs; the element type is not declared.
	 */
	void resetSortBatchExportFlag(Transaction trans, ArrayList ids) throws ServerArchipelException;

	void updateSortBatchForCheckPointScan(Transaction trans, long uniqueItemID) throws ServerArchipelException;

	ArrayList getWearerCountPerSortBatch(Transaction trans, long sortBatchID) throws ServerArchipelException;

	String getCustomerSelection(Transaction trans, long batchID) throws ServerArchipelException;

	void updateSortBatchMoveStop(Transaction trans, long sortBatchID, int movedNoInscan) throws ServerArchipelException;

	/**
	 * Takes the original batch number alongside the plant and batch date.
	 */
	long getNextAvailableSortBatchNumber(Transaction trans, long plantID, Date batchDate, long originalBatchNumber)
			throws ServerArchipelException;
}
