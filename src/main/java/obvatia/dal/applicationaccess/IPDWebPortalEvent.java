/*
 * Declares two web portal event queries: the active web user sessions, optionally limited to the
 * current plant, and a collection chosen by SelectionCriteria.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWebPortalEvent extends IPersistenceDelegate<WebPortalEvent> {

	ArrayList getActiveWebUserSessions(Transaction trans, boolean onlyCurrentPlant) throws ServerArchipelException;

	ArrayList dynamicGetCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;
}
