/*
 * Declares the persistence contract for PrintQueue objects. It extends the generic
 * IPersistenceDelegate with list queries, updates keyed by id, a boolean existence check and a DTO
 * query driven by SelectionCriteria. Every method here takes the caller's Transaction first and
 * declares ServerArchipelException as its only checked exception, so the caller chooses which
 * Transaction a series of calls shares.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {
    /**
     * Returns a raw ArrayList, as getLinesToInvoice also does, so the compiler does not fix the
     * element type and callers must cast.
     */
    ArrayList getNotProcessedJobs(Transaction transaction, long labelPrinterID) throws ServerArchipelException;

    void setPrintQueueToProcessed(Transaction transaction, long printQueueId) throws ServerArchipelException;

    boolean existNotPrintedLabels(Transaction transaction, long customerID, long buID)
            throws ServerArchipelException;

    ArrayList getLinesToInvoice(Transaction transaction, BusinessUnit businessUnit,
                                Customer customer, Date fromDate, Date toDate)
            throws ServerArchipelException;

    void setLinesToInvoiced(Transaction transaction, ArrayList lines, InvoiceHeader invoiceHeader)
            throws ServerArchipelException;

    ArrayList<DTOPrintQueue2> getDTOCollection(Transaction transaction, SelectionCriteria selectionCriteria)
            throws ServerArchipelException;
}
