/*
 * Declares the workstation printer operations: a load and store pair for one workstation, and a
 * remove for a single workstation and label printer pair.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkstationPrinter extends IPersistenceDelegate<WorkstationPrinter> {

	ArrayList loadAll(Transaction trans, long workstationID) throws ServerArchipelException;

	void storeAll(Transaction trans, long workstationID, ArrayList workstationPrinters) throws ServerArchipelException;

	/**
	 * Unlike loadAll and storeAll, this takes no Transaction.
	 */
	void remove(long workstationID, long labelPrinterID) throws ServerArchipelException;

}
