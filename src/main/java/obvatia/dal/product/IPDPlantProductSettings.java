/*
 * Persistence contract for PlantProductSettings as a child object, adding two lookups by plant and
 * product. getUnique takes plantID first, while findPlantProductSettingsForProduct takes productID
 * first.
 */
package obvatia.dal.product;

import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductSettings extends IPDPOChild<PlantProductSettings> {

	PlantProductSettings getUnique(Transaction trans, long plantID, long productID) throws ServerArchipelException;

	PlantProductSettings findPlantProductSettingsForProduct(Transaction trans, long productID, long plantID)
			throws ServerArchipelException;
}
