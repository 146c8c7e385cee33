// Stand-in for the export of finalized invoices to the revenue reporting system. That system can't be
// reached here: the export logs the invoices it stands for and sends nothing.
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

public class ExportRevenueInvoices {
	private static final Logger logger = Logger.getLogger(ExportRevenueInvoices.class);

	public ExportRevenueInvoices(ProxyCallbackProgressListener proxyPL, Session session, Transaction trans) {
	}

	public void exportInvoices(ArrayList invoiceHeaders, String exportFileName) throws ServerArchipelException {
		notConnected("revenue export of " + (invoiceHeaders != null ? invoiceHeaders.size() : 0) + " invoices", (exportFileName != null ? exportFileName : "the default file"));
	}

	private static void notConnected(String action, String where) {
		logger.warn("ExportRevenueInvoices: " + action + " for " + where + ": no revenue reporting system is connected here, nothing exchanged");
	}
}
