/*
 * Persistence contract for FinishingMethod that adds three lookups to IPersistenceDelegate. Each
 * runs within the caller's Transaction and is declared to throw ServerArchipelException.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod> {

	ArrayList getAllFinishingMethodsForRA(Transaction trans) throws ServerArchipelException;

	long getFinishingMethodMinID(Transaction trans) throws ServerArchipelException;

	void loadSortAddress(Transaction trans, FinishingMethod finishingMethod) throws ServerArchipelException;
}
