// Stand-in for the interface to the Oracle accounts receivable system (late charges in, customer and
// invoice data out). That system can't be reached here: each call logs the exchange it stands for and
// exchanges nothing.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class AccountReceivableOracle {
	private static final Logger logger = Logger.getLogger(AccountReceivableOracle.class);

	private final PlantProcess plantProcess;

	public AccountReceivableOracle(Session session, PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void importOracleAccountReceivableLateCharge(Transaction trans) throws ServerArchipelException {
		notConnected("late charges import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void exportOracleAccountReceivableCustomerInfo(Transaction trans) throws ServerArchipelException {
		notConnected("customer info export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void exportOracleAccountReceivableInvoiceInfo(Transaction trans) throws ServerArchipelException {
		notConnected("invoice info export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	private static void notConnected(String action, String where) {
		logger.warn("AccountReceivableOracle: " + action + " for " + where + ": no Oracle accounts receivable system is connected here, nothing exchanged");
	}
}
