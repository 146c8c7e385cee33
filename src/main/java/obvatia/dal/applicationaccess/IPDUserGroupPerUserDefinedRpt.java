/*
 * Declares the user group links of one user-defined report: a load and store pair for the whole
 * list, and a remove for a single report and user group pair.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUserGroupPerUserDefinedRpt extends IPersistenceDelegate<UserGroupPerUserDefinedRpt> {

	ArrayList loadAll(Transaction trans, long userDefinedReportID) throws ServerArchipelException;

	void storeAll(Transaction trans, long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport) throws ServerArchipelException;

	/**
	 * An overload of remove keyed by the two IDs instead of by an object.
	 */
	void remove(Transaction trans, long userDefinedReportID, long userGroupID) throws ServerArchipelException;
}
