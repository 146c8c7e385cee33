package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStockCountScheduleDist extends IPersistenceDelegate<StockCountScheduleDist> {

	/**
	 * The days (ID and day number, ascending) on which any stock count schedule counts the distribution point.
	 */
	ArrayList<Day> getCountingDaysForDistribuionPoint(Transaction trans, long distributionPointID) throws ServerArchipelException;

	/**
	 * Whether any stock count schedule counts the distribution point.
	 */
	boolean isDistribuionPointCounted(Transaction trans, long distributionPointID) throws ServerArchipelException;

	/**
	 * The distribution points (consumption points, ID only) of the stock count schedule.
	 */
	ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(Transaction trans, long stockCountScheduleID)
			throws ServerArchipelException;
}
