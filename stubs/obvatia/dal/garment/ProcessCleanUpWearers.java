// Stand-in for the wearer clean-up process: which wearers it removes is given by no part of this
// server, so a run logs the process it stands for and removes nothing.
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessCleanUpWearers {

	private static final Logger logger = Logger.getLogger(ProcessCleanUpWearers.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public ProcessCleanUpWearers(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		logger.info("Wearer clean-up for plant process " + plantProcess.getID() + " of plant "
				+ (plantProcess.getPlant() == null ? -1 : plantProcess.getPlant().getID()) + ": nothing removed");
	}
}
