/*
 * Declares the persistence contract for PrintQueueResidentialItem objects on top of
 * IPersistenceDelegate. It covers list queries, single and bulk updates, an amount lookup and a
 * DTO query driven by SelectionCriteria. Every method here takes the caller's Transaction first
 * and declares ServerArchipelException as its only checked exception. Most lists are raw
 * ArrayList, so only the implementation fixes their element types.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {
    ArrayList getNotProcessedJobs(Transaction transaction, long businessUnitId) throws ServerArchipelException;

    void setPrintQueueToProcessed(Transaction transaction, long printQueueId) throws ServerArchipelException;

    void updateClientDeliveryNote(Transaction transaction, long uniqueResidentialItemID, long clientDeliveryNoteID)
            throws ServerArchipelException;

    /**
     * One of two overloads with this name: this one takes two long ids and two doubles, and the
     * other takes a raw item list and a flag.
     */
    void updateAllPrintQueueResidentialItem(Transaction transaction, long firstId, long secondId,
            double firstValue, double secondValue)
            throws ServerArchipelException;

    /**
     * Returns a primitive double, so the caller never receives a null amount.
     */
    double getAmountForClientDeliveryNote(Transaction transaction, long clientDeliveryNoteId) throws ServerArchipelException;

    ArrayList getLinesToInvoice(Transaction transaction, BusinessUnit businessUnit, ArrayList items,
            boolean flag) throws ServerArchipelException;

    void setLinesToInvoiced(Transaction transaction, ArrayList lines) throws ServerArchipelException;

    /**
     * Declared void and given the item itself, so anything it loads can reach the caller only
     * through that object or an exception.
     */
    void loadAdditionalPrintInformation(Transaction transaction,
                                        PrintQueueResidentialItem printQueueResidentialItem)
            throws ServerArchipelException;

    ArrayList getPrintQueueResidentialItemsPerClient(Transaction transaction, long clientId, Date date)
            throws ServerArchipelException;

    void updateAllPrintQueueResidentialItem(Transaction transaction, ArrayList items, boolean flag)
            throws ServerArchipelException;

    ArrayList<DTOPrintQueueResidentialItem> getDTOCollection(Transaction transaction, SelectionCriteria selectionCriteria)
            throws ServerArchipelException;
}
