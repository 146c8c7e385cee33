/*
 * Persists stock-count schedules and answers the queries that tie them to their counting days,
 * their distribution points and the orders in INTERNETORDER. Most queries run through query, which
 * binds parameters in order, turns each row into an object with a RowReader and closes its
 * statement. Methods without a Transaction parameter wrap that call in inTransaction, which takes
 * a transaction from TransactionManager and releases it afterwards. POINT_FIELDS, POINT_FROM and
 * ON_DAY are shared SQL fragments, and readPoint and readOrder depend on the column positions that
 * POINT_FIELDS sets.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.bl.delivery.StockCountScheduleWeb;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * STOCKCOUNTSCHEDULE: the stock-count (replenishment) schedules of a customer, with their counting
 * days (STOCKCOUNTSCHEDULEDAY) and distribution points (STOCKCOUNTSCHEDULEDIST).
 */
@Repository
public class PDStockCountSchedule extends PersistenceDelegate<StockCountSchedule> implements IPDStockCountSchedule {

	/**
	 * Column order for create and readSchedule: id, customer, code, description, replenishment
	 * type, user, timestamp.
	 */
	private static final String FIELDS = "STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DESCRIPTION, REPLENISHMENTTYPE, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Nine columns that readPoint reads by offset: point id, number and description; department
	 * id, number and description; customer id, number and name. Queries that add columns after
	 * these start them at position 10.
	 */
	private static final String POINT_FIELDS = "DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DEP.DEPARTMENT_ID, "
			+ "DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME ";
	/**
	 * Inner joins, so a schedule appears only through distribution points that have a department
	 * and a customer. S is the schedule alias that ON_DAY refers to.
	 */
	private static final String POINT_FROM = "from STOCKCOUNTSCHEDULE S join STOCKCOUNTSCHEDULEDIST SD on SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID "
			+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID ";
	/**
	 * Needs the alias S in the outer query and takes one parameter, which is compared with
	 * DAY.DAYNUMBER, not DAY_ID.
	 */
	private static final String ON_DAY = "exists (select 1 from STOCKCOUNTSCHEDULEDAY SDY join DAY D on D.DAY_ID = SDY.DAY_ID "
			+ "where SDY.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID and D.DAYNUMBER = ?) ";
	/**
	 * Limits departments to those linked to the web user through WEBUSERCUSTOMER and
	 * WEBUSERDEPARTMENT. It begins with "and", so it must follow an existing where condition, and
	 * it takes the web user id as its only parameter.
	 */
	private static final String WEBUSER_FILTER = " and DEP.DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD "
			+ "where WUC.WEBUSER_ID = ? and WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID) ";

	public PDStockCountSchedule() {
		super();
		CREATE = "insert into STOCKCOUNTSCHEDULE (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update STOCKCOUNTSCHEDULE set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, REPLENISHMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where STOCKCOUNTSCHEDULE_ID = ?";
		LOAD = "select " + FIELDS + " from STOCKCOUNTSCHEDULE where STOCKCOUNTSCHEDULE_ID = ?";
		REMOVE = "delete from STOCKCOUNTSCHEDULE where STOCKCOUNTSCHEDULE_ID = ?";
	}

