/*
 * Stores internet orders of distribution points with their lines, and answers the queries and bulk
 * changes of the web count screens. Header reads always join distribution point, department and
 * customer, so readOrder can attach the whole chain from one row. Lines are read by readLine and
 * written by writeLine, which both create and store call. Most finders build a where clause and a
 * parameter list side by side and hand them to getOrders, which binds them through bind. The bulk
 * deletes and updates reuse the same joins as subqueries, and the deletes here remove the lines
 * before the headers.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * INTERNETORDER and its INTERNETORDERLINE rows. Order status: 1 generated (not confirmed), 2
 * confirmed, 3 processed. Line status: -1 not counted, 0 counted, 1 processed. Line type 1 is a
 * stock line (refill to the norm stock), type 2 an order line (a standard delivery applies).
 */
@Repository
public class PDInternetOrder extends PersistenceDelegate<InternetOrder> implements IPDInternetOrder {

	/**
	 * readOrder reads by these positions: 1 to 8 are order columns, 9 and 10 the distribution
	 * point, 11 to 13 the department, and 14 to 16 the customer. The trailing space lets
	 * ORDER_FROM follow directly.
	 */
	private static final String ORDER_FIELDS = "IO.INTERNETORDER_ID, IO.DISTRIBUTIONPOINT_ID, IO.STOCKCOUNTSCHEDULE_ID, IO.ORDERDATE, "
			+ "IO.STATUS, IO.WEBUSER_ID, IO.SYSTEMUSER_ID, IO.TIMESTAMP, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DEP.DEPARTMENT_ID, "
			+ "DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME ";
	/**
	 * Inner joins, so an order only appears when its distribution point, department and customer
	 * rows exist. The aliases IO, DP, DEP and C are what every where clause in this class refers
	 * to.
	 */
	private static final String ORDER_FROM = "from INTERNETORDER IO join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID "
			+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID ";
	/**
	 * Starts with " and", so it can only follow a where clause that already has a condition. It
	 * takes one parameter, the web user id, and keeps departments linked to that user through
	 * WEBUSERCUSTOMER and WEBUSERDEPARTMENT.
	 */
	private static final String WEBUSER_FILTER = " and DEP.DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD "
			+ "where WUC.WEBUSER_ID = ? and WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID) ";
	/**
	 * readLine reads these 13 columns by position. CREATE_LINE puts INTERNETORDER_ID in front of
	 * them, which is why it has 14 placeholders.
	 */
	private static final String LINE_FIELDS = "INTERNETORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STATUS, QUANTITY, "
			+ "NORMSTOCKAMOUNT, STANDARDDELIVERYAMOUNT, LINETYPE, FIXEDAMOUNT, DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP";

	private final String CREATE_LINE;
	private final String STORE_LINE;
	private final String LOAD_LINES;
	private final String GET_LINE;
	private final String GET_ORDER;
	private final String DELETE_LINES;
	private final String LINES_FOR_SCS;
	private final String COUNTED_CUSTOMERS;
	private final String DEPARTMENTS_FOR_DATE;
	private final String REFERENCE_DETAILS;

