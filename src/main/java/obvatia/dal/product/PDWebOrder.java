/*
 * Persists web orders and runs the queries and bulk statements around them, all through prepared
 * statements on the transaction's connection. create, store and loadInfo fill statements prepared
 * from the inherited CREATE, STORE and LOAD strings, sharing bindOrder and readOrder so that both
 * follow FIELDS order. The other methods build their SQL here and run it through query, which maps
 * rows with a RowReader lambda, or execute, which returns the update count. createWebOrder numbers
 * and inserts an order, createWebOrdersLinesForDistributionPoint fills it with zero-quantity
 * lines, and revokeConfirmationPerWebOrders returns processed orders to open. A web user id of 0
 * or less means none and is bound as NULL.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.WebOrder;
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

import org.springframework.stereotype.Repository;

/**
 * WEBORDER: orders by delivery date that web users place for a customer. Status 1 open, 2
 * confirmed, 3 processed (its lines became delivery variations).
 */
@Repository
public class PDWebOrder extends PersistenceDelegate<WebOrder> implements IPDWebOrder {

	/**
	 * Column order shared by CREATE, LOAD, the list queries and readOrder. readOrder reads by
	 * position, so this order cannot change without it.
	 */
	private static final String FIELDS = "WEBORDER_ID, ORDERNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, WEBUSER_ID, DELIVERYDATE, REFERENCE, STATUS, "
			+ "SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * Limits departments to those linked to the web user through WEBUSERCUSTOMER and
	 * WEBUSERDEPARTMENT. Its one placeholder, the web user id, must be bound after the base
	 * query's values.
	 */
	private static final String WEBUSER_FILTER = " and DEP.DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD "
			+ "where WUC.WEBUSER_ID = ? and WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID) ";

	private final String NEXT_NUMBER;
	private final String CREATE_LINES;

	public PDWebOrder() {
		super();
		CREATE = "insert into WEBORDER (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update WEBORDER set ORDERNUMBER = ?, BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, WEBUSER_ID = ?, DELIVERYDATE = ?, REFERENCE = ?, "
				+ "STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBORDER_ID = ?";
		LOAD = "select " + FIELDS + " from WEBORDER where WEBORDER_ID = ?";
		REMOVE = "delete from WEBORDER where WEBORDER_ID = ?";
		// The next order number within a business unit is the highest so far plus one; nvl turns a
		// unit with no orders into 0, giving 1. Example: with numbers up to 41, the result is 42.
		NEXT_NUMBER = "select nvl(max(ORDERNUMBER), 0) + 1 from WEBORDER where BUSINESSUNIT_ID = ?";
		// Inserts one zero-quantity line per product-list entry of the distribution point.
		// Placeholders, in order: order id, web user, system user, timestamp, customer,
		// distribution point, delivery date twice, and the order id again. The two dates keep only
		// entries active on that date (DATEACTIVE on or before it, DATEINACTIVE after it, NULL
		// meaning open). The customer join excludes other customers' points, and the not-exists
		// test skips combinations the order already holds, so a second run adds no duplicates.
		CREATE_LINES = "insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, QUANTITY, WEBUSER_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "select SEQ_WEBORDERLINE.nextval, ?, PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, 0, ?, ?, ? "
				+ "from PRODUCTLISTPERDISTRIBPOINT PLPD join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "where DEP.CUSTOMER_ID = ? and PLPD.DISTRIBUTIONPOINT_ID = ? and (PLPD.DATEACTIVE is null or PLPD.DATEACTIVE <= ?) "
				+ "and (PLPD.DATEINACTIVE is null or PLPD.DATEINACTIVE > ?) and not exists (select 1 from WEBORDERLINE WOL "
				+ "where WOL.WEBORDER_ID = ? and WOL.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID and WOL.PRODUCT_ID = PLPD.PRODUCT_ID "
				+ "and WOL.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID and WOL.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID)";
	}

