// Stand-in for the export of the plant's invoices to PDF through the report server (an outside system here): it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessExportInvoicesToPDF {

	private static final Logger log = Logger.getLogger(ProcessExportInvoicesToPDF.class);

	private final PlantProcess plantProcess;

	public ProcessExportInvoicesToPDF(Session session, Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		log.info("ProcessExportInvoicesToPDF (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
