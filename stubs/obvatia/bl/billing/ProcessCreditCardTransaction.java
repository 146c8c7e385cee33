// Stand-in for the exchange of credit card transactions with the card payment processor. No
// processor can be reached here: each call logs what it stands for and exchanges nothing.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ProcessCreditCardTransaction {
	private static final Logger logger = Logger.getLogger(ProcessCreditCardTransaction.class);

	public ProcessCreditCardTransaction(Session session) {
	}

	public void exportTransactions(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("transactions export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void importTransactions(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("transactions import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	private static void notConnected(String action, String where) {
		logger.warn("ProcessCreditCardTransaction: " + action + " for " + where + ": no card payment processor is connected here, nothing exchanged");
	}
}
