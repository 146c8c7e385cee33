/*
 * Data access contract for InvoiceFrequency, whose one extra query returns an InvoiceHeader for a
 * customer and statement date.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDInvoiceFrequency extends IPersistenceDelegate<InvoiceFrequency> {
	/**
	 * debtorID is a boxed Long, unlike the primitive customerID, so a caller can pass null.
	 */
	InvoiceHeader getInvoiceHeaderStatementFreq(Transaction trans, long customerID, Date statementDate, Long debtorID) throws ServerArchipelException;
}
