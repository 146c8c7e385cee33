// Stand-in for the Indaut interface (files exchanged with an outside automation system). It only
// logs what a run would export or import.
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class InterfaceIndaut {

	private static final Logger logger = Logger.getLogger(InterfaceIndaut.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public InterfaceIndaut(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	/**
	 * Both methods only write a log line: the stored transaction is never used, and a session
	 * without a current business unit is logged as -1.
	 */
	public void exportIndaut() throws ServerArchipelException {
		logger.info("Indaut export for plant process " + plantProcess.getID() + " of business unit "
				+ (session.getCurrentBusinessUnit() == null ? -1 : session.getCurrentBusinessUnit().getID()) + ": no Indaut system connected");
	}

	public void importIndaut() throws ServerArchipelException {
		logger.info("Indaut import for plant process " + plantProcess.getID() + " of business unit "
				+ (session.getCurrentBusinessUnit() == null ? -1 : session.getCurrentBusinessUnit().getID()) + ": no Indaut system connected");
	}
}
