/*
 * Declares the stock counting and web ordering operations that a caller reaches through one
 * interface. These cover export to and import from HHT, reading and checking stock count schedules
 * and counting days, and loading, generating, processing, confirming, revoking and deleting
 * internet orders and web orders. They also cover customer inventory counts. Dates and entities
 * cross this boundary mostly as long values and ids rather than objects, and every method declares
 * ServerArchipelException. Several operations come as overload chains in which each longer form
 * adds parameters to a shorter one.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.Locale;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IStockCountingMgr {

	/**
	 * The three HHT methods share the CallbackObject progress parameter; this export narrows only
	 * by customer, with no schedule range or date.
	 */
	void exportFixedInfoToHHT(CallbackObject progress, long customerID) throws ServerArchipelException;

	/**
	 * The schedule range is given as two Strings, not ids; the signature fixes neither their
	 * format nor whether the ends are inclusive.
	 */
	void exportStockCountScheduleToHHT(CallbackObject progress, long customerID, String minStockCountSchedule, String maxStockCountSchedule) throws ServerArchipelException;

	/**
	 * Unlike the two exports, this takes no customer id, so the signature does not limit the
	 * import to one customer.
	 */
	void importFromHHT(CallbackObject progress) throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, long deliveryDateL) throws ServerArchipelException;

	ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId, long deliveryDateL) throws ServerArchipelException;

	ArrayList getAllDeptForCustomer(long customer_id) throws ServerArchipelException;

	PersistentObject getStockCountScheduleInfo(long id) throws ServerArchipelException;

	ArrayList<Day> getCountingDaysForDistribPoint(long distribPointID) throws ServerArchipelException;

	boolean isDistribuionPointCountedOnDay(long distribPointID, int dayNo) throws ServerArchipelException;

	ArrayList getScheduledDays(long customerID, long stockCountScheduleID) throws ServerArchipelException;

	boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distribPointID, long dayID) throws ServerArchipelException;

	/**
	 * Shares its name with the next method; only the three-argument form narrows the schedules by
	 * an int replenishmentType.
	 */
	ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID) throws ServerArchipelException;

	ArrayList getAllSchedulesForCustomerForDay(long customerID, long dayID, int replenishmentType) throws ServerArchipelException;

	ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(long customerID) throws ServerArchipelException;

	void updateInternetOrder(InternetOrder obj) throws ServerArchipelException;

	PersistentObject getInternetOrder(long id) throws ServerArchipelException;

	PersistentObject getDetailInternetOrder(long id) throws ServerArchipelException;

	/**
	 * The first of the getAllInternetOrders overloads. The ten-parameter form is extended in turn
	 * by calculateTotals, then forReport, then reportRunID. The raw ArrayList results leave the
	 * element type open, so callers must cast; only the forms with reportRunID or a date list
	 * return ArrayList<InternetOrder>.
	 */
	ArrayList getAllInternetOrders(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID) throws ServerArchipelException;

	ArrayList getAllInternetOrders(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals) throws ServerArchipelException;

	/**
	 * Mirrors the eleven-parameter getAllInternetOrders, but without the forReport flag; its
	 * twelve-parameter overload adds reportRunID and a typed result.
	 */
	ArrayList getAllInternetOrdersForReport(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals) throws ServerArchipelException;

	ArrayList<InternetOrder> getAllInternetOrdersForReport(long ldate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals, long reportRunID) throws ServerArchipelException;

	ArrayList getAllInternetOrders(long lDate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals, boolean forReport) throws ServerArchipelException;

	ArrayList<InternetOrder> getAllInternetOrders(long lDate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean calculateTotals, boolean forReport, long reportRunID) throws ServerArchipelException;

	/**
	 * Takes a list of Long dates instead of one date and has no calculateTotals flag, unlike the
	 * single-date forms with reportRunID.
	 */
	ArrayList<InternetOrder> getAllInternetOrders(ArrayList<Long> dates, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean stockLines, boolean orderLines, long languageID1, long languageID2, boolean blank, long webUserID, boolean forReport, long reportRunID) throws ServerArchipelException;

	/**
	 * Both forms take the same date, schedule, two language ids, progress callback, customer,
	 * reference and web user. The longer one adds a raw notProcessedOrders list, and the signature
	 * does not say whether that list is read or filled.
	 */
	ArrayList generateAndProcessInternetOrders(long d, long scID, long customerLanguageID, long plantLanguageID, CallbackObject pl, long customerID, String reference, long webUserID) throws ServerArchipelException;

	ArrayList generateAndProcessInternetOrders(long d, long scID, long customerLanguageID, long plantLanguageID, CallbackObject pl, long customerID, String reference, long webUserID, ArrayList notProcessedOrders) throws ServerArchipelException;

	/**
	 * deleteFirst and dialogCode steer the run. The date comes last here, while most order lookups
	 * in this interface take it first.
	 */
	ArrayList processInternetOrders(CallbackObject pl, long customerID, String reference, long webUserID, boolean deleteFirst, String dialogCode, long date) throws ServerArchipelException;

	ArrayList processWebOrders(long customerID, long webUserID, ArrayList ordersToProcess) throws ServerArchipelException;

	ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb) throws ServerArchipelException;

	ArrayList getConfirmedOrders(long customerID, int status) throws ServerArchipelException;

	/**
	 * This overload selects orders by stockCountScheduleID instead of a department number range,
	 * and it drops the stock line, order line and blank flags.
	 */
	ArrayList getAllInternetOrders(long ldate, long customerID, long stockCountScheduleID, long languageID1, long languageID2, long webUserID) throws ServerArchipelException;

	ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, long countDateL) throws ServerArchipelException;

	ArrayList getExpectedStockCountOrders(long ldate) throws ServerArchipelException;

	ArrayList getReceivedAndNotExpectedStockCountOrders(long ldate, boolean onlyReceived) throws ServerArchipelException;

	PersistentObject getStockCountOrderDetails(long internetOrderId) throws ServerArchipelException;

	/**
	 * Takes the same customer and min/max schedule strings as exportStockCountScheduleToHHT, plus
	 * a count date as a long.
	 */
	void exportStockCountScheduleToEasyMobiDik(CallbackObject progress, long customerID, String minStockCountSchedule, String maxStockCountSchedule, long lcountDate) throws ServerArchipelException;

	boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException;

	ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerID, long langID, long webUserID) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long stockCountID, long customerID, long webUserID, long orderdate) throws ServerArchipelException;

	void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, long countDate) throws ServerArchipelException;

	/**
	 * Returns a String, unlike the void deleteNotProcessedForCustomer; deleteOrders and future are
	 * flags passed alongside the count date and schedule.
	 */
	String deleteNotConfirmedForCustomer(long customerID, long countDate, boolean deleteOrders, boolean future, long scheduleID, long webUserID) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> generateInternetOrdersAndGetDepartments(long customerID, long stockCountScheduleID, long countdate, long webUserID, long language1, long language2) throws ServerArchipelException;

	/**
	 * tom and deliveryDayDetermination are passed through as given; tom also appears on
	 * getAllWebOrdersLinesForDistributionPoint.
	 */
	InternetOrder getInternetOrderForDistributionPoint(long date, long customerID, long departmentID, long distributionID, String tom, int deliveryDayDetermination) throws ServerArchipelException;

	void clearCountsForDepartment(long customerID, long departmentID, long distributionID, long countDate) throws ServerArchipelException;

	void revokeConfirmation(long customerID, long departmentID, long distributionID, long countDate) throws ServerArchipelException;

	/**
	 * The internet order form returns nothing, while revokeConfirmationPerWebOrders also needs the
	 * web user id and returns a list of WebOrder.
	 */
	void revokeConfirmationPerInternetOrders(ArrayList<InternetOrder> orders) throws ServerArchipelException;

	ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID) throws ServerArchipelException;

	boolean existsStockCountScheduleForCustomer(long customerID) throws ServerArchipelException;

	void updateInternetOrdersForWeb(InternetOrder inetOrder) throws ServerArchipelException;

	ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID) throws ServerArchipelException;

	ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID, long webUserPlantID) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerID, long webUserID, long webOrderID, int webOrderStatus) throws ServerArchipelException;

	/**
	 * Takes only buID, with no customer or web user, so any sequence this draws from is chosen by
	 * that id alone.
	 */
	long getNextIDForWebOrder(long buID) throws ServerArchipelException;

	long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, long deliveryDate) throws ServerArchipelException;

	/**
	 * createLines and isCustomerDeliveryDate are flags on the lookup; deliveryDate is a long like
	 * the other dates here.
	 */
	ArrayList<WebOrderLine> getAllWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, String tom, long deliveryDate, long webUserID, long langID, boolean createLines, boolean isCustomerDeliveryDate) throws ServerArchipelException;

	void updateWebOrdersByDate(ArrayList<WebOrderLine> webOrders) throws ServerArchipelException;

	void updateInfoForWebOrder(long webOrderID, long webUserID, long date, String reference) throws ServerArchipelException;

	WebOrder createWebOrder(WebOrder order) throws ServerArchipelException;

	/**
	 * replenismentType is an int, like replenishmentType on getAllSchedulesForCustomerForDay.
	 */
	long getNextCountDateForCustomer(long customerID, int replenismentType) throws ServerArchipelException;

	/**
	 * The six exists only in the name; the ArrayList<Long> return type does not limit the size of
	 * the list.
	 */
	ArrayList<Long> getLast6BagTagsDatesForCustomer(long customerID, long countDate) throws ServerArchipelException;

	ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, long countDate, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The create method returns a long while the update returns nothing;
	 * saveCustomerInventoryCount takes a whole typed list for one customer and count date.
	 */
	long createCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException;

	void updateCustomerInventoryCount(CustomerInventoryCount cic) throws ServerArchipelException;

	void saveCustomerInventoryCount(long customerID, long countDate, ArrayList<CustomerInventoryCount> cicArray) throws ServerArchipelException;

	/**
	 * Takes two ReasonCode values and the flags isAction2 and isAction3; lines is a raw ArrayList,
	 * so the signature leaves its element type open.
	 */
	void processCustomerInventoryCount(CallbackObject pl, long customerID, ArrayList lines, boolean isAction2, boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode) throws ServerArchipelException;

	ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException;

	ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException;

	/**
	 * Returns a String and takes the schedule both as an object (scs) and as an id (scsID),
	 * together with the checked days, the selected departments, a Language and a Locale.
	 */
	String validateStockCountSchedule(ArrayList<Day> checkedDays, ArrayList<StockCountScheduleDist> selectedDepartments, StockCountSchedule scs, long scsID, Language lang, Locale locale) throws ServerArchipelException;
}
