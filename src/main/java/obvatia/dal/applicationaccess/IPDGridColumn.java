/*
 * Extends the GridColumn persistence delegate with a typed load of all columns for a grid ID and a
 * lookup of one column by name within a grid.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGridColumn extends IPersistenceDelegate<GridColumn> {

	ArrayList<GridColumn> loadAll(Transaction trans, long gridID) throws ServerArchipelException;

	GridColumn getGridColumnByName(Transaction trans, String name, long gridID) throws ServerArchipelException;
}
