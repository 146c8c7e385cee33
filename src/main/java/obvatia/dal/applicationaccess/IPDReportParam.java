/*
 * Declares a bulk create for report parameters that takes a raw list and returns a single long.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDReportParam extends IPersistenceDelegate<ReportParam> {

	long createReportParams(Transaction trans, ArrayList reportParams) throws ServerArchipelException;

}
