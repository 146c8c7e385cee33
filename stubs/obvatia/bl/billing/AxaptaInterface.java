// Stand-in for the link to the Axapta ERP system (payment conditions, work orders and products in,
// invoices out). No Axapta system can be reached here: each call logs the exchange it stands for and
// exchanges nothing.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class AxaptaInterface {
	private static final Logger logger = Logger.getLogger(AxaptaInterface.class);

	public AxaptaInterface(Session session) {
	}

	public void importPaymentConditionsFromFromAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("payment conditions import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void importWorkOrdersFromAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("work orders import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void exportInvoicesToAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("invoices export", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void importProductsFromAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("products import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public static void resendPosting(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		notConnected("posting resend of invoice " + invoiceHeader.getInvoiceNumber(), "invoice header " + invoiceHeader.getID());
	}

	private static void notConnected(String action, String where) {
		logger.warn("AxaptaInterface: " + action + " for " + where + ": no Axapta system is connected here, nothing exchanged");
	}
}
