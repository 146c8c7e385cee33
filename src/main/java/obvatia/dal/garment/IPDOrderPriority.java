/*
 * Declares the persistence contract for OrderPriority, plus one lookup of a default priority.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrderPriority extends IPersistenceDelegate<OrderPriority> {

	/**
	 * The order type is the nested type OrderPriority.OrderType, and activeOnly is passed through
	 * as a filter flag.
	 */
	OrderPriority getDefaultPriority(Transaction trans, OrderPriority.OrderType orderType, boolean activeOnly) throws ServerArchipelException;
}
