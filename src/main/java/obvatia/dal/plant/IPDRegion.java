/*
 * Persistence contract for regions, adding nothing to the base interface.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Region;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRegion extends IPersistenceDelegate<Region> {

}
