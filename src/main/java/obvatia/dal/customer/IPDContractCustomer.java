/*
 * Adds to the generic ContractCustomer persistence a lookup of the contract customer active for
 * one customer on a given java.sql.Date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.ContractCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractCustomer extends IPersistenceDelegate<ContractCustomer> {

	ContractCustomer getActiveContractCustomer(Transaction trans, long customerID, Date date) throws ServerArchipelException;
}
