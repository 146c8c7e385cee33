/*
 * Types the generic persistence delegate to AbsLogStackTrace and adds nothing.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAbsLogStackTrace extends IPersistenceDelegate<AbsLogStackTrace> {
}
