/*
 * Types the generic persistence delegate to AbsLogProcessJobLine and adds no operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAbsLogProcessJobLine extends IPersistenceDelegate<AbsLogProcessJobLine> {

}
