/*
 * Persistence of business unit activities as children of a parent record: store, loadBUA and
 * remove each take the parent's ID with the activity, and getAllBusinessUnitActivities lists one
 * business unit's activities as an untyped list.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBusinessUnitActivities extends IPDPOChild<BusinessUnitActivities> {

	void store(Transaction trans, BusinessUnitActivities obj, long parentID) throws ServerArchipelException;

	PersistentObject loadBUA(Transaction trans, long activityID, long parentID) throws ServerArchipelException;

	void remove(Transaction trans, long parentID, long id) throws ServerArchipelException;

	ArrayList getAllBusinessUnitActivities(Transaction trans, long businessUnitID) throws ServerArchipelException;
}
