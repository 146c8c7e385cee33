package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.bl.billing.ARTransactionDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransactionDetail extends IPersistenceDelegate<ARTransactionDetail> {

	ArrayList loadAll(Transaction trans, long arTransactionID) throws ServerArchipelException;

	void storeAll(Transaction trans, long arTransactionID, ArrayList details) throws ServerArchipelException;
}
