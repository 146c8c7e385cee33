/*
 * Declares the menu queries and updates for user groups and plants that IPersistenceDelegate does
 * not cover. The first five methods take no Transaction, while the two dialog-code checks do. The
 * get and update methods for user groups each take a list of menus and return a list.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.Menu;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMenu extends IPersistenceDelegate<Menu> {

	ArrayList getCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException;

	ArrayList getMenuTree(long plantID) throws ServerArchipelException;

	/**
	 * The only method here that returns a typed ArrayList<Menu>; the others hand back raw lists.
	 */
	ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException;

	ArrayList getMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	ArrayList updateMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	ArrayList getMenuItemsIDsIfDialogDefinedForUserGroup(Transaction trans, long userGroupID, String dialogCode)
			throws ServerArchipelException;

	/**
	 * The same inputs as getMenuItemsIDsIfDialogDefinedForUserGroup, but reduced to a boolean.
	 */
	boolean isDialogDefinedForUserGroup(Transaction trans, long userGroupID, String dialogCode)
			throws ServerArchipelException;
}
