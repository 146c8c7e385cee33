/*
 * Extends the AbsLogProcessJobPart persistence delegate with one query. It filters by dialog,
 * process and mobile device IDs and a starting timestamp, and returns a raw ArrayList.
 */
package obvatia.dal.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAbsLogProcessJobPart extends IPersistenceDelegate<AbsLogProcessJobPart> {

	ArrayList getSubProcessNameForLog(Transaction trans, long dialogID, long processID, long mobileDeviceID, Timestamp fromDate) throws ServerArchipelException;

}
