/*
 * Declares the per-screen user instruction lookups for a customer and a dialog name: the
 * instructions as a raw HashMap, an existence check, and an automatic display flag.
 */
package obvatia.dal.applicationaccess;

import java.util.HashMap;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUserInstructionPerScreen extends IPersistenceDelegate<UserInstructionPerScreen> {

	/**
	 * checkIfExists changes the lookup, next to the separate hasUserInstructionsDefinedForDialog
	 * check.
	 */
	HashMap getInstructionsPerScreen(Transaction trans, long customerID, String dialogName, boolean checkIfExists) throws ServerArchipelException;

	boolean hasUserInstructionsDefinedForDialog(Transaction trans, long customerID, String dialogName) throws ServerArchipelException;

	/**
	 * Takes a Customer object, where the other two methods take a customerID.
	 */
	boolean isAutomaticDisplay(Transaction trans, Customer customer, String dialogName) throws ServerArchipelException;
}
