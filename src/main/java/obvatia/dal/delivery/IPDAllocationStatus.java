package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDAllocationStatus extends IPersistenceDelegate<AllocationStatus> {

	/**
	 * The ID of the status of the consumption point for the date and schedule, or -1.
	 */
	long getAllocationStatusForConsumptionPoint(Transaction trans, Date allocationDate, long stockCountScheduleID,
			long distributionPointID) throws ServerArchipelException;
}
