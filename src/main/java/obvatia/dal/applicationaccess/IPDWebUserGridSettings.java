/*
 * Declares one lookup of grid settings for a web user and a page string.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebUserGridSettings extends IPersistenceDelegate<WebUserGridSettings> {

	WebUserGridSettings getByWebUserIDAndPage(Transaction trans, long webUserID, String page) throws ServerArchipelException;

}
