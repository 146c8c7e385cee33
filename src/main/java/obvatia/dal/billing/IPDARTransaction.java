/*
 * Declares the data-access contract for AR transactions on top of the generic ARTransaction
 * delegate. It covers filtered collections, per-customer-link lists of open or from-date debits
 * and credits, credit/debit matching, write-off and applied-debit lookups, payment reversal and
 * unapplying, consolidated-invoice child lookups, existence checks, bill-to transfer, driver
 * lookups and an invoice export. All but three methods take the caller's Transaction first; the
 * exceptions are setLockAndGetUpdateInfo, reversePayment and unapplyPayment. List results are raw
 * ArrayList, so callers cast the elements themselves.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ReversePaymentException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

public interface IPDARTransaction extends IPersistenceDelegate<ARTransaction> {

	/**
	 * Two overloads; the second adds an ITableRowHelper and an allBu flag.
	 */
	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication) throws ServerArchipelException;

	ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException;

	/**
	 * The only method here that declares no ServerArchipelException; it takes a flag and returns
	 * nothing.
	 */
	void setLockAndGetUpdateInfo(boolean notNull);

	/**
	 * There are two forms: one takes an allBu flag, the other an explicit businessUnitID plus the
	 * flags selectOnlyInvoiceTransactions and includePwbTransactions. The same split by allBu or
	 * businessUnitID recurs for credits and open debits.
	 */
	ArrayList getFromDateDebitARTransactions(Transaction trans, long customerLinkID, java.sql.Date date, boolean allBu, boolean memoryImprove) throws ServerArchipelException;

	ArrayList getFromDateDebitARTransactions(Transaction trans, long customerLinkID, java.sql.Date date, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions) throws ServerArchipelException;

	ArrayList getFromDateCreditARTransactions(Transaction trans, long customerLinkID, java.sql.Date date, boolean allBu, boolean memoryImpr) throws ServerArchipelException;

	ArrayList getFromDateCreditARTransactions(Transaction trans, long customerLinkID, java.sql.Date date, long businessUnitID) throws ServerArchipelException;

	ArrayList getOpenDebitARTransactions(Transaction trans, long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException;

	ArrayList getOpenDebitARTransactions(Transaction trans, long customerLinkID, long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions) throws ServerArchipelException;

	/**
	 * Open credits have only the allBu form here, with no businessUnitID overload.
	 */
	ArrayList getOpenCreditARTransactions(Transaction trans, long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException;

	/**
	 * The second form adds a languageID, the only language parameter in this interface.
	 */
	ArrayList getCreditsForDebit(Transaction trans, long arTransactionID) throws ServerArchipelException;

	ArrayList getCreditsForDebit(Transaction trans, long arTransactionID, long languageID) throws ServerArchipelException;

	/**
	 * Credits are identified by paymentID, customer, remit ID string and date; the second form
	 * adds a businessUnitID.
	 */
	ArrayList getDebitsForCredit(Transaction trans, long paymentID, long custID, String remitID, Date date) throws ServerArchipelException;

	ArrayList getDebitsForCredit(Transaction trans, long paymentID, long custID, String remitID, Date date, long businessUnitID) throws ServerArchipelException;

	ArrayList getWriteOffTransaction(Transaction trans, long artransactionID, boolean findDebitTrans) throws ServerArchipelException;

	ArrayList getAppliedDebits(Transaction trans, long artransactionID, long remitbatchID) throws ServerArchipelException;

	/**
	 * Both forms take billToCustomerLinkID, delTocustomerLinkID and a cutoff date; the second adds
	 * hasPeriodStatment.
	 */
	ArrayList getAllOpenTransactions(Transaction trans, long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm) throws ServerArchipelException;

	ArrayList getAllOpenTransactions(Transaction trans, long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm, boolean hasPeriodStatment) throws ServerArchipelException;

	ArrayList getOutstandCashDelayTransactions(Transaction trans, long billToCustomerLinkID, long dellToCustomerLinkID) throws ServerArchipelException;

	boolean isPaymentReversed(Transaction trans, long arTransactionID) throws ServerArchipelException;

	/**
	 * Declares ReversePaymentException besides ServerArchipelException, so callers can catch a
	 * failed reversal separately; no Transaction is passed in.
	 */
	void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark) throws ReversePaymentException, ServerArchipelException;

	/**
	 * Takes no Transaction, unlike unapplySelectedPayment below, which also names the payment and
	 * the cash application. The HashMap is raw, so its key and value types are not fixed by this
	 * contract.
	 */
	void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs) throws ServerArchipelException;

	void unapplySelectedPayment(Transaction trans, long artransactionID, long paymentID, HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID) throws ServerArchipelException;

	boolean canCloseCashDelaysTransactions(Transaction trans, long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays) throws ServerArchipelException;

	boolean isVATLineFIBU(Transaction trans, long atLedgerAccID) throws ServerArchipelException;

	ArrayList getTaxInfo(Transaction trans, long arTransactionId, long ledgerAccountId, boolean isConsolidated) throws ServerArchipelException;

	double getNotInBalanceAmount(Transaction trans, long arTransactionID) throws ServerArchipelException;

	ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(Transaction trans, long parentARTransactionID) throws ServerArchipelException;

	ArrayList getAllChildTransactions(Transaction trans, long parentID, int status) throws ServerArchipelException;

	/**
	 * Returns a Customer rather than a list, and takes the AR transaction IDs and the invoice
	 * header IDs as two separate raw lists.
	 */
	Customer updateForTransferBillTo(Transaction trans, ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException;

	ArrayList getARTransactionViaReferenceNumber(Transaction trans, long referenceNumber) throws ServerArchipelException;

	boolean existsARTransactionsForCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * documentType and forCurrentUser are plain ints and loadArtrans is a flag; the result is one
	 * ARTransaction, not a list.
	 */
	ARTransaction getInvoiceHeaderFromARTransactionForRemittance(Transaction trans, long invoiceNr, int documentType, long buID, boolean loadArtrans, int forCurrentUser) throws ServerArchipelException;

	void checkStatementForApply(Transaction trans, InvoiceHeader ih) throws ServerArchipelException;

	ArrayList findPaymentsForStatement(Transaction trans, long invoiceNr) throws ServerArchipelException;

	ArrayList getPaymentForUnapply(Transaction trans, long arTransactionID) throws ServerArchipelException;

	long verifyIfAnyOtherTransactionExist(Transaction trans, long buID, long transTypeID, String debCred, long originalTrans_ID) throws ServerArchipelException;

	ArrayList getARTransSimpleCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Two overloads: one takes only the criteria, the other also an ARTransaction.
	 */
	boolean existsARTransactions(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getARTransactionsForCustomerFinancialDetails(Transaction trans, SelectionCriteria sc, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException;

	boolean existsARTransactions(Transaction trans, SelectionCriteria sc, ARTransaction ar) throws ServerArchipelException;

	ARTransaction getMinInfo(Transaction trans, long artransactionID) throws ServerArchipelException;

	ArrayList getARTransactionsForOpenChargesInApplyCash(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	void updateARTransWithClosingInfo(Transaction trans, long arTrans_ID, String remark) throws ServerArchipelException;

	ArrayList getARTransactionForComboBox(Transaction trans, long cct_artransID) throws ServerArchipelException;

	long getDriverForInvoiceHeaderRoute(Transaction trans, long routeID) throws ServerArchipelException;

	long getDriverForRoute(Transaction trans, long delToCustomerID, Date arTransactionDate) throws ServerArchipelException;

	/**
	 * Returns nothing; checked failures are declared only as ServerArchipelException.
	 */
	void exportInvoicesToAxapta(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException;
}
