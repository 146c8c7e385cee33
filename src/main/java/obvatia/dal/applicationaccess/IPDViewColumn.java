/*
 * Declares the view column operations for one grid view: two ways to delete its columns and a
 * typed load of them.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDViewColumn extends IPersistenceDelegate<ViewColumn> {

	/**
	 * logNoDataFoundException controls logging when nothing is found; deleteViewColumnsForGridView
	 * has no such flag.
	 */
	void removeAll(Transaction trans, long gridViewID, boolean logNoDataFoundException) throws ServerArchipelException;

	void deleteViewColumnsForGridView(Transaction trans, long gridViewID) throws ServerArchipelException;

	ArrayList<ViewColumn> loadAll(Transaction trans, long gridViewID) throws ServerArchipelException;
}
