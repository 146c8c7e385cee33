/*
 * Persistence contract for stock count schedules per customer. It covers departments and scheduled
 * days, and whether a distribution point is already scheduled for a day. It also covers schedules
 * by day and replenishment type, expected and received stock count orders by date, the next count
 * date, LA replenishment schedule DTOs and the distribution points to count. Most methods take the
 * caller's Transaction; the first three take none.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockCountSchedule extends IPersistenceDelegate<StockCountSchedule> {

	/**
	 * This and the next two methods have no Transaction parameter, so a caller cannot pass its
	 * own.
	 */
	ArrayList getAllDeptForCustomer(long customerID) throws ServerArchipelException;

	ArrayList getScheduledDays(long customerID, long stockCountScheduleID) throws ServerArchipelException;

	boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distributionPointID, long dayID)
			throws ServerArchipelException;

	ArrayList getAllSchedulesForCustomerForDay(Transaction trans, long customerID, long dayID, int replenishmentType)
			throws ServerArchipelException;

	ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(Transaction trans, long customerID) throws ServerArchipelException;

	ArrayList getExpectedStockCountOrders(Transaction trans, Date date) throws ServerArchipelException;

	ArrayList getReceivedAndNotExpectedStockCountOrders(Transaction trans, Date date, boolean onlyReceived) throws ServerArchipelException;

	StockCountOrder getStockCountOrderDetails(Transaction trans, long internetOrderID, Date date) throws ServerArchipelException;

	/**
	 * Takes a language ID and a web user ID besides the customer.
	 */
	ArrayList getAllSchedulesForCustomer(Transaction trans, long customerID, long languageID, long webUserID) throws ServerArchipelException;

	boolean existsStockCountScheduleForCustomer(Transaction trans, long customerID) throws ServerArchipelException;

	/**
	 * Takes the replenishment type as an int, as getAllSchedulesForCustomerForDay does.
	 */
	Date getNextCountDateForCustomer(Transaction trans, long customerID, int replenishmentType) throws ServerArchipelException;

	/**
	 * The two LA methods return typed lists for the customer: schedule DTOs here and schedule
	 * department DTOs below.
	 */
	ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(Transaction trans, long customerID)
			throws ServerArchipelException;

	ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(Transaction trans, long customerID)
			throws ServerArchipelException;

	/**
	 * The distribution points of the customer that a schedule (the one given, or any with -1)
	 * counts on the ABS day number, within the department numbers from..to (-1: open) and the
	 * departments the web user sees (-1: all); each with its schedule.
	 */
	ArrayList<StockCountScheduleDist> getDistributionPointsToCount(Transaction trans, long customerID, long stockCountScheduleID,
			long webUserID, int dayNumber, long fromDepartmentNo, long toDepartmentNo) throws ServerArchipelException;
}
