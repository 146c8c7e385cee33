/*
 * Persistence contract for CustomerActivities. Beyond the generic delegate operations, it answers
 * which business unit processes or invoices a customer's work, and each call runs inside the
 * caller's Transaction. Lookups come in pairs: some return a loaded BusinessUnit, others return
 * only a long id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerActivities extends IPersistenceDelegate<CustomerActivities> {

	BusinessUnit getInternalProcessBUForPWBProduct(Transaction trans, long customerID) throws ServerArchipelException;

	long getProcessBUForPWBProduct(Transaction trans, long customerID) throws ServerArchipelException;

	BusinessUnit getInternalBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException;

	long getProcessBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException;

	/**
	 * The unfiltered form; the overload below narrows the result by an invoiced-till date, an
	 * activity type and an invoice frequency id.
	 */
	ArrayList getAllActivitiesInvoicedByBU(Transaction trans, long customerID, long businessUnitID) throws ServerArchipelException;

	ArrayList getAllActivitiesInvoicedByBU(Transaction trans, long customerID, long businessUnitID, java.sql.Date invoicedTill, int activityType, long invoiceFrequencyID) throws ServerArchipelException;

	long getInvoiceBUForCustProduct(Transaction trans, long customerID, long productID, long processBusinessUnitID) throws ServerArchipelException;

	long getInvoiceBUForProduct(Transaction trans, long customerID, long productID) throws ServerArchipelException;

	long getInvoicedBUForPrintQueueResidentialLabels(Transaction trans, long customerID, long currentBusinessUnitID) throws ServerArchipelException;

	/**
	 * Same lookup as the three-argument overload, further keyed by a process business unit id.
	 */
	BusinessUnit getInternalBUForProduct(Transaction trans, long customerID, long productID, long processBusinessUnitID) throws ServerArchipelException;
}
