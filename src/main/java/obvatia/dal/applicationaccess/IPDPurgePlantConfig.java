/*
 * Declares purge configuration operations per plant. They cover a list of plants with one plant
 * excluded, a delete of every configuration for a plant, and a single config keyed by plant and
 * purge table.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurgePlantConfig extends IPersistenceDelegate<PurgePlantConfig> {

	ArrayList getAllPlantsForCopyPurgeConfiguration(Transaction trans, long plantIDToBeExcluded) throws ServerArchipelException;

	void deleteAllConfigurationsForPlant(Transaction trans, long plantID) throws ServerArchipelException;

	/**
	 * Keyed by the pair plantID and purgeTableID rather than by the config's own ID.
	 */
	PurgePlantConfig getUnique(Transaction trans, long plantID, long purgeTableID) throws ServerArchipelException;
}
