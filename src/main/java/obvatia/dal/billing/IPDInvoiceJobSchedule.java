package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {
	void updateStatus(Transaction trans, long status, long invoiceJobScheduleID) throws ServerArchipelException;

	/**
	 * Stores the counts and totals of a run and its end time.
	 */
	void updateAfterGeneratingProcess(Transaction trans, InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException;
}
