// Stand-in for the import of LCT transactions (files from an outside system). It only logs the run.
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessImportLctTransactions {

	private static final Logger logger = Logger.getLogger(ProcessImportLctTransactions.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public ProcessImportLctTransactions(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		logger.info("LCT transaction import for plant process " + plantProcess.getID() + ": no LCT files connected");
	}
}
