/*
 * Extends the AccessRightsList persistence delegate with one lookup by user group ID. Its result
 * is typed as GeneralAccessRightsList rather than AccessRightsList.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.GeneralAccessRightsList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAccessRightsList extends IPersistenceDelegate<AccessRightsList> {

	ArrayList<GeneralAccessRightsList> getAllForUserGroup(Transaction trans, long userGroupID) throws ServerArchipelException;
}
