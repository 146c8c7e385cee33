package obvatia.dal.product;

import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantProductSizeSettings extends IPersistenceDelegate<PlantProductSizeSettings> {

	/**
	 * The settings of the product and size in the plant, or null.
	 */
	PlantProductSizeSettings getUnique(Transaction trans, long plantID, long productID, long sizeID)
			throws ServerArchipelException;
}
