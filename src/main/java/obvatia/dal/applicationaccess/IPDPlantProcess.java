/*
 * Declares the plant process operations beyond IPersistenceDelegate. They cover storing process
 * info for a system user, checks against an InvoiceJob and a plant, counts for a user group,
 * status reads and a bulk status update. Every method takes the caller's Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	void storeInfo(Transaction trans, PlantProcess plantProcess, long sysUserID) throws ServerArchipelException;

	/**
	 * useOldSQ is passed through unchanged; this interface alone does not show what it picks.
	 */
	boolean checkExistSQProcessForInvoiceJob(Transaction trans, InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException;

	/**
	 * Returns a long ID keyed by the plant process, not a loaded object.
	 */
	long getAbsProcessLogForPlantProcess(Transaction trans, long plantProcessID) throws ServerArchipelException;

	int getCountFailedProcesses(Transaction trans, long userGroupID) throws ServerArchipelException;

	int getCountScheduledInThePastProcesses(Transaction trans, long userGroupID) throws ServerArchipelException;

	int getPlantProcessStatus(Transaction trans, long plantProcessID) throws ServerArchipelException;

	boolean isAnyProcessInProgress(Transaction trans) throws ServerArchipelException;

	/**
	 * Takes no keys, so whatever rows it touches are not narrowed by plant or process through its
	 * parameters.
	 */
	void setToFailedProcessesInProgress(Transaction trans) throws ServerArchipelException;

	boolean isProcessDefinedPerPlant(Transaction trans, long processID, long plantID) throws ServerArchipelException;

	/**
	 * Keyed by plant, not by plant process. The status codes are plain ints, with the old value
	 * given before the new one.
	 */
	void updateStatusForPlantProcess(Transaction trans, long plantID, int oldStatus, int newStatus) throws ServerArchipelException;

}
