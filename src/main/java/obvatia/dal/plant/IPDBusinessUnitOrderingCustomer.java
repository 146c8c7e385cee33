/*
 * Persistence of business unit ordering customers, adding a second criteria-based collection
 * query, named for the BU ordering customers table, alongside the inherited one.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDBusinessUnitOrderingCustomer extends IPersistenceDelegate<BusinessUnitOrderingCustomer> {

	ArrayList<BusinessUnitOrderingCustomer> getCollectionForBUOrderingCustomersTable(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;
}
