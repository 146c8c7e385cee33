// Stand-in for the EDIFACT/OIO electronic invoice exchange. No EDI network can be reached here: the
// export logs the selection it stands for and sends nothing.
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

/**
 * Sends nothing: the export only logs its plant process or manual selection, the invoice type and
 * how many invoice header IDs were given.
 */
public class EDIFaktSystem {
	private static final Logger logger = Logger.getLogger(EDIFaktSystem.class);

	public EDIFaktSystem(Session session) {
	}

	public void exportInvoicesToEDIFaktOIO(Transaction trans, ProxyCallbackProgressListener proxyPL, PlantProcess plantProcess, int invoiceType, Date fromDate, Date toDate, long fromCustomerNumber, long toCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, long clusterID, long invoiceFrequencyID, ArrayList invoiceHeaderIDs, ArrayList customerIDs, long businessUnitID) throws ServerArchipelException {
		notConnected("OIO invoice export", (plantProcess != null ? "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID() : "a manual selection") + ", invoice type " + invoiceType + ", invoices " + (invoiceHeaderIDs != null ? invoiceHeaderIDs.size() : 0));
	}

	private static void notConnected(String action, String where) {
		logger.warn("EDIFaktSystem: " + action + " for " + where + ": no EDI network is connected here, nothing exchanged");
	}
}
