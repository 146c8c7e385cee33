/*
 * Declares the menu group operations beyond IPersistenceDelegate. There is a list for one menu, a
 * get and update pair for user groups that each take and return an ArrayList, and a
 * per-system-user collection.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMenuGroup extends IPersistenceDelegate<MenuGroup> {

	ArrayList getAllForMenu(Transaction trans, long menuID) throws ServerArchipelException;

	ArrayList getMenuGroupsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuGroups)
			throws ServerArchipelException;

	ArrayList updateMenuGroupsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuGroups)
			throws ServerArchipelException;

	/**
	 * The only method here with no parameters at all, not even a Transaction.
	 */
	ArrayList getCollectionPerSystemUser() throws ServerArchipelException;
}
