package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns draft invoices into final ones: each gets the next invoice number and its debit in accounts
 * receivable. Keeps the first and last number given and how many invoices were finalized.
 */
public class InvoiceFinalization extends MethodObject {
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomer pdCustomer;
	private IPDARTransaction pdARTransaction;
	private IPDARTransactionType pdARTransactionType;

	private long firstInvNo;
	private long lastInvNo;
	private int numberOfFinalizedInvoices;

	public InvoiceFinalization(Session session) {
	}

	/**
	 * invoices holds InvoiceHeaders or their ids (Long). A draft can be finalized when it has a
	 * debtor and an invoice date; invoices already final are skipped. With finalize false, or for a
	 * simulation, the drafts are only checked and counted. Returns the finalized headers, loaded
	 * with their customer.
	 */
	public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL, Transaction trans, ArrayList invoices,
			long clusterID, long invoiceFrequencyID, long minCustomerNumber, long maxCustomerNumber, Date fromDate,
			boolean finalize, boolean printInvoices, boolean emailInvoices, boolean fromInvoiceJob, Date toDate,
			boolean exportInvoices, boolean manualRun, long minInvoiceNumber, long maxInvoiceNumber,
			boolean consolidated, boolean correctionInvoices, boolean simulationJob, boolean checkAmounts,
			long absLogProcessJobID, ArrayList selectedCustomers, boolean revenueInvoices, boolean exportRevenue,
			boolean weekStatistics) throws ServerArchipelException {
		ArrayList finalized = new ArrayList();
		numberOfFinalizedInvoices = 0;
		if (invoices == null) {
			return finalized;
		}
		try {
			for (Iterator it = invoices.iterator(); it.hasNext();) {
				Object o = it.next();
				long id = o instanceof InvoiceHeader ? ((InvoiceHeader) o).getID() : ((Long) o).longValue();
				if (id <= 0) {
					continue;
				}
				InvoiceHeader ih = new InvoiceHeader(id);
				pdInvoiceHeader.load(trans, ih);
				if (ih.isFinalInvoice() || ih.getDebtor() == null || ih.getInvoiceDate() == null) {
					continue;
				}
				if (finalize && !simulationJob) {
					long invoiceNumber = pdInvoiceHeader.finalizeInvoiceHeader(trans, ih);
					if (firstInvNo == 0) {
						firstInvNo = invoiceNumber;
					}
					lastInvNo = invoiceNumber;
					bookDebit(trans, ih, null);
					if (proxyPL != null) {
						proxyPL.setMessage("Invoice " + invoiceNumber);
					}
				}
				if (ih.getCustomer() != null) {
					pdCustomer.loadInfo(trans, ih.getCustomer());
					pdCustomer.loadCustomerInfoForInvoice(trans, ih.getCustomer());
				}
				numberOfFinalizedInvoices++;
				finalized.add(ih);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return finalized;
	}

	/**
	 * Books the debit of a finalized invoice in accounts receivable: type D/1 for its pay-this amount,
	 * export status 1, open. parentARTransaction is the debit of the consolidated parent invoice, null
	 * for any other invoice. Returns the booked debit.
	 */
	ARTransaction bookDebit(Transaction trans, InvoiceHeader ih, ARTransaction parentARTransaction)
			throws ServerArchipelException {
		ARTransaction ar = new ARTransaction();
		ar.setBusinessUnit(ih.getInvoiceBusinessUnit());
		ar.setBillToCustomerLinK(new CustomerLink(ih.getDebtor().getID()));
		ar.setDelToCustomerLink(ih.getCustomer() != null ? new CustomerLink(ih.getCustomer().getID()) : null);
		ar.setArtransactionDate(ih.getInvoiceDate());
		ar.setDebitCredit("D");
		ar.setARTransactionType(pdARTransactionType.getARTransactionType(trans, "D", 1));
		ar.setCurrency(ih.getCurrency());
		ar.setAmount(ih.getPayThisAmount());
		ar.setInvoiceNumber(ih.getInvoiceNumber());
		ar.setInvoiceHeader(ih);
		ar.setExportStatus(1);
		ar.setIsOpen_YN(true);
		ar.setParentARTransaction(parentARTransaction);
		pdARTransaction.create(trans, ar);
		return ar;
	}

	public int getNumberOfFinalizedInvoices() {
		return numberOfFinalizedInvoices;
	}

	public long getFirstInvNo() {
		return firstInvNo;
	}

	public void setFirstInvNo(long firstInvNo) {
		this.firstInvNo = firstInvNo;
	}

	public long getLastInvNo() {
		return lastInvNo;
	}

	public void setLastInvNo(long lastInvNo) {
		this.lastInvNo = lastInvNo;
	}
}
