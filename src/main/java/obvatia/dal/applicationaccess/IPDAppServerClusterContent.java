/*
 * Types the generic persistence delegate to AppServerClusterContent and declares nothing more.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAppServerClusterContent extends IPersistenceDelegate<AppServerClusterContent> {

}