	/**
	 * Maps the current row to one result. Unlike the java.util.function types it may throw
	 * SQLException, so lambdas can call ResultSet getters directly.
	 */
	private interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	private static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			// setObject has no SQL type to send for a null, so nulls are bound as NUMERIC. Every
			// null passed in this class is an id.
			if (params[i] == null) {
				stmt.setNull(i + 1, Types.NUMERIC);
			} else {
				stmt.setObject(i + 1, params[i]);
			}
		}
	}

	/**
	 * Prepares sql, binds params by position, adds one reader result per row and closes both
	 * resources. On error the handler runs, and if it returns, the rows gathered so far are
	 * returned.
	 */
	private <R> ArrayList<R> query(Transaction trans, String sql, RowReader<R> reader, Object... params) throws ServerArchipelException {
		ArrayList<R> result = new ArrayList<R>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs an insert, update or delete and returns the affected row count. 0 also comes back when
	 * the handler returns after a failure.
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
	 * The result set is closed before its statement; either may be null.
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

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Binds the nine FIELDS columns that follow the id, starting at start: create passes 2, behind
	 * the new id, while store passes 1 and puts the id at 10. The customer must be set; a missing
	 * web user becomes NULL.
	 */
	private void bindOrder(PreparedStatement stmt, WebOrder order, long sysUserID, int start) throws SQLException {
		stmt.setLong(start, order.getOrderNumber());
		stmt.setLong(start + 1, order.getBusinessUnitID());
		stmt.setLong(start + 2, order.getCustomer().getID());
		if (order.getWebUser() != null) {
			stmt.setLong(start + 3, order.getWebUser().getID());
		} else {
			stmt.setNull(start + 3, Types.NUMERIC);
		}
		stmt.setDate(start + 4, order.getDeliveryDate());
		stmt.setString(start + 5, order.getReference());
		stmt.setInt(start + 6, order.getStatus());
		stmt.setLong(start + 7, sysUserID);
		stmt.setTimestamp(start + 8, now());
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WebOrder order, long sysUserID) throws Exception {
		// The id is set on the order before the insert, so the object and the row share the key.
		long id = getTableNextID(conn, "WEBORDER");
		order.setID(id);
		stmt.setLong(1, id);
		bindOrder(stmt, order, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WebOrder order, long sysUserID) throws Exception {
		bindOrder(stmt, order, sysUserID, 1);
		// With start 1 the timestamp lands at 9, so the where id takes position 10.
		stmt.setLong(10, order.getID());
		// No updated row means no order has this id; it is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Fills and returns the given order, so list readers can pass a fresh WebOrder inside a
	 * lambda. Positions follow FIELDS.
	 */
	private static WebOrder readOrder(ResultSet rs, WebOrder order) throws SQLException {
		order.setID(rs.getLong(1));
		order.setOrderNumber(rs.getLong(2));
		order.setBusinessUnitID(rs.getLong(3));
		order.setCustomer(new Customer(rs.getLong(4)));
		long webUserID = rs.getLong(5);
		// wasNull must directly follow this getLong; a NULL web user then gives null rather than a
		// user with id 0.
		order.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		order.setDeliveryDate(rs.getDate(6));
		order.setReference(rs.getString(7));
		order.setStatus(rs.getInt(8));
		order.setSystemUserID(rs.getLong(9));
		order.setTimestamp(rs.getTimestamp(10));
		return order;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WebOrder order) throws Exception {
		ResultSet rs = null;
		try {
			// LOAD takes only the order id. No row raises NO_DATA_FOUND, and the caller's
			// statement stays open.
			stmt.setLong(1, order.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readOrder(rs, order);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(Transaction trans, long customerID, Date deliveryDate)
			throws ServerArchipelException {
		return query(trans, "select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and DELIVERYDATE = ? order by ORDERNUMBER",
				rs -> readOrder(rs, new WebOrder()), customerID, deliveryDate);
	}

	/**
	 * The departments that have lines in the customer's web orders of the delivery date (of those
	 * the web user sees, -1: all).
	 */
	public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(Transaction trans, long customerID, long webUserID,
			Date deliveryDate) throws ServerArchipelException {
		// distinct collapses the many lines of one department into a single row.
		String sql = "select distinct DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION from WEBORDER WO "
				+ "join WEBORDERLINE WOL on WOL.WEBORDER_ID = WO.WEBORDER_ID join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WOL.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID where WO.CUSTOMER_ID = ? and WO.DELIVERYDATE = ? ";
		RowReader<Department> reader = rs -> {
			Department dep = new Department(rs.getLong(1));
			dep.setNumber(rs.getLong(2));
			dep.setDescription(rs.getString(3));
			return dep;
		};
		// Only a positive web user id adds the filter, and that id is bound last to match the
		// placeholder WEBUSER_FILTER appends.
		if (webUserID > 0) {
			return query(trans, sql + WEBUSER_FILTER + "order by DEP.DEPARTMENTNUMBER", reader, customerID, deliveryDate, webUserID);
		}
		return query(trans, sql + "order by DEP.DEPARTMENTNUMBER", reader, customerID, deliveryDate);
	}

	/**
	 * The customer's web orders of the status (-1: any) placed with a business unit of the plant
	 * (-1: any).
	 */
	public ArrayList<WebOrder> getAllWebOrders(Transaction trans, long customerID, long languageID, int status, long plantID)
			throws ServerArchipelException {
		// params grows with each clause added, keeping placeholders and values in step. Example:
		// status 2 and plant 4 give the values customer, 2, 4.
		ArrayList<Object> params = new ArrayList<Object>();
		String sql = "select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? ";
		params.add(customerID);
		// A status of 0 or more filters; -1 or less leaves the status open.
		if (status > -1) {
			sql += "and STATUS = ? ";
			params.add(status);
		}
		// Plants are matched through their business units; a plant id of 0 or less adds no filter.
		if (plantID > 0) {
			sql += "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) ";
			params.add(plantID);
		}
		return query(trans, sql + "order by DELIVERYDATE, ORDERNUMBER", rs -> readOrder(rs, new WebOrder()), params.toArray());
	}

	/**
	 * The customer's web orders not processed yet, by delivery date.
	 */
	public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(Transaction trans, long customerID, long languageID, long plantID)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		// STATUS < 3 keeps open and confirmed orders and drops processed ones.
		String sql = "select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and STATUS < 3 ";
		params.add(customerID);
		if (plantID > 0) {
			sql += "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) ";
			params.add(plantID);
		}
		return query(trans, sql + "order by DELIVERYDATE, ORDERNUMBER", rs -> readOrder(rs, new WebOrder()), params.toArray());
	}

	public long getNextIDForWebOrder(Transaction trans, long businessUnitID) throws ServerArchipelException {
		// The aggregate yields one row even for a unit without orders, so the first result is the
		// number.
		return query(trans, NEXT_NUMBER, rs -> rs.getLong(1), businessUnitID).get(0);
	}

	/**
	 * The id of the customer's web order for the delivery date that is not processed yet (of the
	 * web user, -1: any), or -1.
	 */
	public long getWebOrderIDForDeliveryDate(Transaction trans, long customerID, long webUserID, Date deliveryDate)
			throws ServerArchipelException {
		String sql = "select WEBORDER_ID from WEBORDER where CUSTOMER_ID = ? and DELIVERYDATE = ? and STATUS < 3 ";
		// When several orders match, the lowest id is taken.
		ArrayList<Long> ids = webUserID > 0 ? query(trans, sql + "and WEBUSER_ID = ? order by WEBORDER_ID", rs -> rs.getLong(1), customerID,
				deliveryDate, webUserID) : query(trans, sql + "order by WEBORDER_ID", rs -> rs.getLong(1), customerID, deliveryDate);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/**
	 * Adds to the web order a line (quantity 0) for each product of the distribution point's
	 * product list active on the delivery date that the order does not hold yet.
	 */
	public void createWebOrdersLinesForDistributionPoint(Transaction trans, long customerID, long distributionPointID, long webOrderID,
			String tom, Date deliveryDate, long webUserID) throws ServerArchipelException {
		// Arguments follow the placeholder order of CREATE_LINES: the delivery date twice for the
		// two activity bounds, and the order id twice for the insert and the not-exists test.
		execute(trans, CREATE_LINES, webOrderID, webUserID > 0 ? webUserID : null, trans.getSysUserID(), now(), customerID,
				distributionPointID, deliveryDate, deliveryDate, webOrderID);
	}

	public void updateInfoForWebOrder(Transaction trans, long webOrderID, long webUserID, Date deliveryDate, String reference)
			throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		// WEBUSER_ID is always written, and cleared when webUserID is 0 or less. Delivery date and
		// reference are written only when non-null. Each optional part ends in a comma, so the
		// fixed tail completes the set list. Example: with only a reference, the values are user,
		// reference, system user, timestamp, id.
		String sql = "update WEBORDER set WEBUSER_ID = ?, ";
		params.add(webUserID > 0 ? webUserID : null);
		if (deliveryDate != null) {
			sql += "DELIVERYDATE = ?, ";
			params.add(deliveryDate);
		}
		if (reference != null) {
			sql += "REFERENCE = ?, ";
			params.add(reference);
		}
		params.add(trans.getSysUserID());
		params.add(now());
		params.add(webOrderID);
		execute(trans, sql + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBORDER_ID = ?", params.toArray());
	}

	/**
	 * Creates the order, numbering it within its business unit when it has no number yet.
	 */
	public WebOrder createWebOrder(Transaction trans, WebOrder order) throws ServerArchipelException {
		// An order number of 0 or less is replaced, before the insert, by the next number of the
		// order's business unit.
		if (order.getOrderNumber() <= 0) {
			order.setOrderNumber(getNextIDForWebOrder(trans, order.getBusinessUnitID()));
		}
		// Status 0 counts as unset and becomes 1, open.
		if (order.getStatus() == 0) {
			order.setStatus(1);
		}
		create(trans, order);
		return order;
	}

	/**
	 * Sets processed orders back to open (status 1) and removes the delivery variations their
	 * lines made. An order whose variations a packing note already processed, or that is not
	 * processed, is left as it is and returned.
	 */
	public ArrayList<WebOrder> revokeConfirmationPerWebOrders(Transaction trans, ArrayList<WebOrder> orders, long webUserID)
			throws ServerArchipelException {
		ArrayList<WebOrder> failed = new ArrayList<WebOrder>();
		for (WebOrder order : orders) {
			// The status is reloaded from the database, so the caller's copy does not decide the
			// outcome.
			loadInfo(trans, order);
			// True when any line of the order points to a delivery variation already marked
			// processed.
			boolean packed = !query(trans, "select DV.DELIVERYVARIATIONS_ID from WEBORDERLINE WOL join DELIVERYVARIATIONS DV "
					+ "on DV.DELIVERYVARIATIONS_ID = WOL.DELIVERYVARIATIONS_ID where WOL.WEBORDER_ID = ? and DV.PROCESSED = 'Y'",
					rs -> rs.getLong(1), order.getID()).isEmpty();
			if (order.getStatus() != 3 || packed) {
				failed.add(order);
				continue;
			}
			// Variations are deleted while the lines still point at them. Clearing the links first
			// would empty the subquery and leave the variations behind.
			execute(trans, "delete from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID in (select DELIVERYVARIATIONS_ID from WEBORDERLINE "
					+ "where WEBORDER_ID = ?)", order.getID());
			execute(trans, "update WEBORDERLINE set DELIVERYVARIATIONS_ID = null where WEBORDER_ID = ?", order.getID());
			// nvl keeps the stored web user when null is passed for a web user id of 0 or less.
			execute(trans, "update WEBORDER set STATUS = 1, WEBUSER_ID = nvl(?, WEBUSER_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBORDER_ID = ?",
					webUserID > 0 ? webUserID : null, trans.getSysUserID(), now(), order.getID());
			// Brings the in-memory order in line with the row just updated.
			order.setStatus(1);
		}
		return failed;
	}

	/**
	 * The customers for which the web user entered quantities in web orders that are not processed.
	 */
	public ArrayList<String> getCountedWebOrderCustomersForLogOff(Transaction trans, long webUserID) throws ServerArchipelException {
		// Returns one name per customer, drawn from the user's unprocessed orders that have at
		// least one line with a non-zero quantity.
		return query(trans, "select distinct C.NAME from WEBORDER WO join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_ID "
				+ "where WO.WEBUSER_ID = ? and WO.STATUS < 3 and exists (select 1 from WEBORDERLINE WOL where WOL.WEBORDER_ID = WO.WEBORDER_ID "
				+ "and WOL.QUANTITY <> 0) order by C.NAME", rs -> rs.getString(1), webUserID);
	}

	@Override
	public ArrayList<WebOrder> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered for web orders.
		throw new UnsupportedOperationException();
	}
}
