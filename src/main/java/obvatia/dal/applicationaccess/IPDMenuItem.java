/*
 * Declares the menu item operations beyond IPersistenceDelegate. It follows the pattern of
 * IPDMenuGroup: a list for one menu group, a get and update pair for user groups, and a
 * per-system-user collection, plus a read-only check.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMenuItem extends IPersistenceDelegate<MenuItem> {

	ArrayList getAllForMenuGroup(Transaction trans, long menuGroupID) throws ServerArchipelException;

	ArrayList getMenuItemsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuItems)
			throws ServerArchipelException;

	ArrayList updateMenuItemsPerUserGroup(Transaction trans, long userGroupID, ArrayList menuItems)
			throws ServerArchipelException;

	ArrayList getCollectionPerSystemUser() throws ServerArchipelException;

	/**
	 * menuItemID is a boxed Long, unlike the primitive long IDs used elsewhere here, so callers
	 * can pass null.
	 */
	boolean isMenuItemReadOnly(Transaction trans, long userGroupID, Long menuItemID) throws ServerArchipelException;
}
