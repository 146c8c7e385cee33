package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStandardDeliveryLine extends IPersistenceDelegate<StandardDeliveryLine> {

	/**
	 * The standard delivery lines of every distribution point product list of the given product list per customer
	 * that are active today.
	 */
	ArrayList getAllDeliverySchemes(Transaction trans, long plpcID) throws ServerArchipelException;

	void updateStartDateForConfirmMountingOrder(Transaction trans, long plpdID, Date startDate)
			throws ServerArchipelException;
}
