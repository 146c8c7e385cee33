// Stand-in for the export of stock transactions to the outside stock/ERP system. It only logs the
// period that a run would export.
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.apache.log4j.Logger;

public class ExportStockTransactionsInterface {

	private static final Logger logger = Logger.getLogger(ExportStockTransactionsInterface.class);

	private final Session session;

	public ExportStockTransactionsInterface(Session session) {
		this.session = session;
	}

	public void exportStockTransactions(Transaction trans, PlantProcess plantProcess, boolean manual, Date fromDate, Date toDate,
			String fileName) throws ServerArchipelException {
		logger.info("Stock transaction export for plant process " + (plantProcess == null ? -1 : plantProcess.getID())
				+ (manual ? " (manual)" : "") + " from " + fromDate + " to " + toDate
				+ (fileName == null ? "" : " into " + fileName) + ": no outside stock system connected");
	}
}
