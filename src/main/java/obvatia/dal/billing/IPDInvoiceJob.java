package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDInvoiceJob extends IPersistenceDelegate<InvoiceJob> {
	/**
	 * The schedules (status 1) whose processing date is on or before the given date, highest
	 * priority first; each holds its InvoiceJob with only the ID set.
	 */
	ArrayList getInvoiceJobScheduleForProcess(Transaction trans, Date processingDate) throws ServerArchipelException;

	/**
	 * The invoice frequency of the business unit, or -999 when it has none.
	 */
	long getInvoiceFrequencyID(Transaction trans, long businessUnitID) throws ServerArchipelException;

	/**
	 * The invoice frequency of the cluster, or 0 when it has none.
	 */
	long getInvoiceFrequencyFromCluster(Transaction trans, long clusterID) throws ServerArchipelException;
}
