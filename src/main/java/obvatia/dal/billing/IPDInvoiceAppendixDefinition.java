/*
 * Data access contract for InvoiceAppendixDefinition, adding one lookup that returns a single
 * definition keyed by report ID.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceAppendixDefinition extends IPersistenceDelegate<InvoiceAppendixDefinition> {

	InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(Transaction trans, long reportID) throws ServerArchipelException;
}
