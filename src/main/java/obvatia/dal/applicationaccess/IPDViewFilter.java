/*
 * Declares one typed load of all view filters for a grid view.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDViewFilter extends IPersistenceDelegate<ViewFilter> {

	ArrayList<ViewFilter> loadAll(Transaction trans, long gridViewID) throws ServerArchipelException;
}
