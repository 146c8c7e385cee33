/*
 * Declares the persistence contract for WorkOrderLineEmblemReservation, adding a reserved-quantity
 * query and a remove that takes the reservation object.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderLineEmblemReservation extends IPersistenceDelegate<WorkOrderLineEmblemReservation> {

	/**
	 * Returns an int for a single work order line emblem ID.
	 */
	int getQuantityReserved(Transaction trans, long workOrderLineEmblemID) throws ServerArchipelException;

	/**
	 * Takes the reservation object together with the caller's Transaction.
	 */
	void remove(Transaction trans, WorkOrderLineEmblemReservation reservation) throws ServerArchipelException;
}
