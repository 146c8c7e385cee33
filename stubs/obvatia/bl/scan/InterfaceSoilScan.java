// Stand-in for the soil scan import (scan files from outside soil scanners). It only logs the run.
package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class InterfaceSoilScan {

	private static final Logger logger = Logger.getLogger(InterfaceSoilScan.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public InterfaceSoilScan(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void importSoilScan() throws ServerArchipelException {
		logger.info("Soil scan import for plant process " + plantProcess.getID() + ": no soil scanner connected");
	}
}
