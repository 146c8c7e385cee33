// Stand-in for the invoice file exchange with the Stralfors print and distribution service. That
// service can't be reached here: the export logs what it stands for and delivers nothing.
package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class ExportInvoicesToStralfors {
	private static final Logger logger = Logger.getLogger(ExportInvoicesToStralfors.class);

	public ExportInvoicesToStralfors(Session session, Transaction trans) {
	}

	public void exportInvoices(Plant plant) throws ServerArchipelException {
		notConnected("invoices export", "plant " + plant.getCode());
	}

	private static void notConnected(String action, String where) {
		logger.warn("ExportInvoicesToStralfors: " + action + " for " + where + ": no print and distribution service is connected here, nothing exchanged");
	}
}
