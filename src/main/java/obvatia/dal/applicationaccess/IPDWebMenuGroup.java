/*
 * Declares web menu group operations beyond IPersistenceDelegate: a fetch by ID, an update of a
 * PersistentObject with an updateSequences flag, and a bulk sequence update over a raw list.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebMenuGroup extends IPersistenceDelegate<WebMenuGroup> {

	WebMenuGroup getWebMenuGroup(Transaction trans, long webMenuGroupID) throws ServerArchipelException;

	/**
	 * Takes the general PersistentObject type, not WebMenuGroup.
	 */
	void updateWebMenuGroup(Transaction trans, PersistentObject po, boolean updateSequences) throws ServerArchipelException;

	void updateAllWebMenuGroupsSequences(Transaction trans, ArrayList all) throws ServerArchipelException;
}
