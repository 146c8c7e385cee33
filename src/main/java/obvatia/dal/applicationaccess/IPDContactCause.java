/*
 * Types the generic persistence delegate to ContactCause and adds no operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContactCause extends IPersistenceDelegate<ContactCause> {
}
