package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDUniqueItemFlag extends IPersistenceDelegate<UniqueItemFlag> {

	boolean existsFlagForUniqueItem(Transaction trans, long flagID, long uniqueItemID) throws ServerArchipelException;

	void removeUniqueItemFlagForFlag(Transaction trans, long uniqueItemID, long flagID) throws ServerArchipelException;

	/**
	 * Writes the flags of the unique item by their db flag: 'I' inserts, 'U' updates, 'D' deletes.
	 */
	void storeAll(Transaction trans, long uniqueItemID, ArrayList uniqueItemFlags) throws ServerArchipelException;

	void addUniqueItemFlagRA(Transaction trans, long uniqueItemID, long flagID, Date startDate, String remark)
			throws ServerArchipelException;
}
