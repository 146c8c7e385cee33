/*
 * Types the generic persistence delegate to AccessRightFieldLists and adds no operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAccessRightFieldLists extends IPersistenceDelegate<AccessRightFieldLists> {
}
