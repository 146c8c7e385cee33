// Stand-in for the clean-up of historical invoice data (own code whose tables and rules no caller shows): it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessCleanUpHistInvData {

	private static final Logger log = Logger.getLogger(ProcessCleanUpHistInvData.class);

	private final PlantProcess plantProcess;

	public ProcessCleanUpHistInvData(Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		log.info("ProcessCleanUpHistInvData (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
