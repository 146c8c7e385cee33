/*
 * Persistence contract for divisions, adding nothing to the base interface.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Division;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDivision extends IPersistenceDelegate<Division> {

}
