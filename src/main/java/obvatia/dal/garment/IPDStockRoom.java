/*
 * Declares the persistence contract for StockRoom, with two boolean checks and one lookup of a
 * default stockroom.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockRoom extends IPersistenceDelegate<StockRoom> {

	/**
	 * Keyed only by a product ID, with no stockroom argument.
	 */
	boolean isAlternativeSizeReservation(Transaction trans, long productID) throws ServerArchipelException;

	/**
	 * Answers for a single pair of stockroom and business unit IDs.
	 */
	boolean isBUServicingStockroom(Transaction trans, long stockRoomID, long businessUnitID) throws ServerArchipelException;

	/**
	 * Takes a stockRoomID and an onlyActive flag in addition to the customer, product, size,
	 * finishing method and reason code keys, and returns a StockRoom object.
	 */
	StockRoom getDefaultStockroomForPLPC(Transaction trans, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, long reasonCodeID, boolean onlyActive, long stockRoomID) throws ServerArchipelException;
}
