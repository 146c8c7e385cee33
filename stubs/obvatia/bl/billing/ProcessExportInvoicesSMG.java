// Stand-in for the invoice export to the SMG financial system. That system can't be reached here:
// the export logs what it stands for and sends nothing.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessExportInvoicesSMG {
	private static final Logger logger = Logger.getLogger(ProcessExportInvoicesSMG.class);

	private final PlantProcess plantProcess;

	public ProcessExportInvoicesSMG(Session session, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void exportInvoices(Transaction trans) throws ServerArchipelException {
		notConnected("invoices export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	private static void notConnected(String action, String where) {
		logger.warn("ProcessExportInvoicesSMG: " + action + " for " + where + ": no SMG system is connected here, nothing exchanged");
	}
}