	public PDInternetOrder() {
		super();
		CREATE = "insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID, ORDERDATE, STATUS, WEBUSER_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update INTERNETORDER set DISTRIBUTIONPOINT_ID = ?, STOCKCOUNTSCHEDULE_ID = ?, ORDERDATE = ?, STATUS = ?, WEBUSER_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?";
		LOAD = "select " + ORDER_FIELDS + ORDER_FROM + "where IO.INTERNETORDER_ID = ?";
		REMOVE = "delete from INTERNETORDER where INTERNETORDER_ID = ?";
		// Placeholder 1 is the order id and 2 the line id, followed by the other 12 line columns.
		CREATE_LINE = "insert into INTERNETORDERLINE (INTERNETORDER_ID, " + LINE_FIELDS + ") values (" + getParams(14) + ")";
		STORE_LINE = "update INTERNETORDERLINE set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STATUS = ?, QUANTITY = ?, "
				+ "NORMSTOCKAMOUNT = ?, STANDARDDELIVERYAMOUNT = ?, LINETYPE = ?, FIXEDAMOUNT = ?, DELIVERYVARIATIONS_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where INTERNETORDERLINE_ID = ?";
		// Lines come back in product, size definition and finishing method order; loadLines keeps
		// that order.
		LOAD_LINES = "select " + LINE_FIELDS + " from INTERNETORDERLINE where INTERNETORDER_ID = ? order by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID";
		GET_LINE = "select " + LINE_FIELDS + " from INTERNETORDERLINE where INTERNETORDER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and FINISHINGMETHOD_ID = ?";
		GET_ORDER = "select INTERNETORDER_ID from INTERNETORDER where DISTRIBUTIONPOINT_ID = ? and ORDERDATE = ?";
		DELETE_LINES = "delete from INTERNETORDERLINE where INTERNETORDER_ID = ?";
		// Five parameters: the date twice for the standard delivery subquery, then the point id,
		// then the date twice for the product list window. A missing norm stock reads as 0 through
		// nvl. The sum is NULL when no standard delivery line is active, and getCollectionForSCS
		// relies on that NULL.
		LINES_FOR_SCS = "select PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, nvl(PLPD.NORMSTOCKAMOUNT, 0), "
				+ "(select sum(SDL.STANDARDAMOUNT) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
				+ "and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)) "
				+ "from PRODUCTLISTPERDISTRIBPOINT PLPD where PLPD.DISTRIBUTIONPOINT_ID = ? and (PLPD.DATEACTIVE is null or PLPD.DATEACTIVE <= ?) "
				+ "and (PLPD.DATEINACTIVE is null or PLPD.DATEINACTIVE > ?) order by PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID";
		// Distinct names of customers that have an unconfirmed order entered by this web user with
		// at least one counted (status 0) line.
		COUNTED_CUSTOMERS = "select distinct C.NAME " + ORDER_FROM + "where IO.WEBUSER_ID = ? and IO.STATUS = 1 and exists (select 1 from INTERNETORDERLINE IOL "
				+ "where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID and IOL.STATUS = 0) order by C.NAME";
		// Ends with a space, so WEBUSER_FILTER or the order by can be appended directly.
		DEPARTMENTS_FOR_DATE = "select distinct DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION " + ORDER_FROM
				+ "where C.CUSTOMER_ID = ? and IO.ORDERDATE = ? ";
		// min picks one description when the product has several rows in PRODUCT_DESC.
		REFERENCE_DETAILS = "select P.CODE, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID) from PRODUCT P "
				+ "where P.PRODUCT_ID = ?";
	}

