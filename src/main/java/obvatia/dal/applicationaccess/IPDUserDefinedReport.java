/*
 * Declares a persistence delegate for UserDefinedReport with no operations beyond
 * IPersistenceDelegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUserDefinedReport extends IPersistenceDelegate<UserDefinedReport> {
}
