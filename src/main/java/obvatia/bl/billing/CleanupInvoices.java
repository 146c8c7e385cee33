package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Removes the invoices an invoice job schedule made for one job business unit (revenue runs keep
 * only their exports and statistics).
 */
public class CleanupInvoices extends MethodObject {
	private IPDInvoiceHeader pdInvoiceHeader;

	public CleanupInvoices(Session session) {
	}

	public void cleanupInvoicesForInvoiceJobSchedule(Transaction trans, long invoiceJobScheduleID, long invoiceJobBusinessUnitID)
			throws ServerArchipelException {
		try {
			pdInvoiceHeader.removeInvoicesForInvoiceJobSchedule(trans, invoiceJobScheduleID, invoiceJobBusinessUnitID);
			trans.commit();
		}
		catch (Exception e) {
			trans.rollback();
			ExceptionHandlerServer.handle(e);
		}
	}
}
