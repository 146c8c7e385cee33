/*
 * Sorting station contract: checks a sort session's location against a client, and fills the row
 * and position codes of a URIScanInfo for a sort session.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortingStation extends IPersistenceDelegate<LTXSortingStation> {

	void checkSortSessionLocationForClient(Transaction trans, long sortSessionID, long clientID) throws ServerArchipelException;

	void loadRowCodeAndPositionCode(Transaction trans, URIScanInfo uriScanInfo, long sortSessionID) throws ServerArchipelException;
}
