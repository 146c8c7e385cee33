/*
 * Extends the BusinessUnitPerUserGroup persistence delegate with operations scoped to one user
 * group ID. They load or store its whole list, list its business unit IDs, return a count and
 * remove one pairing.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBusinessUnitPerUserGroup extends IPersistenceDelegate<BusinessUnitPerUserGroup> {

	ArrayList loadAll(Transaction trans, long userGroupID) throws ServerArchipelException;

	/**
	 * The list is a raw ArrayList, so its element type is not checked at compile time.
	 */
	void storeAll(Transaction trans, long userGroupID, ArrayList businessUnitsPerUserGroup) throws ServerArchipelException;

	ArrayList<Long> getAllBusinessUnitIdsForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException;

	int getNrOfBUPerUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException;

	void remove(Transaction trans, long userGroupID, long businessUnitID) throws ServerArchipelException;

}
