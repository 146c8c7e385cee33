package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.FinanceCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinanceCharge extends IPersistenceDelegate<FinanceCharge> {

	ArrayList getOutstandingFinanceChargesForCustomer(Transaction trans, long customerID, boolean statementPerCustomer)
			throws ServerArchipelException;

	/** The latest cut-off date of the customer's finance charges, or null when there is none. */
	Date getMaxCutOffDateForCustomer(Transaction trans, long customerID) throws ServerArchipelException;
}
