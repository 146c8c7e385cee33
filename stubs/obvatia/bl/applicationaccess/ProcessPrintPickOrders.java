// Stand-in for printing the pick orders on the report server and printers (outside systems): it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessPrintPickOrders {

	private static final Logger log = Logger.getLogger(ProcessPrintPickOrders.class);

	private final PlantProcess plantProcess;

	public ProcessPrintPickOrders(Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		log.info("ProcessPrintPickOrders (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
