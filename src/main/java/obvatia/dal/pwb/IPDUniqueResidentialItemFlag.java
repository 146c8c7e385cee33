/*
 * Flags of a unique residential item: load all flags or only active ones, store a whole list for
 * an item, and remove the flags of one type for an item and a date.
 */
package obvatia.dal.pwb;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueResidentialItemFlag extends IPersistenceDelegate<UniqueResidentialItemFlag> {

	ArrayList loadAll(Transaction trans, long uniqueResidentialItemID, boolean onlyActive) throws ServerArchipelException;

	void storeAll(Transaction trans, long uniqueResidentialItemID, ArrayList flags) throws ServerArchipelException;

	void removeFlags(Transaction trans, long uniqueResidentialItemID, Date date, int flagType) throws ServerArchipelException;
}
