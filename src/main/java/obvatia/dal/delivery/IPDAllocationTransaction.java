package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

	/**
	 * The transaction of this type already stored for the date, schedule, consumption point, from point
	 * and product (size and finishing method too for web input), holding only its ID; or null.
	 */
	AllocationTransaction getAllocationTransactionForTransactionType(Transaction trans, Date allocationDate, long stockCountScheduleID,
			long distributionPointID, long fromDistributionPointID, long productID, long sizeDefinitionID, long finishingMethodID,
			int transactionType, boolean isForWeb) throws ServerArchipelException;
}
