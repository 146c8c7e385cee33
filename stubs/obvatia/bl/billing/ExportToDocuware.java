// Stand-in for the export of invoice index and PDF files to the Docuware archive. No archive can be
// reached here: the export logs what it stands for and archives nothing.
package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ExportToDocuware {
	private static final Logger logger = Logger.getLogger(ExportToDocuware.class);

	private final Plant plant;

	public ExportToDocuware(Session session, Plant plant, boolean scheduled) {
		this.plant = plant;
	}

	public void createIndexAndPDFFilesForProcess(Transaction trans) throws ServerArchipelException {
		notConnected("index and PDF files export", "plant " + plant.getCode());
	}

	private static void notConnected(String action, String where) {
		logger.warn("ExportToDocuware: " + action + " for " + where + ": no Docuware archive is connected here, nothing exchanged");
	}
}
