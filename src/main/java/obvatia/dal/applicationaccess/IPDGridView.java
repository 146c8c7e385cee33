/*
 * Extends the GridView persistence delegate with queries scoped to one grid ID. They return the
 * last view, all views, views filtered by system user ID, and one view found by name.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.GridView;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGridView extends IPersistenceDelegate<GridView> {

	GridView getLastGridView(Transaction trans, long gridID) throws ServerArchipelException;

	ArrayList<GridView> getAllGridViewsForGrid(Transaction trans, long gridID) throws ServerArchipelException;

	/**
	 * Both user-scoped queries take the grid ID first and the system user ID second.
	 */
	ArrayList<GridView> getGridViewsForGrid(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException;

	ArrayList<GridView> getPersonalNonSharedGridViews(Transaction trans, long gridID, long systemUserID) throws ServerArchipelException;

	GridView findGridViewByName(Transaction trans, String name, long gridID) throws ServerArchipelException;
}
