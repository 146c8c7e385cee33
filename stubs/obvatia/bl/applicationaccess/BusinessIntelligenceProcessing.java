// Stand-in for the business-intelligence (data warehouse) revenue growth run, an outside system here: it only logs the run it was asked for.
package obvatia.bl.applicationaccess;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class BusinessIntelligenceProcessing {

	private static final Logger log = Logger.getLogger(BusinessIntelligenceProcessing.class);

	private final PlantProcess plantProcess;

	public BusinessIntelligenceProcessing(Transaction trans, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void runRevenueGrowthProcess() throws ServerArchipelException {
		log.info("BusinessIntelligenceProcessing (stand-in): plant " + (plantProcess.getPlant() == null ? "" : plantProcess.getPlant().getID())
				+ ", plant process " + plantProcess.getID() + ", last run " + plantProcess.getLastRun() + ": no outside system, nothing sent");
	}
}
