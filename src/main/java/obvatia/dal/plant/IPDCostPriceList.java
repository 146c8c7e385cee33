/*
 * Persistence of cost price lists, adding a call that loads the details of a given list, steered
 * by a boolean argument.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.CostPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCostPriceList extends IPersistenceDelegate<CostPriceList> {

	void loadDetails(Transaction trans, CostPriceList costPriceList, boolean p2) throws ServerArchipelException;
}
