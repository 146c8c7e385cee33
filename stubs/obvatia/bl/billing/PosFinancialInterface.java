// Stand-in for the financial export to the point-of-sale (POS) bookkeeping system, export types 1 to 5.
// That system can't be reached here: each export logs what it stands for and sends nothing.
package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class PosFinancialInterface {
	private static final Logger logger = Logger.getLogger(PosFinancialInterface.class);

	private final Plant plant;

	public PosFinancialInterface(Session session, Transaction trans, Plant plant) {
		this.plant = plant;
	}

	public void export(int exportType) throws ServerArchipelException {
		notConnected("export type " + exportType, "plant " + plant.getCode());
	}

	private static void notConnected(String action, String where) {
		logger.warn("PosFinancialInterface: " + action + " for " + where + ": no POS bookkeeping system is connected here, nothing exchanged");
	}
}
