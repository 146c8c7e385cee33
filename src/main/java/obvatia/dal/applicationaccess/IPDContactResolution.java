/*
 * Types the generic persistence delegate to ContactResolution and adds no operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContactResolution extends IPersistenceDelegate<ContactResolution> {
}
