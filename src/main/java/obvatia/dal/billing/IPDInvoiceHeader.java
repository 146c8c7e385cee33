package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDInvoiceHeader extends IPersistenceDelegate<InvoiceHeader> {
	/**
	 * Stamps the invoice job schedule on the headers (a list of Long ids).
	 */
	void updateInvoiceJob(Transaction trans, ArrayList invoiceHeaderIDs, long invoiceJobScheduleID) throws ServerArchipelException;

	/**
	 * The draft headers of the schedule whose invoice business unit, customer business unit or
	 * debtor business unit is the given one; each holds its id, customer and invoice business unit.
	 */
	ArrayList getInvoiceHeadersForSchedule(Transaction trans, long invoiceJobScheduleID, long businessUnitID, boolean finalized) throws ServerArchipelException;

	ArrayList getExportResendPostingToAxapta(Transaction trans, long invoiceHeaderID) throws ServerArchipelException;

	void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	ArrayList getAppendixesToPrintForInvoiceWithSC(Transaction trans, long invoiceHeaderID, SelectionCriteria sc,
			boolean onlyActive, boolean onlyPrinted, boolean onlyEmailed) throws ServerArchipelException;

	Customer getCustomerInfoForPrint(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	long getCustomerWithNotSettledInvoice(Transaction trans, ArrayList customers, Date cutOffDate) throws ServerArchipelException;

	void getDiscountInfoFromIHEI(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	void updateDueDateForInvoicesAfterGenerateStatement(Transaction trans, Date cutOffDate, Customer customer, long statementID) throws ServerArchipelException;

	ArrayList getInvoiceDTOsForPDAStop(Transaction trans, Stop stop, long statusCancelledID) throws ServerArchipelException;

	ArrayList getInvoicesForPDAStop(Transaction trans, Stop stop, long statusCancelledID) throws ServerArchipelException;

	ArrayList getSpecChargeCodes(Transaction trans, long invoiceHeaderID) throws ServerArchipelException;

	void createInvoiceSignature(Transaction trans, long invoiceHeaderID, String personIdentification, InternalImage signature) throws ServerArchipelException;

	void updateInvoiceCheckNumber(Transaction trans, long invoiceHeaderID, String checkNumber) throws ServerArchipelException;

	InvoiceHeader getInvoiceHeaderInfoForStralfors(Transaction trans, long invoiceHeaderID, Language language) throws ServerArchipelException;

	/**
	 * Deletes the invoices (with their lines) of the schedule whose invoice business unit is the
	 * business unit of the job business unit.
	 */
	void removeInvoicesForInvoiceJobSchedule(Transaction trans, long invoiceJobScheduleID, long invoiceJobBusinessUnitID) throws ServerArchipelException;

	/**
	 * Gives a draft invoice the next invoice number and marks it final; the number is set on the
	 * object and returned.
	 */
	long finalizeInvoiceHeader(Transaction trans, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	void updateParentInvoiceHeader(Transaction trans, long invoiceHeaderID, long parentInvoiceHeaderID) throws ServerArchipelException;
}
