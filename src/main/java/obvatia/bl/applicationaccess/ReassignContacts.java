/*
 * Reassigns the follow-up user of contacts. The constructor lets DependencyInjector fill the two
 * data-access fields. reassignContacts loads the target user, queries the contacts followed by the
 * source user, filters them in memory with matches, then stores each selected contact with the new
 * user and name. It commits only when told to.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Moves the follow-up of contacts from one system user to another. Contacts are picked by
 * status (1 new, 2 follow-up, 3 in progress) and priority (1 high, 2 medium, 3 low), and
 * optionally by customer (customerID > 0) and contact category (contactCategoryID > 0).
 */
public class ReassignContacts {

	private final Session session;
	private IPDContact pdContact;
	private IPDSysUserProfile pdSysUserProfile;

	public ReassignContacts(Session session) {
		this.session = session;
		// Fills pdContact and pdSysUserProfile; reassignContacts dereferences both without null
		// checks.
		DependencyInjector.injectDependencies(this);
	}

	public Session getSession() {
		return session;
	}

	public int reassignContacts(Transaction trans, ProxyCallbackProgressListener proxyPL, long fromSystemUserID,
			long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp,
			boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow,
			boolean canCommit) throws ServerArchipelException {
		SysUserProfile toUser = new SysUserProfile(toSystemUserID);
		// Loads the target user's data so that its full name can be copied onto each contact
		// below.
		pdSysUserProfile.loadInfo(trans, toUser);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("followupbyuser", 1, Long.valueOf(fromSystemUserID), 9);
		// Only the source user is filtered in the query; customer, category, status and priority
		// are checked in Java.
		ArrayList<Contact> contacts = pdContact.getCollection(trans, sc);
		ArrayList<Contact> selected = new ArrayList<Contact>();
		for (Contact contact : contacts) {
			if (matches(contact, customerID, contactCategoryID, isStatusNew, isStatusFollowUp, isStatusInProgress,
					isPriorityHigh, isPriorityMedium, isPriorityLow)) {
				selected.add(contact);
			}
		}
		if (proxyPL != null) {
			// The bar total is the selected count, so one incrementBar per stored contact fills
			// it.
			proxyPL.setNoOfUnitsBar(selected.size());
		}
		for (Contact contact : selected) {
			contact.setFollowUpByUser(toUser);
			contact.setFollowUpByUserName(toUser.getFullName());
			pdContact.store(trans, contact);
			if (proxyPL != null) {
				proxyPL.incrementBar();
			}
		}
		// With canCommit false, the stored changes remain uncommitted in the caller's transaction.
		if (canCommit) {
			trans.commit();
		}
		// Returns the number of contacts reassigned, which is 0 when none match.
		return selected.size();
	}

	/**
	 * A customer or category filter of 0 or less is ignored; when it is set, a contact with no
	 * link is rejected. Status and priority each need a true flag that matches the contact. For
	 * example, with new and high set, status 1 and priority 2 fails. If all flags of a group are
	 * false, nothing matches.
	 */
	private static boolean matches(Contact contact, long customerID, long contactCategoryID, boolean isStatusNew,
			boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium,
			boolean isPriorityLow) {
		if (customerID > 0 && (contact.getCustomerLink() == null || contact.getCustomerLink().getID() != customerID)) {
			return false;
		}
		if (contactCategoryID > 0
				&& (contact.getContactCategory() == null || contact.getContactCategory().getID() != contactCategoryID)) {
			return false;
		}
		boolean statusOk = (isStatusNew && contact.getStatus() == 1) || (isStatusFollowUp && contact.getStatus() == 2)
				|| (isStatusInProgress && contact.getStatus() == 3);
		boolean priorityOk = (isPriorityHigh && contact.getPriority() == 1)
				|| (isPriorityMedium && contact.getPriority() == 2) || (isPriorityLow && contact.getPriority() == 3);
		return statusOk && priorityOk;
	}
}
