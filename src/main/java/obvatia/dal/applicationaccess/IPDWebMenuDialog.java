/*
 * Declares a typed list of web menu dialogs for a web menu group and a bulk inactivation that
 * returns an int.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebMenuDialog extends IPersistenceDelegate<WebMenuDialog> {

	ArrayList<WebMenuDialog> getAllForWebMenuGroup(Transaction trans, long webMenuGroupID) throws ServerArchipelException;

	/**
	 * Takes only the Transaction, so it is not narrowed by group.
	 */
	int setInactiveWebMenuDialogs(Transaction trans) throws ServerArchipelException;
}
