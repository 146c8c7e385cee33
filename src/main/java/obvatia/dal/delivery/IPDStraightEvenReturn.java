/*
 * Persistence contract for straight even returns. It covers an update for an undeliverable stop,
 * the quantity to pick for one product, size and finishing method on a pickup date, and a list for
 * several stops passed as one string.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.IPersistenceDelegate;

public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

	void updateStraightEvenReturnForUndeliverableStop(Transaction trans, long stopID) throws ServerArchipelException;

	long getQtyToPick(Transaction trans, long customerID, long stopID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date pickUpDate) throws ServerArchipelException;

	ArrayList<StraightEvenReturn> getStraightEvenReturnsForStops(Transaction trans, String stopIDs) throws ServerArchipelException;
}
