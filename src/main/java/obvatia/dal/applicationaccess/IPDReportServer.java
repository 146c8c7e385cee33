/*
 * Declares a persistence delegate for ReportServer with no operations beyond IPersistenceDelegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportServer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReportServer extends IPersistenceDelegate<ReportServer> {

}
