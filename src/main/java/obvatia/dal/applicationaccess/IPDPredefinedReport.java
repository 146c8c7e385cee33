/*
 * Declares a persistence delegate for PredefinedReport with no operations beyond
 * IPersistenceDelegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPredefinedReport extends IPersistenceDelegate<PredefinedReport> {

}
