// Stand-in for the Saperion PDF archiving interface (an outside archive system): it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessSaperionPDFArchiving {

	private static final Logger log = Logger.getLogger(ProcessSaperionPDFArchiving.class);

	private final PlantProcess plantProcess;

	public ProcessSaperionPDFArchiving(Transaction trans, Session session, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void doExport() throws ServerArchipelException {
		log.info("ProcessSaperionPDFArchiving (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
