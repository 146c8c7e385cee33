package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDGenericInvoiceHeaderForExport extends IPersistenceDelegate<InvoiceHeader> {
	/**
	 * Marks the invoices (a list of Long ids) as sent by e-mail (email true) or by fax.
	 */
	void updateInvoiceHeaderEmailFaxStatus(Transaction trans, ArrayList invoiceHeaderIDs, boolean email) throws ServerArchipelException;
}