	/**
	 * Binds each argument at its 1-based position, choosing the setter by runtime type. Example:
	 * bind(stmt, 5L, null, 2) calls setLong(1, 5), setNull(2, NUMERIC) and setInt(3, 2). A null is
	 * therefore always sent as a numeric NULL. Timestamps and other types go through setObject.
	 */
	private static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				stmt.setNull(i + 1, Types.NUMERIC);
			} else if (params[i] instanceof Long) {
				stmt.setLong(i + 1, (Long) params[i]);
			} else if (params[i] instanceof Integer) {
				stmt.setInt(i + 1, (Integer) params[i]);
			} else if (params[i] instanceof Date) {
				stmt.setDate(i + 1, (Date) params[i]);
			} else {
				stmt.setObject(i + 1, params[i]);
			}
		}
	}

	/**
	 * Ids of zero or below become SQL NULL. Example: -1 for a missing web user, or -999 from
	 * readLine for a missing delivery variation, is written as NULL.
	 */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Binds the seven header columns from position start onward. create passes 2 because the id
	 * takes position 1. store passes 1 and binds the id itself at 8, matching the where of STORE.
	 */
	private void bindOrder(PreparedStatement stmt, InternetOrder io, long sysUserID, int start) throws SQLException {
		stmt.setLong(start, io.getDistributionPoint().getID());
		// A missing schedule or web user is passed as -1 so that setID writes NULL.
		setID(stmt, start + 1, io.getStockCountSchedule() != null ? io.getStockCountSchedule().getID() : -1);
		stmt.setDate(start + 2, io.getDate());
		stmt.setInt(start + 3, io.getStatus());
		setID(stmt, start + 4, io.getWebUser() != null ? io.getWebUser().getID() : -1);
		stmt.setLong(start + 5, sysUserID);
		stmt.setTimestamp(start + 6, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InternetOrder io, long sysUserID) throws Exception {
		// The header row is inserted before its lines, which are written with the new id.
		long id = getTableNextID(conn, "INTERNETORDER");
		io.setID(id);
		stmt.setLong(1, id);
		bindOrder(stmt, io, sysUserID, 2);
		stmt.execute();
		if (io.getInternetOrderLines() != null) {
			for (Iterator it = io.getInternetOrderLines().iterator(); it.hasNext();) {
				// create is true, so writeLine keeps a line id above zero and only draws a new id
				// for lines that have none.
				writeLine(conn, id, (InternetOrderLine) it.next(), sysUserID, true);
			}
		}
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InternetOrder io, long sysUserID) throws Exception {
		bindOrder(stmt, io, sysUserID, 1);
		stmt.setLong(8, io.getID());
		if (stmt.executeUpdate() == 0) {
			// A header update of zero rows means the order does not exist; the lines are not
			// touched in that case.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		if (io.getInternetOrderLines() != null) {
			for (Iterator it = io.getInternetOrderLines().iterator(); it.hasNext();) {
				InternetOrderLine line = (InternetOrderLine) it.next();
				// Lines without an id (0 or less) are inserted and the others updated. Rows of
				// lines no longer in the list are left in the table.
				writeLine(conn, io.getID(), line, sysUserID, line.getID() <= 0);
			}
		}
	}

	/**
	 * Writes one line with its own statement, which is closed in finally. In create mode positions
	 * 1 and 2 are the order id and the line id, so the columns run from 3 to 14. In store mode
	 * they run from 1 to 12 and the line id goes last at 13, matching STORE_LINE.
	 */
	private long writeLine(Connection conn, long orderID, InternetOrderLine line, long sysUserID, boolean create) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(create ? CREATE_LINE : STORE_LINE);
			int i = 1;
			if (create) {
				if (line.getID() <= 0) {
					// The new id is stored on the line, so callers and the returned value see it.
					line.setID(getTableNextID(conn, "INTERNETORDERLINE"));
				}
				stmt.setLong(i++, orderID);
				stmt.setLong(i++, line.getID());
			}
			stmt.setLong(i++, line.getProduct().getID());
			stmt.setLong(i++, line.getSizeDefinition().getID());
			stmt.setLong(i++, line.getFinishingMethod().getID());
			stmt.setInt(i++, line.getStatus());
			stmt.setInt(i++, line.getQuantity());
			stmt.setInt(i++, line.getNormStockAmount());
			stmt.setInt(i++, line.getStandardDeliveryAmount());
			stmt.setInt(i++, line.getType());
			stmt.setString(i++, line.isFixedAmount() ? "Y" : "N");
			// A delivery variation id of 0 or below, including the -999 marker, is written as
			// NULL.
			setID(stmt, i++, line.getDeliveryVariationID());
			stmt.setLong(i++, sysUserID);
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			if (!create) {
				stmt.setLong(i, line.getID());
				// Zero updated rows means the line id does not exist; this is raised as
				// NO_DATA_FOUND.
				if (stmt.executeUpdate() == 0) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
			} else {
				stmt.execute();
			}
			return line.getID();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Builds customer, department and distribution point from the joined columns and links them,
	 * so io.getDistributionPoint().getDepartment().getCustomer() is filled without further
	 * queries.
	 */
	private void readOrder(ResultSet rs, InternetOrder io) throws SQLException {
		io.setID(rs.getLong(1));
		Customer customer = new Customer(rs.getLong(14));
		customer.setNumber(rs.getLong(15));
		customer.setName(rs.getString(16));
		Department dep = new Department(rs.getLong(11));
		dep.setNumber(rs.getLong(12));
		dep.setDescription(rs.getString(13));
		dep.setCustomer(customer);
		DistributionPoint dp = new DistributionPoint(rs.getLong(2));
		dp.setDistributionPointNumber(rs.getLong(9));
		dp.setDescription(rs.getString(10));
		dp.setDepartment(dep);
		io.setDistributionPoint(dp);
		long scheduleID = rs.getLong(3);
		// getLong gives 0 for NULL, so wasNull decides whether a schedule is attached at all; the
		// same check is used for the web user below.
		io.setStockCountSchedule(rs.wasNull() ? null : new StockCountSchedule(scheduleID));
		io.setDate(rs.getDate(4));
		io.setStatus(rs.getInt(5));
		long webUserID = rs.getLong(6);
		io.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		io.setSystemUserID(rs.getLong(7));
		io.setTimestamp(rs.getTimestamp(8));
	}

	private InternetOrderLine readLine(ResultSet rs) throws SQLException {
		InternetOrderLine line = new InternetOrderLine(rs.getLong(1));
		line.setProduct(new Product(rs.getLong(2)));
		line.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
		line.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
		line.setStatus(rs.getInt(5));
		line.setQuantity(rs.getInt(6));
		line.setNormStockAmount(rs.getInt(7));
		line.setStandardDeliveryAmount(rs.getInt(8));
		line.setType(rs.getInt(9));
		line.setFixedAmount("Y".equals(rs.getString(10)));
		long dvID = rs.getLong(11);
		// A NULL delivery variation is marked as -999. writeLine turns that back into NULL through
		// setID, so a read-then-store keeps the column empty.
		line.setDeliveryVariationID(rs.wasNull() ? -999 : (int) dvID);
		line.setSystemUserID(rs.getLong(12));
		line.setTimestamp(rs.getTimestamp(13));
		return line;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InternetOrder io) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, io.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readOrder(rs, io);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadDetails(Transaction trans, InternetOrder io) throws ServerArchipelException {
		// Details are all lines of the order, stock lines and order lines alike.
		io.setInternetOrderLines(loadLines(trans, io.getID(), true, true));
	}

	private ArrayList loadLines(Transaction trans, long orderID, boolean stockLines, boolean orderLines) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LOAD_LINES);
			stmt.setLong(1, orderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrderLine line = readLine(rs);
				// Type 2 counts as an order line; every other type, not only 1, counts as a stock
				// line. Example: a type 1 line is dropped when stockLines is false.
				if ((line.getType() == 2 && orderLines) || (line.getType() != 2 && stockLines)) {
					lines.add(line);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return lines;
	}

	/**
	 * Either argument may be null. A failure while closing goes to ExceptionHandlerServer like
	 * other failures.
	 */
	private void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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

	@Override
	public void remove(Transaction trans, long id, boolean logNoDataFoundException, boolean executeActions) throws ServerArchipelException {
		// The order's lines are deleted first, then the header through the inherited remove.
		execute(trans, DELETE_LINES, id);
		super.remove(trans, id, logNoDataFoundException, executeActions);
	}

	/**
	 * Binds the parameters in order and returns the update count. 0 is returned when nothing
	 * matched, or when the handler returns instead of throwing.
	 */
	private int execute(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
		return 0;
	}

	/**
	 * The orders that the where clause (after ORDER_FROM) selects, each with its lines of the types
	 * asked for; with onlyWithLines false, orders are returned without lines.
	 */
	private ArrayList<InternetOrder> getOrders(Transaction trans, String where, boolean withLines, boolean stockLines, boolean orderLines,
			Object... params) throws ServerArchipelException {
		// The headers are all read and their result set closed before any lines are loaded. Each
		// order's lines then come from a separate query. Rows are sorted by department number,
		// distribution point number and date.
		ArrayList<InternetOrder> orders = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + ORDER_FIELDS + ORDER_FROM + where
					+ " order by DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER, IO.ORDERDATE");
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrder io = new InternetOrder();
				readOrder(rs, io);
				orders.add(io);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		if (withLines) {
			for (InternetOrder io : orders) {
				io.setInternetOrderLines(loadLines(trans, io.getID(), stockLines, orderLines));
			}
		}
		return orders;
	}

	/**
	 * Where clause and parameters for the orders of a customer (or all customers when customerID is
	 * -1) from date to date, department numbers from..to (-1 open), with blank (status 1) orders
	 * or not, seen by the web user (-1 all departments).
	 */
	private ArrayList<InternetOrder> getDetail(Transaction trans, Date fromDate, Date toDate, long customerID, long fromDepartmentNo,
			long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID) throws ServerArchipelException {
		// Each optional condition adds its SQL text and its parameter together, so placeholders
		// and parameters stay in the same order. Example: customerID 0 and both department numbers
		// -1 give only the two date conditions with parameters [fromDate, toDate].
		ArrayList<Object> params = new ArrayList<>();
		String where = "where IO.ORDERDATE >= ? and IO.ORDERDATE <= ? ";
		params.add(fromDate);
		params.add(toDate);
		if (customerID > 0) {
			where += "and C.CUSTOMER_ID = ? ";
			params.add(customerID);
		}
		if (fromDepartmentNo > -1) {
			where += "and DEP.DEPARTMENTNUMBER >= ? ";
			params.add(fromDepartmentNo);
		}
		if (toDepartmentNo > -1) {
			where += "and DEP.DEPARTMENTNUMBER <= ? ";
			params.add(toDepartmentNo);
		}
		if (!blank) {
			where += "and IO.STATUS > 1 ";
		}
		// The web-user filter is added last because its placeholder comes last in the text.
		if (webUserID > 0) {
			where += WEBUSER_FILTER;
			params.add(webUserID);
		}
		return getOrders(trans, where, true, stockLines, orderLines, params.toArray());
	}

	public ArrayList getCollection(Transaction tr, Date dlvDate, long customerID, long stockCountScheduleID, long webUserID)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		String where = "where IO.ORDERDATE = ? and C.CUSTOMER_ID = ? ";
		params.add(dlvDate);
		params.add(customerID);
		// A schedule id of 0 or below means any schedule.
		if (stockCountScheduleID > 0) {
			where += "and IO.STOCKCOUNTSCHEDULE_ID = ? ";
			params.add(stockCountScheduleID);
		}
		if (webUserID > 0) {
			where += WEBUSER_FILTER;
			params.add(webUserID);
		}
		// Headers only, without lines, in getOrders' sort order.
		return getOrders(tr, where, false, true, true, params.toArray());
	}

	public ArrayList getCollection(Transaction tr, Date dlvDate, long dPointId, long donId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getDetailCollection(Transaction tr, Date dlvDate, long dPointId, long productId, long departmentId,
			boolean onlyLinesYouAreResponsiblefor, boolean doNotReturnLineInThisFilter, boolean clearBatchCount, long activeUserId,
			boolean forTotClearBatchCount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getDetailCollection(Transaction tr, Date fromDate, Date toDate, long dPointId, long productId, long departmentId,
			boolean onlyLinesYouAreResponsiblefor, boolean doNotReturnLineInThisFilter, boolean clearBatchCount, long activeUserId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getDetailCollectionForReport(Transaction tr, Date fromDate, Date toDate, long dPointId, long productId,
			long departmentId, boolean onlyLinesYouAreResponsiblefor, boolean doNotReturnLineInThisFilter, boolean clearBatchCount,
			long activeUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The blank lines of a new order of the distribution point on the date: one per product of its
	 * product list active on the date, with the norm stock and the standard delivery amount (type 2
	 * where a standard delivery line is active, else type 1).
	 */
	public ArrayList getCollectionForSCS(Transaction tr, Date dlvDate, long dPointId, long userId) throws ServerArchipelException {
		// The lines are built only in memory and carry no id. They are marked as not counted
		// (status -1), with -999 as the delivery variation, which writeLine stores as NULL.
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = tr.getConnection().prepareStatement(LINES_FOR_SCS);
			// Argument order follows the placeholders of LINES_FOR_SCS: date, date, point, date,
			// date.
			bind(stmt, dlvDate, dlvDate, dPointId, dlvDate, dlvDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrderLine line = new InternetOrderLine();
				line.setProduct(new Product(rs.getLong(1)));
				line.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				line.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				line.setNormStockAmount(rs.getInt(4));
				int standard = rs.getInt(5);
				// getInt returns 0 for NULL, so wasNull decides the type. Example: no active
				// standard line gives type 1 with amount 0, while active lines of 4 and 6 give
				// type 2 with amount 10.
				line.setType(rs.wasNull() ? 1 : 2);
				line.setStandardDeliveryAmount(standard);
				line.setStatus(-1);
				line.setDeliveryVariationID(-999);
				lines.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return lines;
	}

	public ArrayList getNotProcessedForCustomer(Transaction tr, long customerID, long webUserID, boolean newWeb) throws ServerArchipelException {
		// No date means confirmed orders of every date.
		return getNotProcessedForCustomer(tr, customerID, webUserID, newWeb, null);
	}

	/**
	 * The confirmed (status 2) orders of the customer, on the date when one is given. With newWeb
	 * only the orders that the web user entered, else the orders of the departments the web user
	 * sees (-1: all).
	 */
	public ArrayList getNotProcessedForCustomer(Transaction tr, long customerID, long webUserID, boolean newWeb, Date dlvDate)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		String where = "where C.CUSTOMER_ID = ? and IO.STATUS = 2 ";
		params.add(customerID);
		if (dlvDate != null) {
			where += "and IO.ORDERDATE = ? ";
			params.add(dlvDate);
		}
		if (webUserID > 0) {
			where += newWeb ? "and IO.WEBUSER_ID = ? " : WEBUSER_FILTER;
			params.add(webUserID);
		}
		return getOrders(tr, where, false, true, true, params.toArray());
	}

	/**
	 * Removes the customer's orders that were never confirmed (status 1) and whose date has passed.
	 */
	public void deleteObsoleteData(Transaction tr, long customerID) throws ServerArchipelException {
		// Status 1 orders dated strictly before today. The same subquery is used by both deletes,
		// so each binds the customer and today.
		String orders = "select IO.INTERNETORDER_ID " + ORDER_FROM + "where C.CUSTOMER_ID = ? and IO.STATUS = 1 and IO.ORDERDATE < ?";
		// Today is taken from the server's default time zone.
		Date today = Date.valueOf(java.time.LocalDate.now());
		// Lines go first; the header delete then selects the same orders again by status and date.
		execute(tr, "delete from INTERNETORDERLINE where INTERNETORDER_ID in (" + orders + ")", customerID, today);
		execute(tr, "delete from INTERNETORDER where INTERNETORDER_ID in (" + orders + ")", customerID, today);
	}

	public ArrayList getNotProcessedForDistrPoint(Transaction tr, long dPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void createLine(Transaction tr, long iOrderId, InternetOrderLine line) throws ServerArchipelException {
		// Always inserts; a line id above zero is kept, otherwise a new one is drawn.
		createOrStoreLine(tr, iOrderId, line, true);
	}

	public void deleteNotProcessedForDistrPoint(Transaction tr, long dPointId, long cPerson, long dCustId, long productListId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public long createOrStoreLine(Transaction tr, long iOrderId, InternetOrderLine line, boolean create) throws ServerArchipelException {
		try {
			// The system user comes from the transaction. The line id is returned, and -1 only
			// when the handler returns instead of throwing.
			return writeLine(tr.getConnection(), iOrderId, line, tr.getSysUserID(), create);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return -1;
	}

	/**
	 * Fills in the code and first description of each line's product.
	 */
	public void loadInternetOrderLineReferenceDetails(Transaction tr, InternetOrder io) throws ServerArchipelException {
		if (io.getInternetOrderLines() == null) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One statement is prepared and reused for every line. The code and description are
			// written onto the Product objects the lines hold, and a product without a row keeps
			// its values.
			stmt = tr.getConnection().prepareStatement(REFERENCE_DETAILS);
			for (Iterator it = io.getInternetOrderLines().iterator(); it.hasNext();) {
				Product product = ((InternetOrderLine) it.next()).getProduct();
				stmt.setLong(1, product.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					product.setCode(rs.getString(1));
					product.setDescription(rs.getString(2));
				}
				rs.close();
				// Setting rs to null after each close keeps finally from closing the same result
				// set again.
				rs = null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
	}

	public ArrayList changeFinishingMethod(Transaction tr, long iOrderId, long iolineId, long locationId, long handlerId, long batchId,
			long finishingMId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getNormStockAmountForLine(Transaction tr, long cdplId, long dpId, long productId, long productCategoryId,
			int sizeDifferenceCodeId, Date dlvDate, int deplMstTypeId, int amountDescriptionId, boolean isAtomic)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getNormStockAmountForLine(Transaction tr, long cdplId, long dpId, long productId, long productCategoryId,
			int sizeDifferenceCodeId, Date dlvDate, int deplMstTypeId, int amountDescriptionId, boolean isAtomic,
			ProductListPerDistributionPoint deplProdLC) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getStandardAmountQuantityForLine(Transaction tr, long productId, Date dateFrom, long customerId, long deplProdlId,
			long expeditionCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getStandardAmountQuantityForLine(Transaction tr, DistributionPoint dp, Date validFrom,
			ProductListPerDistributionPoint deplProdLC, boolean checkTimeUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The departments of the customer that have an order on the date (of those the web user sees).
	 */
	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(Transaction tr, long customerId, long webUserId, Date dlvDate)
			throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The filter is inserted before the order by. The bound parameters follow it: two
			// values without a web user, three with one.
			stmt = tr.getConnection().prepareStatement(DEPARTMENTS_FOR_DATE + (webUserId > 0 ? WEBUSER_FILTER : "")
					+ "order by DEP.DEPARTMENTNUMBER");
			if (webUserId > 0) {
				bind(stmt, customerId, dlvDate, webUserId);
			} else {
				bind(stmt, customerId, dlvDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Department dep = new Department(rs.getLong(1));
				dep.setNumber(rs.getLong(2));
				dep.setDescription(rs.getString(3));
				departments.add(dep);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return departments;
	}

	public ArrayList getDetailCollection(Transaction tr, Date fromDate, Date toDate, long dPointId, long productId, long departmentId,
			boolean onlyLinesYouAreResponsiblefor, boolean doNotReturnLineInThisFilter, boolean doNotReturnLineInThisFilterForDeplProdLC,
			long activeUserId, boolean forTotClearBatchCount) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getInternetOrders(Transaction tr, long productId, ArrayList productCategoryInBatches, long deplCodeId,
			long productDiffId, long routeId, long modelId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the customer's orders on the date that are not processed yet (status below 3), of the
	 * schedule (-1: any) and of the departments the web user sees (-1: all).
	 */
	public void deleteNotProcessedForCustomer(Transaction tr, long customerID, long scheduleID, long webUserID, Date countDate)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		// Status below 3 covers both generated (1) and confirmed (2) orders.
		String orders = "select IO.INTERNETORDER_ID " + ORDER_FROM + "where C.CUSTOMER_ID = ? and IO.ORDERDATE = ? and IO.STATUS < 3 ";
		params.add(customerID);
		params.add(countDate);
		if (scheduleID > 0) {
			orders += "and IO.STOCKCOUNTSCHEDULE_ID = ? ";
			params.add(scheduleID);
		}
		if (webUserID > 0) {
			orders += WEBUSER_FILTER;
			params.add(webUserID);
		}
		// Both statements embed the same subquery and bind the same parameter array; the lines are
		// deleted before the headers.
		execute(tr, "delete from INTERNETORDERLINE where INTERNETORDER_ID in (" + orders + ")", params.toArray());
		execute(tr, "delete from INTERNETORDER where INTERNETORDER_ID in (" + orders + ")", params.toArray());
	}

	/**
	 * The customer's orders not confirmed yet (status 1) on the count date, or from it on with
	 * future, of the schedule (-1: any) and the web user's departments: with deleteOrders they are
	 * removed, otherwise their counts are cleared. Returns the department numbers concerned,
	 * separated by commas.
	 */
	public String deleteNotConfirmedForCustomer(Transaction tr, long customerID, Date countDate, boolean deleteOrders, boolean future,
			long scheduleID, long webUserID) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		// With future, all status 1 orders from the count date onward are selected instead of only
		// those on that date.
		String where = "where C.CUSTOMER_ID = ? and IO.STATUS = 1 and IO.ORDERDATE " + (future ? ">=" : "=") + " ? ";
		params.add(customerID);
		params.add(countDate);
		if (scheduleID > 0) {
			where += "and IO.STOCKCOUNTSCHEDULE_ID = ? ";
			params.add(scheduleID);
		}
		if (webUserID > 0) {
			where += WEBUSER_FILTER;
			params.add(webUserID);
		}
		ArrayList<InternetOrder> orders = getOrders(tr, where, false, true, true, params.toArray());
		String departments = "";
		for (InternetOrder io : orders) {
			if (deleteOrders) {
				remove(tr, io.getID());
			} else {
				// Clearing resets every line of the order to quantity 0 and status -1, stamped
				// with the transaction's user.
				execute(tr, "update INTERNETORDERLINE set QUANTITY = 0, STATUS = -1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?",
						tr.getSysUserID(), new Timestamp(System.currentTimeMillis()), io.getID());
			}
			String number = String.valueOf(io.getDistributionPoint().getDepartment().getNumber());
			// Wrapping both sides in commas matches whole numbers only. Example: orders in
			// departments 12, 1 and 12 give "12,1", because ",12," does not contain ",1,".
			if (!("," + departments + ",").contains("," + number + ",")) {
				departments = departments.length() == 0 ? number : departments + "," + number;
			}
		}
		return departments;
	}

	/**
	 * The customer's order of the distribution point (or, with distributionID -1, of the first
	 * point of the department) on the date, with its lines, or null.
	 */
	public InternetOrder getInternetOrderForDistributionPoint(Transaction tr, Date dlvDate, long customerID, long departmentID,
			long distributionID, String tom, int deliveryDayDetermination) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		String where = "where IO.ORDERDATE = ? and C.CUSTOMER_ID = ? ";
		params.add(dlvDate);
		params.add(customerID);
		if (departmentID > 0) {
			where += "and DEP.DEPARTMENT_ID = ? ";
			params.add(departmentID);
		}
		// With no point given, all points of the department or customer match.
		if (distributionID > 0) {
			where += "and DP.DISTRIBUTIONPOINT_ID = ? ";
			params.add(distributionID);
		}
		ArrayList<InternetOrder> orders = getOrders(tr, where, true, true, true, params.toArray());
		// The first order in getOrders' sort order, which is the lowest department number and then
		// the lowest point number, with its lines; null when none.
		return orders.isEmpty() ? null : orders.get(0);
	}

	public void createInternetOrdersForWeb(Transaction tr, long expeditionCodeId, long deplCodeId, Date dlvDate, long dPointId)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds only the department and point parameters. The caller must already have added every
	 * value for placeholders before the subquery, plus the customer and the date, in that order.
	 */
	private String ordersOf(long departmentID, long distributionID, ArrayList<Object> params) {
		String orders = "select IO.INTERNETORDER_ID " + ORDER_FROM + "where C.CUSTOMER_ID = ? and IO.ORDERDATE = ? ";
		if (departmentID > 0) {
			orders += "and DEP.DEPARTMENT_ID = ? ";
			params.add(departmentID);
		}
		if (distributionID > 0) {
			orders += "and DP.DISTRIBUTIONPOINT_ID = ? ";
			params.add(distributionID);
		}
		return orders;
	}

	/**
	 * Clears the counts (quantity 0, not counted) of the unconfirmed orders of the department or
	 * distribution point on the date.
	 */
	public void clearCountsForDepartment(Transaction tr, long customerID, long departmentID, long distributionID, Date countDate)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		// Parameter order follows the final statement: system user, timestamp, customer and date,
		// then what ordersOf adds.
		params.add(tr.getSysUserID());
		params.add(new Timestamp(System.currentTimeMillis()));
		params.add(customerID);
		params.add(countDate);
		String orders = ordersOf(departmentID, distributionID, params);
		// " and IO.STATUS = 1" is placed inside the parentheses, so it narrows the subquery; it
		// takes no parameter.
		execute(tr, "update INTERNETORDERLINE set QUANTITY = 0, STATUS = -1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID in ("
				+ orders + " and IO.STATUS = 1)", params.toArray());
	}

	/**
	 * Sets the confirmed (status 2) orders of the department or distribution point on the date back
	 * to status 1.
	 */
	public void revokeConfirmation(Transaction tr, long customerID, long departmentID, long distributionID, Date countDate)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<>();
		params.add(tr.getSysUserID());
		params.add(new Timestamp(System.currentTimeMillis()));
		params.add(customerID);
		params.add(countDate);
		String orders = ordersOf(departmentID, distributionID, params);
		// STATUS = 2 in the outer where leaves orders in any other status unchanged.
		execute(tr, "update INTERNETORDER set STATUS = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS = 2 and INTERNETORDER_ID in ("
				+ orders + ")", params.toArray());
	}

	public void revokeConfirmationPerInternetOrders(Transaction tr, ArrayList<InternetOrder> internetOrders) throws ServerArchipelException {
		for (InternetOrder io : internetOrders) {
			execute(tr, "update INTERNETORDER set STATUS = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS = 2 and INTERNETORDER_ID = ?",
					tr.getSysUserID(), new Timestamp(System.currentTimeMillis()), io.getID());
			// The in-memory status is set to 1 whatever the update count was.
			io.setStatus(1);
		}
	}

	/**
	 * Stores the counts entered on the web: a line with a quantity becomes counted (status 0); the
	 * order takes the status and web user given. An order (or line) that was only generated for
	 * display and never saved is created with its id.
	 */
	public void updateInternetOrdersForWeb(Transaction tr, InternetOrder io) throws ServerArchipelException {
		// A missing web user is passed as null, which bind writes as a numeric NULL.
		int updated = execute(tr, "update INTERNETORDER set STATUS = ?, WEBUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?",
				io.getStatus(), io.getWebUser() != null ? io.getWebUser().getID() : null, tr.getSysUserID(),
				new Timestamp(System.currentTimeMillis()), io.getID());
		if (updated == 0) {
			// Zero updated rows means the header was never saved; it is inserted with its current
			// id rather than a new one. The arguments follow the column order of CREATE.
			execute(tr, CREATE, io.getID(), io.getDistributionPoint().getID(),
					io.getStockCountSchedule() != null ? io.getStockCountSchedule().getID() : null, io.getDate(), io.getStatus(),
					io.getWebUser() != null ? io.getWebUser().getID() : null, tr.getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
		if (io.getInternetOrderLines() != null) {
			for (Iterator it = io.getInternetOrderLines().iterator(); it.hasNext();) {
				InternetOrderLine line = (InternetOrderLine) it.next();
				// A not-counted line (status -1) with a non-zero quantity becomes counted (0).
				// Lines with quantity 0 stay not counted, and lines in any other status keep their
				// status.
				if (line.getStatus() < 0 && line.getQuantity() != 0) {
					line.setStatus(0);
				}
				if (execute(tr, "update INTERNETORDERLINE set QUANTITY = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDERLINE_ID = ?",
						line.getQuantity(), line.getStatus(), tr.getSysUserID(), new Timestamp(System.currentTimeMillis()), line.getID()) == 0) {
					// A line the update did not find is inserted under this order, keeping its id
					// when that id is above zero.
					createOrStoreLine(tr, io.getID(), line, true);
				}
			}
		}
	}

	public ArrayList getConfirmedOrders(Transaction tr, long customerID, int status) throws ServerArchipelException {
		// Returns orders of whatever status is passed, with all their lines.
		return getOrders(tr, "where C.CUSTOMER_ID = ? and IO.STATUS = ? ", true, true, true, customerID, status);
	}

	public ArrayList<InternetOrder> getDetailCollection(Transaction tr, Date date, long customerID, long fromDepartmentNo,
			long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean calculateTotals,
			long reportRunID) throws ServerArchipelException {
		// A single date is used as both ends of the range.
		return getDetail(tr, date, date, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	public ArrayList<InternetOrder> getDetailCollection(Transaction tr, Date fromDate, Date toDate, long customerID,
			long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID,
			boolean calculateTotals, long reportRunID) throws ServerArchipelException {
		return getDetail(tr, fromDate, toDate, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	public ArrayList<InternetOrder> getDetailCollectionForReport(Transaction tr, Date fromDate, Date toDate, long customerID,
			long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID,
			long reportRunID) throws ServerArchipelException {
		return getDetail(tr, fromDate, toDate, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	public void getProcessedOrdersForCustomer(Transaction tr, long deplCodeId, LALogFile logFile) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int returnStdAmount(Transaction tr, long expeditionCodeObjectId, Date now, long depId, long distrPointId, int amount)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void processImportStockCountTransaction(Transaction tr, UniqueItem uniqueItem, DistributionPoint distrPoint, Date stockDate,
			String stockUserKeyNumber, String customerArticleNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The order of the distribution point on the date (given in milliseconds), holding only its id,
	 * or null.
	 */
	public InternetOrder getInternetOrder(Transaction tr, long distributionPointID, long dateMillis) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = tr.getConnection().prepareStatement(GET_ORDER);
			stmt.setLong(1, distributionPointID);
			// Only the first matching order's id is read; no other field is loaded.
			stmt.setDate(2, new Date(dateMillis));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new InternetOrder(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	public InternetOrderLine getInternetOrderLine(Transaction tr, long internetOrderID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = tr.getConnection().prepareStatement(GET_LINE);
			// All four values are longs, so bind uses setLong for each. Only the first matching
			// row is returned, or null when there is none.
			bind(stmt, internetOrderID, productID, sizeDefinitionID, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return readLine(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(Transaction tr, long webUserID) throws ServerArchipelException {
		ArrayList<String> names = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One parameter, the web user id; the names come back distinct and in name order.
			stmt = tr.getConnection().prepareStatement(COUNTED_CUSTOMERS);
			stmt.setLong(1, webUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return names;
	}

	@Override
	public ArrayList<InternetOrder> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
