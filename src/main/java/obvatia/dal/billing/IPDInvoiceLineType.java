/*
 * Persistence contract for invoice line types that adds a lookup of the turnover group tied to a
 * line type.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

	/**
	 * The line type is picked by its int number, not by its long ID.
	 */
	TurnoverGroup getTurnoverGroupOfInvoiceLineType(Transaction trans, int invoiceLineTypeNumber) throws ServerArchipelException;
}
