/*
 * Persistence contract for PlantPDFExport, adding nothing to the base interface.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantPDFExport;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPlantPDFExport extends IPersistenceDelegate<PlantPDFExport> {
}
