/*
 * Child persistence of business unit internal calculation info, adding removal of one entry by
 * parent ID and its own ID.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnitInternalCalcInfo;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBusinessUnitInternalCalcInfo extends IPDPOChild<BusinessUnitInternalCalcInfo> {

	void remove(Transaction trans, long parentID, long id) throws ServerArchipelException;
}
