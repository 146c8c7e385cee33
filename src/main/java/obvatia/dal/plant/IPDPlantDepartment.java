/*
 * Persistence of plant departments with lookups by plant, customer and business unit: all of a
 * plant, a combo list, those of other plants, a list with a BU check, those per customer or per
 * customer's default or process BU, a plant's default, and one for a workstation.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantDepartment extends IPersistenceDelegate<PlantDepartment> {

	ArrayList loadAll(long plantID) throws ServerArchipelException;

	ArrayList<PlantDepartment> loadAllForCombo(Transaction trans, long plantID) throws ServerArchipelException;

	ArrayList getAllFromOtherPlants(Transaction trans, long plantID) throws ServerArchipelException;

	ArrayList loadAllWithBUCheck(Transaction trans) throws ServerArchipelException;

	ArrayList getAllPlantDepartmentPerCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	ArrayList getAllPlantDepForCustomersDefOrProcBU(Transaction trans, long custID) throws ServerArchipelException;

	PlantDepartment getDefaultPlantDepartment(Transaction trans, long plantID) throws ServerArchipelException;

	long getPlantDepartmentForWorstation(Transaction trans, long plantID) throws ServerArchipelException;
}
