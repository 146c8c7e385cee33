// Stand-in for the interface to the Great Plains (GP) ERP system: invoices and dispatched sales items
// out, customers on hold, sales item costs and direct sales items in. No GP system can be reached
// here: each call logs the exchange it stands for and exchanges nothing.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class CIWInterface {
	private static final Logger logger = Logger.getLogger(CIWInterface.class);

	private final PlantProcess plantProcess;

	public CIWInterface(Session session, Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void processExportInvoicesToGP() throws ServerArchipelException {
		notConnected("invoices export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void processImportCustomersOnHoldFromGP() throws ServerArchipelException {
		notConnected("customers on hold import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void processImportSalesItemCostFromGP() throws ServerArchipelException {
		notConnected("sales item cost import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void processImportDirectSalesItemFromGP() throws ServerArchipelException {
		notConnected("direct sales item import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void processExportDispatchedSalesItemToGP() throws ServerArchipelException {
		notConnected("dispatched sales item export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	private static void notConnected(String action, String where) {
		logger.warn("CIWInterface: " + action + " for " + where + ": no GP system is connected here, nothing exchanged");
	}
}
