/*
 * Persistence of plant companies, adding a list of all companies of one plant without a
 * Transaction argument.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.PlantCompany;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantCompany extends IPersistenceDelegate<PlantCompany> {

	ArrayList<PlantCompany> loadAll(long plantID) throws ServerArchipelException;
}
