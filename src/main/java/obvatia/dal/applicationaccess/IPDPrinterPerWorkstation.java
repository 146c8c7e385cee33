/*
 * Declares a load and store pair for the printers of one workstation. Both are keyed by
 * workstationID and both exchange a raw ArrayList.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPrinterPerWorkstation extends IPersistenceDelegate<PrinterPerWorkstation> {

	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	/**
	 * Takes the whole list for the workstation in one call, matching what loadAll returns.
	 */
	void storeAll(Transaction trans, long workstationID, ArrayList printersPerWorkstation) throws ServerArchipelException;

}
