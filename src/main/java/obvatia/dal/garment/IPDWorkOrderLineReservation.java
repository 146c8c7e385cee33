package obvatia.dal.garment;

import java.sql.SQLException;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderLineReservation extends IPersistenceDelegate<WorkOrderLineReservation> {

	long getLastFreeSequence(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	long getQuantityReservedPerWOL(Transaction trans, long workOrderLineID) throws ServerArchipelException;

	void loadInfoWithCheck(Transaction trans, WorkOrderLineReservation reservation) throws ServerArchipelException, SQLException;

	/**
	 * Removes the reservation row of the work order line for the stock type, stock reservation per
	 * grade and sequence number.
	 */
	void remove(Transaction trans, long workOrderLineID, int stockType, long stockReservationPerGradeID, long sequenceNumber)
			throws ServerArchipelException;
}
