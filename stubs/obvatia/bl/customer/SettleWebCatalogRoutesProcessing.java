// Stand-in for the settlement of web catalog orders per route: the tables and rules it works on
// have no other user in the code, so it only records the request in the log.
package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class SettleWebCatalogRoutesProcessing {

	private static final Logger logger = Logger.getLogger(SettleWebCatalogRoutesProcessing.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public SettleWebCatalogRoutesProcessing(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void runProcess() throws ServerArchipelException {
		logger.info("Settlement of web catalog routes requested by plant process "
				+ (plantProcess == null ? "-" : String.valueOf(plantProcess.getID())));
	}
}
