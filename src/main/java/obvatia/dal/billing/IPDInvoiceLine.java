/*
 * Persistence contract for invoice lines that adds three queries. One loads collections that match
 * a SelectionCriteria, with boolean flags for the related objects to load alongside each line. One
 * reads the spec charge codes of a single line, and one sums amounts or adjustments over a
 * selection.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDInvoiceLine extends IPersistenceDelegate<InvoiceLine> {

	/**
	 * Each flag stands for one related object named after it. The overload below keeps only
	 * loadDetails.
	 */
	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean loadProduct, boolean loadSizeDefinition, boolean loadFinishingMethod,
			boolean loadInvoiceLineType, boolean loadInvoiceHeader, boolean loadDetails) throws ServerArchipelException;

	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean loadDetails) throws ServerArchipelException;

	ArrayList getSpecChargeCodes(Transaction trans, long invoiceLineID) throws ServerArchipelException;

	double getSumOfAmountsOrAdjustments(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;
}
