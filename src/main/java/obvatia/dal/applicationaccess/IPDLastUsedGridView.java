/*
 * Declares two lookups for last used grid views: one fetch keyed by grid and system user, and one
 * existence check keyed by a grid view ID, each using the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LastUsedGridView;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLastUsedGridView extends IPersistenceDelegate<LastUsedGridView> {

	LastUsedGridView getLastUsedGridViewForGrid(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException;

	boolean existsLastUsedGridView(Transaction trans, long gridViewID) throws ServerArchipelException;
}
