/*
 * Declares the update and lookup operations for UniqueItemFixedInfo beyond the generic delegate.
 * Most of them are single-column updates keyed by an ID.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDUniqueItemFixedInfo extends IPersistenceDelegate<UniqueItemFixedInfo> {

	void updateLastIssueDate(Transaction trans, long id, Date date) throws ServerArchipelException;

	/**
	 * Keyed by a loss charge invoice line ID, not by a unique item ID.
	 */
	void updateLossChargeDate(Transaction trans, long lossChargeInvoiceLineID, Date date) throws ServerArchipelException;

	void updateStockRoomLocation(Transaction trans, long uniqueItemId, long newStockRoomLocationId) throws ServerArchipelException;

	/**
	 * Returns the generic PersistentObject type, so callers must cast the result.
	 */
	PersistentObject getUniqueItemForLossCharge(Transaction trans, long wiID) throws ServerArchipelException;

	void updateRewashEmployeeID(Transaction trans, long uniqueItemID, long rewashEmployeeID) throws ServerArchipelException;

	void updateLossInvoiceLine(Transaction trans, ArrayList wearerInventories) throws ServerArchipelException;

	boolean checkOutOfService(Transaction trans, long uniqueItemID) throws ServerArchipelException;
}
