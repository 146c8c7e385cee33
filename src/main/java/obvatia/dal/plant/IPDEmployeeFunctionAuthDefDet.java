/*
 * Persistence contract for EmployeeFunctionAuthDefDet, adding nothing to the base interface.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmployeeFunctionAuthDefDet extends IPersistenceDelegate<EmployeeFunctionAuthDefDet> {
}
