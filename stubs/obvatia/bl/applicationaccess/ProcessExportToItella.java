// Stand-in for the Itella file interface (an outside system): it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessExportToItella {

	private static final Logger log = Logger.getLogger(ProcessExportToItella.class);

	private final PlantProcess plantProcess;

	public ProcessExportToItella(Session session, Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		log.info("ProcessExportToItella (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
