/*
 * Extends the Contact persistence delegate with queries driven by SelectionCriteria and lookups by
 * customer or system user ID. It also adds a bulk update that replaces one contact person ID with
 * another.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Contact;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDContact extends IPersistenceDelegate<Contact> {

	/**
	 * Returns a raw ArrayList; getContacts is the only method here that declares its element type.
	 */
	ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCountersPendingContacts(Transaction trans) throws ServerArchipelException;

	boolean hasSystemUserConnectedContacts(Transaction trans, long systemUserID) throws ServerArchipelException;

	ArrayList<Contact> getContacts(Transaction trans, long customerID) throws ServerArchipelException;

	void updateContactForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException;
}
