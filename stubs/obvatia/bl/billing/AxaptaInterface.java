// Stand-in for the link to the Axapta ERP system (payment conditions, work orders and products in,
// invoices out). No Axapta system can be reached here: the imports and the posting resend log the
// exchange they stand for and exchange nothing. The invoice export is the CSV file that Axapta reads
// from the plant's FINEXPORTDIRECTORY, written by the AR transactions' own export.
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;

import org.apache.log4j.Logger;

public class AxaptaInterface {
	private static final Logger logger = Logger.getLogger(AxaptaInterface.class);

	private IPDARTransaction pdARTransaction;

	public AxaptaInterface(Session session) {
		DependencyInjector.injectDependencies(this);
	}

	public void importPaymentConditionsFromFromAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("payment conditions import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void importWorkOrdersFromAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		notConnected("work orders import", "plant " + plantProcess.getPlant().getCode() + ", process " + plantProcess.getID());
	}

	public void exportInvoicesToAxapta(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		pdARTransaction.exportInvoicesToAxapta(trans, plantProcess);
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
