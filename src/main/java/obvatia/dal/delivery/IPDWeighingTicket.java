/*
 * Persistence contract for weighing tickets, adding a raw-ArrayList clean-up query with five
 * only-not flags (printed, invoiced, exported, completed, processed) and an until date.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	ArrayList getCollectionForCleanUp(Transaction trans, boolean onlyNotPrinted, boolean onlyNotInvoiced, boolean onlyNotExported,
			boolean onlyNotCompleted, boolean onlyNotProcessed, Date untilDate) throws ServerArchipelException;
}
