/*
 * Declares the persistence contract for StockDefinitionPerItem, with one lookup and one update
 * that work on a single definition.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	/**
	 * The lookup is keyed by stockroom, product, size, the customerOwned flag and a customer ID.
	 */
	StockDefinitionPerItem getStockDefinitionPerItem(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID) throws ServerArchipelException;

	/**
	 * Takes the whole StockDefinitionPerItem object instead of an ID and returns nothing.
	 */
	void putDefaultSupplier(Transaction trans, StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException;
}
