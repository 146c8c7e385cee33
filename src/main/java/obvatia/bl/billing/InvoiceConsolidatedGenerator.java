/*
 * Builds the parent from the first child and the totals of all children, stores it, then walks the
 * children a second time to link them. Order matters: the parent is created to get its id, pointed
 * at itself, finalized and given its debit through a new InvoiceFinalization before any child,
 * because each child's debit is booked with the parent's debit as its parent. Errors go to
 * ExceptionHandlerServer, and committing or rolling back trans is left to the caller.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Consolidates a debtor's draft invoices under one parent invoice: the parent carries the sums and
 * the whole period of its children, is its own parent, and is finalized together with them. Each
 * finalized invoice gets its debit as InvoiceFinalization books it, the children's under the parent's.
 */
public class InvoiceConsolidatedGenerator extends MethodObject {
	private IPDInvoiceHeader pdInvoiceHeader;

	public InvoiceConsolidatedGenerator(Session session) {
	}

	/**
	 * Returns the finalized parent followed by its finalized children; empty when there are no
	 * children.
	 */
	public ArrayList processCustomer(ProxyCallbackProgressListener proxyPL, Transaction trans, Customer debtor,
			Date invoiceDate, Cluster cluster, InvoiceFrequency invoiceFrequency, boolean manualRun,
			ArrayList childInvoices, boolean revenueInvoices, boolean exportRevenue, long invoiceJobScheduleID,
			boolean weekStatistics) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if (childInvoices == null || childInvoices.isEmpty()) {
			return result;
		}
		try {
			// The first child alone sets the business unit, currency, document and invoice types;
			// other children's values for these are not compared.
			InvoiceHeader first = (InvoiceHeader) childInvoices.get(0);
			InvoiceHeader parent = new InvoiceHeader();
			parent.setCustomer(debtor);
			parent.setDebtor(debtor);
			parent.setPayByCustomer(debtor);
			parent.setInvoiceBusinessUnit(first.getInvoiceBusinessUnit());
			parent.setCurrency(first.getCurrency());
			parent.setInvoiceFrequency(invoiceFrequency);
			parent.setDocumentType(first.getDocumentType());
			parent.setInvoiceType(first.getInvoiceType());
			// A null invoiceDate falls back to the first child's invoice date.
			parent.setInvoiceDate(invoiceDate != null ? invoiceDate : first.getInvoiceDate());
			parent.setInvoiceJobScheduleID(invoiceJobScheduleID);
			for (Iterator it = childInvoices.iterator(); it.hasNext();) {
				InvoiceHeader child = (InvoiceHeader) it.next();
				// Example: children of 100 and 50 excluding VAT give the parent 150; periods from
				// day 1 to 10 and day 5 to 20 widen it to day 1 to 20, and null start or end dates
				// are skipped.
				parent.setTotalAmountExclVAT(parent.getTotalAmountExclVAT() + child.getTotalAmountExclVAT());
				parent.setPayThisAmount(parent.getPayThisAmount() + child.getPayThisAmount());
				parent.setPreBilledAmount(parent.getPreBilledAmount() + child.getPreBilledAmount());
				if (child.getStartDate() != null && (parent.getStartDate() == null || child.getStartDate().before(parent.getStartDate()))) {
					parent.setStartDate(child.getStartDate());
				}
				if (child.getEndDate() != null && (parent.getEndDate() == null || child.getEndDate().after(parent.getEndDate()))) {
					parent.setEndDate(child.getEndDate());
				}
			}
			pdInvoiceHeader.create(trans, parent);
			parent.setParentInvoiceHeaderID(parent.getID());
			pdInvoiceHeader.updateParentInvoiceHeader(trans, parent.getID(), parent.getID());
			pdInvoiceHeader.finalizeInvoiceHeader(trans, parent);
			InvoiceFinalization booking = new InvoiceFinalization(getSession());
			ARTransaction parentDebit = booking.bookDebit(trans, parent, null);
			result.add(parent);
			for (Iterator it = childInvoices.iterator(); it.hasNext();) {
				InvoiceHeader child = (InvoiceHeader) it.next();
				child.setParentInvoiceHeaderID(parent.getID());
				pdInvoiceHeader.updateParentInvoiceHeader(trans, child.getID(), parent.getID());
				// Children already final keep their number and debit and only get the new parent
				// id; every child, final or not, is added to the result.
				if (!child.isFinalInvoice()) {
					pdInvoiceHeader.finalizeInvoiceHeader(trans, child);
					booking.bookDebit(trans, child, parentDebit);
				}
				result.add(child);
			}
			if (proxyPL != null) {
				proxyPL.setMessage("Consolidated invoice " + parent.getInvoiceNumber() + " for " + debtor.getNumber());
			}
		}
		catch (Exception e) {
			// If the handler returns, the caller gets whatever was added so far, possibly just the
			// parent.
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}
}
