/*
 * Types the generic persistence delegate to ContactCategory and adds no operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContactCategory extends IPersistenceDelegate<ContactCategory> {
}
