/*
 * Extends the persistence delegate for saved selection criteria. It adds listing by grid name,
 * reading conditions by criteria id, marking a criteria converted and removing one system user's
 * records. Every call except convertSelectionCriteria takes the caller's Transaction.
 */
package obvatia.dal;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;

public interface IPDSelectionCriteria extends IPersistenceDelegate<SelectionCriteria> {

	ArrayList<SelectionCriteria> getSelectionCriteriasForGrid(Transaction trans, String gridName) throws ServerArchipelException;

	ArrayList<SelectionCondition> getSelectionConditionsForSelectionCriteriaByID(Transaction trans, long selectionCriteriaID)
			throws ServerArchipelException;

	void convertSelectionCriteria(long selectionCriteriaID) throws ServerArchipelException;

	void removeRecordsForSystemUser(Transaction trans, long systemUserID) throws ServerArchipelException;
}
