/*
 * Persistence of PlantDepartmentFinMethod entries per plant department: listing them, storing a
 * whole untyped list at once, and removing one by department ID and fin method ID.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantDepartmentFinMethod extends IPersistenceDelegate<PlantDepartmentFinMethod> {

	ArrayList<PlantDepartmentFinMethod> loadAll(Transaction trans, long plantDepartmentID) throws ServerArchipelException;

	void storeAll(Transaction trans, long plantDepartmentID, ArrayList allFinMethods) throws ServerArchipelException;

	void remove(Transaction trans, long plantDepartmentID, long finMethodID) throws ServerArchipelException;
}
