// Stand-in for the BOS web service interface (an outside web service and its call log). It only
// logs the clean-up run.
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class InterfaceBOSWebSrv {

	private static final Logger logger = Logger.getLogger(InterfaceBOSWebSrv.class);

	private final Session session;

	public InterfaceBOSWebSrv(Session session) {
		this.session = session;
	}

	public void removeWebSrvLog(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		logger.info("BOS web service log clean-up for plant process " + plantProcess.getID() + ": no BOS web service connected");
	}
}
