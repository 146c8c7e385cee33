/*
 * Declares the misc filter operations. The first method is keyed by grid ID, while the delete and
 * the load are keyed by grid view ID; the two IDs are different keys.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDViewMiscFilter extends IPersistenceDelegate<ViewMiscFilter> {

	ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(Transaction trans, long gridID) throws ServerArchipelException;

	void deleteViewMiscFiltersForGridView(Transaction trans, long gridViewID) throws ServerArchipelException;

	ArrayList<ViewMiscFilter> loadAll(Transaction trans, long gridViewID) throws ServerArchipelException;
}
