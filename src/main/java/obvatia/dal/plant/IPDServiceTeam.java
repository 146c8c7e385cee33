/*
 * Persistence of service teams, adding a list of the service teams for a customer and a default
 * business unit.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.ServiceTeam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDServiceTeam extends IPersistenceDelegate<ServiceTeam> {

	ArrayList<ServiceTeam> getAllServiceTeamsForCustomersBU(Transaction trans, long customerID, long defaultBusinessUnitID) throws ServerArchipelException;
}
