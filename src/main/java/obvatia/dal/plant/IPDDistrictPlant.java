/*
 * Persistence of district plants where removal and the route existence check both take an ID
 * together with the plant ID, plus a list of one business unit's district plants.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.DistrictPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDistrictPlant extends IPersistenceDelegate<DistrictPlant> {

	void remove(Transaction trans, long id, long plantID) throws ServerArchipelException;

	boolean checkExistRoute(Transaction trans, long id, long plantID) throws ServerArchipelException;

	ArrayList<DistrictPlant> getDistrictPlantsForBU(Transaction trans, long businessUnitID) throws ServerArchipelException;
}
