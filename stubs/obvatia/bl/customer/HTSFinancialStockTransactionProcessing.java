// Stand-in for the collection and export of financial stock transactions to the outside
// financial (ERP) system, which is not available here. Both runs only record the request in the log.
package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class HTSFinancialStockTransactionProcessing {

	private static final Logger logger = Logger.getLogger(HTSFinancialStockTransactionProcessing.class);

	private final Session session;
	private final Transaction trans;
	private final PlantProcess plantProcess;

	public HTSFinancialStockTransactionProcessing(Session session, Transaction trans, PlantProcess plantProcess) {
		this.session = session;
		this.trans = trans;
		this.plantProcess = plantProcess;
	}

	public void runCollectProcess() throws ServerArchipelException {
		logger.info("Financial stock transaction collection requested by plant process "
				+ (plantProcess == null ? "-" : String.valueOf(plantProcess.getID())) + ": the ERP interface is not available");
	}

	public void runExportProcess() throws ServerArchipelException {
		logger.info("Financial stock transaction export requested by plant process "
				+ (plantProcess == null ? "-" : String.valueOf(plantProcess.getID())) + ": the ERP interface is not available");
	}
}
