/*
 * Declares the access-right operations for one system user: load, remove and store of the whole
 * list, plus a map of rights for a single dialog code. The type parameter is
 * GeneralAccessRightsList.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.applicationaccess.GeneralAccessRightsList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUserAccessRightsList extends IPersistenceDelegate<GeneralAccessRightsList> {

	ArrayList loadAll(Transaction trans, long sysUserID) throws ServerArchipelException;

	void removeAll(Transaction trans, long sysUserID) throws ServerArchipelException;

	/**
	 * Writes the whole list in one call, keyed by sysUserID like loadAll and removeAll.
	 */
	void storeAll(Transaction trans, long sysUserID, ArrayList generalAccessRightsLists) throws ServerArchipelException;

	/**
	 * Returns an Integer value for each String key for one user and one dialog code.
	 */
	HashMap<String, Integer> getAccessRights(Transaction trans, long sysUserID, String dialogCode) throws ServerArchipelException;

}