	/**
	 * Turns the current row into one result object; query moves the result set forward, so a
	 * reader must not call next itself.
	 */
	private interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	/**
	 * Binds params with setObject at positions 1, 2, ... in the order given and collects one
	 * reader result per row. The result set and statement are always closed. An exception goes to
	 * ExceptionHandlerServer; if that handler returns, the list gathered so far is returned.
	 */
	private <R> ArrayList<R> query(Transaction trans, String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> result = new ArrayList<R>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	private interface WithTransaction<R> {
		R run(Transaction trans) throws ServerArchipelException;
	}

	/**
	 * Gets a transaction for the current session and runs the work in it. The release sits in
	 * finally, so the transaction is given back even when the work throws.
	 */
	private <R> R inTransaction(WithTransaction<R> work) throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return work.run(trans);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockCountSchedule scs, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "STOCKCOUNTSCHEDULE");
		scs.setID(id);
		stmt.setLong(1, id);
		// The customer must be set, as getCustomer() is dereferenced without a check.
		stmt.setLong(2, scs.getCustomer().getID());
		stmt.setString(3, scs.getCode());
		stmt.setString(4, scs.getDescription());
		stmt.setInt(5, scs.getReplenishmentType());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StockCountSchedule scs, long sysUserID) throws Exception {
		stmt.setLong(1, scs.getCustomer().getID());
		stmt.setString(2, scs.getCode());
		stmt.setString(3, scs.getDescription());
		stmt.setInt(4, scs.getReplenishmentType());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, scs.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StockCountSchedule scs) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, scs.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readSchedule(rs, scs);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads a row laid out as FIELDS; the customer object carries only its id.
	 */
	private static StockCountSchedule readSchedule(ResultSet rs, StockCountSchedule scs) throws SQLException {
		scs.setID(rs.getLong(1));
		scs.setCustomer(new Customer(rs.getLong(2)));
		scs.setCode(rs.getString(3));
		scs.setDescription(rs.getString(4));
		scs.setReplenishmentType(rs.getInt(5));
		scs.setSystemUserID(rs.getLong(6));
		scs.setTimestamp(rs.getTimestamp(7));
		return scs;
	}

	/**
	 * idx is the position of the point id; with idx 1 the customer name is column 9. Department
	 * and customer objects are built fresh for every row, so rows of the same department do not
	 * share one object.
	 */
	private static DistributionPoint readPoint(ResultSet rs, int idx) throws SQLException {
		Customer customer = new Customer(rs.getLong(idx + 6));
		customer.setNumber(rs.getLong(idx + 7));
		customer.setName(rs.getString(idx + 8));
		Department dep = new Department(rs.getLong(idx + 3));
		dep.setNumber(rs.getLong(idx + 4));
		dep.setDescription(rs.getString(idx + 5));
		dep.setCustomer(customer);
		DistributionPoint dp = new DistributionPoint(rs.getLong(idx));
		dp.setDistributionPointNumber(rs.getLong(idx + 1));
		dp.setDescription(rs.getString(idx + 2));
		dp.setDepartment(dep);
		return dp;
	}

	/**
	 * Runs in its own transaction. Each department gets a Customer that holds only customerID.
	 */
	public ArrayList getAllDeptForCustomer(final long customerID) throws ServerArchipelException {
		return inTransaction(trans -> query(trans, "select DEPARTMENT_ID, DEPARTMENTNUMBER, DESCRIPTION from DEPARTMENT where CUSTOMER_ID = ? "
				+ "order by DEPARTMENTNUMBER", rs -> {
					Department dep = new Department(rs.getLong(1));
					dep.setNumber(rs.getLong(2));
					dep.setDescription(rs.getString(3));
					dep.setCustomer(new Customer(customerID));
					return dep;
				}, customerID));
	}

	/**
	 * Filters on both customer and schedule id, so a schedule of another customer yields no days.
	 */
	public ArrayList getScheduledDays(long customerID, long stockCountScheduleID) throws ServerArchipelException {
		return inTransaction(trans -> query(trans, "select D.DAY_ID, D.DAYNUMBER from STOCKCOUNTSCHEDULE S "
				+ "join STOCKCOUNTSCHEDULEDAY SDY on SDY.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID join DAY D on D.DAY_ID = SDY.DAY_ID "
				+ "where S.CUSTOMER_ID = ? and S.STOCKCOUNTSCHEDULE_ID = ? order by D.DAYNUMBER", rs -> {
					Day day = new Day(rs.getLong(1));
					day.setDayNumber(rs.getInt(2));
					return day;
				}, customerID, stockCountScheduleID));
	}

	/**
	 * Whether another schedule of the customer than the one given already counts the
	 * distribution point on the day.
	 */
	public boolean isDistribuionPointAlreadyScheduled(long customerID, long stockCountScheduleID, long distributionPointID, long dayID)
			throws ServerArchipelException {
		// Lists the matching schedule ids and only checks that the list is not empty. The <>
		// leaves out the given schedule, so only other schedules of the customer count.
		return !inTransaction(trans -> query(trans, "select S.STOCKCOUNTSCHEDULE_ID from STOCKCOUNTSCHEDULE S "
				+ "join STOCKCOUNTSCHEDULEDIST SD on SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID "
				+ "join STOCKCOUNTSCHEDULEDAY SDY on SDY.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID "
				+ "where S.CUSTOMER_ID = ? and S.STOCKCOUNTSCHEDULE_ID <> ? and SD.DISTRIBUTIONPOINT_ID = ? and SDY.DAY_ID = ?",
				rs -> rs.getLong(1), customerID, stockCountScheduleID, distributionPointID, dayID)).isEmpty();
	}

	public ArrayList getAllSchedulesForCustomerForDay(Transaction trans, long customerID, long dayID, int replenishmentType)
			throws ServerArchipelException {
		// dayID is a DAY_ID here, unlike the day numbers that ON_DAY takes.
		String sql = "select " + FIELDS + " from STOCKCOUNTSCHEDULE S where S.CUSTOMER_ID = ? and exists (select 1 from STOCKCOUNTSCHEDULEDAY SDY "
				+ "where SDY.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID and SDY.DAY_ID = ?) ";
		// -1 or below means any replenishment type. For example, 2 adds the filter and a third
		// parameter.
		if (replenishmentType > -1) {
			return query(trans, sql + "and S.REPLENISHMENTTYPE = ? order by S.STOCKCOUNTSCHEDULE_ID", rs -> readSchedule(rs, new StockCountSchedule()),
					customerID, dayID, replenishmentType);
		}
		return query(trans, sql + "order by S.STOCKCOUNTSCHEDULE_ID", rs -> readSchedule(rs, new StockCountSchedule()), customerID, dayID);
	}

	public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(Transaction trans, long customerID)
			throws ServerArchipelException {
		return query(trans, "select " + FIELDS + " from STOCKCOUNTSCHEDULE where CUSTOMER_ID = ? order by STOCKCOUNTSCHEDULE_ID",
				rs -> readSchedule(rs, new StockCountSchedule()), customerID);
	}

	/**
	 * Reads POINT_FIELDS from column 1 and the order columns 10 to 13. A null order id, meaning
	 * the left join found no order, gives an order with id -1. Column 12, the order's timestamp,
	 * fills both time and timestamp.
	 */
	private StockCountOrder readOrder(ResultSet rs) throws SQLException {
		DistributionPoint dp = readPoint(rs, 1);
		long orderID = rs.getLong(10);
		StockCountOrder sco = new StockCountOrder(rs.wasNull() ? -1 : orderID);
		sco.setCustomerID(dp.getDepartment().getCustomer().getID());
		sco.setCustomerNumber(dp.getDepartment().getCustomer().getNumber());
		sco.setCustomerName(dp.getDepartment().getCustomer().getName());
		sco.setDepartmentNumber(dp.getDepartment().getNumber());
		sco.setDepartmentDescription(dp.getDepartment().getDescription());
		sco.setDpointID(dp.getID());
		sco.setDpointNumber(dp.getDistributionPointNumber());
		sco.setDpointDescription(dp.getDescription());
		sco.setStatus(rs.getInt(11));
		sco.setTime(rs.getTimestamp(12));
		sco.setTimestamp(rs.getTimestamp(12));
		sco.setSystemUserID(rs.getLong(13));
		return sco;
	}

	/**
	 * The counts expected on the date: every distribution point that a schedule counts on its
	 * weekday, with the status of its order of that date (0 when none has come in).
	 */
	public ArrayList getExpectedStockCountOrders(Transaction trans, Date date) throws ServerArchipelException {
		// Parameters follow placeholder order: the order date in the left join comes before the
		// weekday number for ON_DAY. distinct folds the duplicate rows of a point that several
		// schedules count on that day, and nvl turns a missing order's status into 0.
		return query(trans, "select distinct " + POINT_FIELDS + ", IO.INTERNETORDER_ID, nvl(IO.STATUS, 0), IO.TIMESTAMP, IO.SYSTEMUSER_ID "
				+ POINT_FROM + "left join INTERNETORDER IO on IO.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and IO.ORDERDATE = ? "
				+ "where " + ON_DAY + "order by C.CUSTOMERNUMBER, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER",
				this::readOrder, date, ABSUtil.getABSDayOfWeek(date));
	}

	/**
	 * The counts that came in (confirmed or processed orders) on the date; without onlyReceived
	 * only those of distribution points that no schedule counts on that weekday.
	 */
	public ArrayList getReceivedAndNotExpectedStockCountOrders(Transaction trans, Date date, boolean onlyReceived)
			throws ServerArchipelException {
		// Starts from the orders, so only points with an order of status 2 or higher on the date
		// appear.
		String sql = "select " + POINT_FIELDS + ", IO.INTERNETORDER_ID, IO.STATUS, IO.TIMESTAMP, IO.SYSTEMUSER_ID "
				+ "from INTERNETORDER IO join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID "
				+ "where IO.ORDERDATE = ? and IO.STATUS >= 2 ";
		if (onlyReceived) {
			return query(trans, sql + "order by C.CUSTOMERNUMBER, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER", this::readOrder, date);
		}
		// The not exists drops points that any schedule counts on the date's weekday. The date is
		// bound for ORDERDATE first, then its weekday number for ON_DAY.
		return query(trans, sql + "and not exists (select 1 from STOCKCOUNTSCHEDULE S join STOCKCOUNTSCHEDULEDIST SD "
				+ "on SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID where SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and " + ON_DAY + ") "
				+ "order by C.CUSTOMERNUMBER, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER", this::readOrder, date, ABSUtil.getABSDayOfWeek(date));
	}

	/**
	 * The expected count of the order's distribution point on the date, or null when no schedule
	 * counts it on that weekday.
	 */
	public StockCountOrder getStockCountOrderDetails(Transaction trans, long internetOrderID, Date date) throws ServerArchipelException {
		// The inner join on INTERNETORDER and ON_DAY together require the order to exist and its
		// point to be scheduled on the date's weekday. Only the first row is used.
		ArrayList<StockCountOrder> orders = query(trans, "select distinct " + POINT_FIELDS + ", IO.INTERNETORDER_ID, IO.STATUS, IO.TIMESTAMP, "
				+ "IO.SYSTEMUSER_ID " + POINT_FROM + "join INTERNETORDER IO on IO.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
				+ "where IO.INTERNETORDER_ID = ? and " + ON_DAY, this::readOrder, internetOrderID, ABSUtil.getABSDayOfWeek(date));
		return orders.isEmpty() ? null : orders.get(0);
	}

	/**
	 * The customer's schedules with their counting days (day numbers, comma separated) and the
	 * number of their distribution points that the web user sees (-1: all).
	 */
	public ArrayList getAllSchedulesForCustomer(Transaction trans, long customerID, long languageID, final long webUserID)
			throws ServerArchipelException {
		// Two more queries run for each schedule: one for its days and one for its point count.
		ArrayList<StockCountScheduleWeb> schedules = query(trans, "select STOCKCOUNTSCHEDULE_ID, REPLENISHMENTTYPE from STOCKCOUNTSCHEDULE "
				+ "where CUSTOMER_ID = ? order by STOCKCOUNTSCHEDULE_ID", rs -> {
					StockCountScheduleWeb scw = new StockCountScheduleWeb(rs.getLong(1));
					scw.setReplenishmentType(rs.getInt(2));
					return scw;
				}, customerID);
		for (StockCountScheduleWeb scw : schedules) {
			String days = "";
			for (Object day : query(trans, "select D.DAYNUMBER from STOCKCOUNTSCHEDULEDAY SDY join DAY D on D.DAY_ID = SDY.DAY_ID "
					+ "where SDY.STOCKCOUNTSCHEDULE_ID = ? order by D.DAYNUMBER", rs -> rs.getInt(1), scw.getID())) {
				// Joins the day numbers in ascending order: days 1, 3 and 5 give "1,3,5", and a
				// schedule without days gets an empty string.
				days = days.length() == 0 ? String.valueOf(day) : days + "," + day;
			}
			scw.setDays(days);
			String sql = "select count(*) " + POINT_FROM + "where S.STOCKCOUNTSCHEDULE_ID = ? ";
			// With a web user, the count covers only the departments that WEBUSER_FILTER allows,
			// and the web user id is bound after the schedule id; otherwise every point is
			// counted. count(*) returns one row, so the first element is the count, 0 for a
			// schedule without points.
			ArrayList<Integer> count = webUserID > 0 ? query(trans, sql + WEBUSER_FILTER, rs -> rs.getInt(1), scw.getID(), webUserID)
					: query(trans, sql, rs -> rs.getInt(1), scw.getID());
			scw.setNumberOfDistributionPoints(count.get(0));
		}
		return schedules;
	}

	public boolean existsStockCountScheduleForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		// Reads every schedule id of the customer and only checks that at least one came back.
		return !query(trans, "select STOCKCOUNTSCHEDULE_ID from STOCKCOUNTSCHEDULE where CUSTOMER_ID = ?", rs -> rs.getLong(1), customerID).isEmpty();
	}

	/**
	 * The first date from today on whose weekday a schedule of the customer (of the replenishment
	 * type, -1 any) counts, or null when its schedules have no days.
	 */
	public Date getNextCountDateForCustomer(Transaction trans, long customerID, int replenishmentType) throws ServerArchipelException {
		String sql = "select distinct D.DAYNUMBER from STOCKCOUNTSCHEDULE S join STOCKCOUNTSCHEDULEDAY SDY on SDY.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID "
				+ "join DAY D on D.DAY_ID = SDY.DAY_ID where S.CUSTOMER_ID = ? ";
		ArrayList<Integer> days = replenishmentType > -1
				? query(trans, sql + "and S.REPLENISHMENTTYPE = ?", rs -> rs.getInt(1), customerID, replenishmentType)
				: query(trans, sql, rs -> rs.getInt(1), customerID);
		// The loop tries today and the next six days and stops at the first whose weekday number
		// is among the schedule days. When days is empty the loop does not run, and null is also
		// returned when no weekday matches.
		Date date = Date.valueOf(java.time.LocalDate.now());
		for (int i = 0; i < 7 && !days.isEmpty(); i++) {
			// Wraps the result of getDatePlusDays as a java.sql.Date so it can be checked and
			// returned.
			Date candidate = new Date(ABSUtil.getDatePlusDays(date, i).getTime());
			if (days.contains(ABSUtil.getABSDayOfWeek(candidate))) {
				return candidate;
			}
		}
		return null;
	}

	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(Transaction trans, long customerID)
			throws ServerArchipelException {
		return query(trans, "select STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DESCRIPTION from STOCKCOUNTSCHEDULE where CUSTOMER_ID = ? "
				+ "order by STOCKCOUNTSCHEDULE_ID", rs -> {
					LAReplenishmentScheduleDTO dto = new LAReplenishmentScheduleDTO();
					dto.setReplenishmentScheduleID(rs.getLong(1));
					dto.setCustomerID(rs.getLong(2));
					dto.setCode(rs.getString(3));
					dto.setDescription(rs.getString(4));
					return dto;
				}, customerID);
	}

	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(Transaction trans, long customerID)
			throws ServerArchipelException {
		return query(trans, "select SD.STOCKCOUNTSCHEDULE_ID, SD.DISTRIBUTIONPOINT_ID from STOCKCOUNTSCHEDULE S "
				+ "join STOCKCOUNTSCHEDULEDIST SD on SD.STOCKCOUNTSCHEDULE_ID = S.STOCKCOUNTSCHEDULE_ID where S.CUSTOMER_ID = ? "
				+ "order by SD.STOCKCOUNTSCHEDULE_ID, SD.DISTRIBUTIONPOINT_ID", rs -> {
					LAReplenishmentScheduleDeptDTO dto = new LAReplenishmentScheduleDeptDTO();
					dto.setReplenishmentScheduleID(rs.getLong(1));
					// The schedule's distribution point id is handed over as the consumption point
					// id.
					dto.setConsumptionPointID(rs.getLong(2));
					return dto;
				}, customerID);
	}

	public ArrayList<StockCountScheduleDist> getDistributionPointsToCount(Transaction trans, long customerID, long stockCountScheduleID,
			long webUserID, int dayNumber, long fromDepartmentNo, long toDepartmentNo) throws ServerArchipelException {
		// Each optional clause appends its placeholder and its value together, so params stays in
		// step with the SQL. For example, customer 10, day 2, schedule 0, departments from 100 to
		// -1 and web user 0 add only the lower department bound, giving params [10, 2, 100].
		ArrayList<Object> params = new ArrayList<Object>();
		String sql = "select " + POINT_FIELDS + ", min(S.STOCKCOUNTSCHEDULE_ID) " + POINT_FROM + "where C.CUSTOMER_ID = ? and " + ON_DAY;
		params.add(customerID);
		params.add(dayNumber);
		if (stockCountScheduleID > 0) {
			sql += "and S.STOCKCOUNTSCHEDULE_ID = ? ";
			params.add(stockCountScheduleID);
		}
		// -1 leaves that end of the department-number range open; both bounds are inclusive.
		if (fromDepartmentNo > -1) {
			sql += "and DEP.DEPARTMENTNUMBER >= ? ";
			params.add(fromDepartmentNo);
		}
		if (toDepartmentNo > -1) {
			sql += "and DEP.DEPARTMENTNUMBER <= ? ";
			params.add(toDepartmentNo);
		}
		if (webUserID > 0) {
			sql += WEBUSER_FILTER;
			params.add(webUserID);
		}
		// Grouping by the point columns gives one row per distribution point even when several
		// schedules count it that day. min picks the lowest schedule id, which is read back from
		// column 10.
		sql += "group by " + POINT_FIELDS + "order by DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";
		return query(trans, sql, rs -> {
			StockCountScheduleDist scsd = new StockCountScheduleDist();
			scsd.setDistributionPoint(readPoint(rs, 1));
			scsd.setStockCountSchedule(new StockCountSchedule(rs.getLong(10)));
			return scsd;
		}, params.toArray());
	}

	@Override
	public ArrayList<StockCountSchedule> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Schedules cannot be queried by SelectionCriteria; callers get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
