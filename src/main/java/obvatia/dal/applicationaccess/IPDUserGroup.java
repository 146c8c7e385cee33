/*
 * Declares two user group queries: the groups of a plant, and a boolean check made by system user
 * ID instead of by group ID.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUserGroup extends IPersistenceDelegate<UserGroup> {

	ArrayList getUserGroupsForPlant(Transaction trans, long plantID) throws ServerArchipelException;

	boolean isUserGroupAllowInvoicedTill(Transaction trans, long systemUserID) throws ServerArchipelException;

}
