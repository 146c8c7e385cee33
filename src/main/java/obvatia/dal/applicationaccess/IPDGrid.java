/*
 * Extends the Grid persistence delegate with a lookup by grid name and an update that sets a
 * grid's default view ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGrid extends IPersistenceDelegate<Grid> {

	Grid findGridByName(Transaction trans, String gridName) throws ServerArchipelException;

	void updateDefaultGridView(Transaction trans, long gridID, long gridViewID) throws ServerArchipelException;
}
