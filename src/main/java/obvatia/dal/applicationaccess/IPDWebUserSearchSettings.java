/*
 * Declares search settings lookups for a web user and a page: a single entry that also needs a
 * property name, and the typed list for the whole page.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebUserSearchSettings extends IPersistenceDelegate<WebUserSearchSettings> {

	WebUserSearchSettings getByWebUserIDPageAndProperty(Transaction trans, long webUserID, String page, String property) throws ServerArchipelException;

	ArrayList<WebUserSearchSettings> getSearchSettingsForPage(Transaction trans, long webUserID, String page) throws ServerArchipelException;

}
