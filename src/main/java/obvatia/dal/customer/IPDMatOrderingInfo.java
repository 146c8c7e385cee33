/*
 * Persistence contract for MatOrderingInfo, adding a boolean isLogoMat check keyed by a plpcID
 * inside a Transaction.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMatOrderingInfo extends IPersistenceDelegate<MatOrderingInfo> {

	boolean isLogoMat(Transaction trans, long plpcID) throws ServerArchipelException;
}
