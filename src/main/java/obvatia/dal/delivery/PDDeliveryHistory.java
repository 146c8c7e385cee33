/*
 * Persists delivery history rows in DELIVERYHISTORY and finds them by their business key. create
 * and store share bind, which fills the 28 columns of FIELDS, while loadInfo and findOne share
 * read, which takes them back in the same order. findDH and getUnique build where clauses for
 * findOne. findOne returns the matching row with the lowest ID, fully read, or null.
 * updateRellocatedDeliveryForWeb changes only the delivered amount, the user and the time stamp of
 * an existing row.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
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

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

	/**
	 * The column order fixes the indexes in bind and read: the ID is at 1, the system user at 27
	 * and the time stamp at 28.
	 */
	private static final String FIELDS = "deliveryhistory_id, customer_id, department_id, distributionpoint_id, product_id, sizedefinition_id, "
			+ "finishingmethod_id, deliverydate, daynumber, week, year, parentpackproduct_id, parentproduct_id, currency_id, amountordered, "
			+ "amountdelivered, amountstandard, amountshortage, price, discount, internalprice, packindication, processbusinessunit_id, "
			+ "invoicebusinessunit_id, pieceweight, packingnoteline_id, systemuser_id, timestamp";

	public PDDeliveryHistory() {
		super();
		CREATE = "insert into DELIVERYHISTORY (" + FIELDS + ") values (" + getParams(28) + ")";
		LOAD = "select " + FIELDS + " from DELIVERYHISTORY where deliveryhistory_id = ? ";
		// The where clause adds a 29th parameter, which store sets after bind.
		STORE = "update DELIVERYHISTORY set deliveryhistory_id = ?, customer_id = ?, department_id = ?, distributionpoint_id = ?, product_id = ?, "
				+ "sizedefinition_id = ?, finishingmethod_id = ?, deliverydate = ?, daynumber = ?, week = ?, year = ?, parentpackproduct_id = ?, "
				+ "parentproduct_id = ?, currency_id = ?, amountordered = ?, amountdelivered = ?, amountstandard = ?, amountshortage = ?, "
				+ "price = ?, discount = ?, internalprice = ?, packindication = ?, processbusinessunit_id = ?, invoicebusinessunit_id = ?, "
				+ "pieceweight = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ? where deliveryhistory_id = ? ";
		REMOVE = "delete from DELIVERYHISTORY where deliveryhistory_id = ? ";
	}

	/**
	 * Writes NULL when the link is missing or the id is not positive. Callers pass -1 for a
	 * missing link, so both cases lead to NULL; a currency with ID 0 is also stored as NULL.
	 */
	private static void setID(PreparedStatement stmt, int idx, Object link, long id) throws SQLException {
		if (link != null && id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	private void bind(PreparedStatement stmt, DeliveryHistory dh, long sysUserID) throws SQLException {
		stmt.setLong(1, dh.getID());
		setID(stmt, 2, dh.getCustomerLink(), dh.getCustomerLink() != null ? dh.getCustomerLink().getID() : -1);
		setID(stmt, 3, dh.getDepartmentLink(), dh.getDepartmentLink() != null ? dh.getDepartmentLink().getID() : -1);
		setID(stmt, 4, dh.getDistributionPointLink(), dh.getDistributionPointLink() != null ? dh.getDistributionPointLink().getID() : -1);
		setID(stmt, 5, dh.getProductLink(), dh.getProductLink() != null ? dh.getProductLink().getID() : -1);
		stmt.setLong(6, dh.getSizeDefinitionLink() != null ? dh.getSizeDefinitionLink().getID() : -1);
		stmt.setLong(7, dh.getFinishingMethod() != null ? dh.getFinishingMethod().getID() : -1);
		stmt.setDate(8, dh.getDeliveryDate());
		stmt.setInt(9, dh.getDayNumber());
		stmt.setInt(10, dh.getWeek());
		stmt.setInt(11, dh.getYear());
		// Parent IDs are plain longs written unchanged, so 0 is stored as 0, not NULL.
		stmt.setLong(12, dh.getParentPackProductID());
		stmt.setLong(13, dh.getParentProductID());
		setID(stmt, 14, dh.getCurrency(), dh.getCurrency() != null ? dh.getCurrency().getID() : -1);
		stmt.setInt(15, dh.getAmountOrdered());
		stmt.setInt(16, dh.getAmountDelivered());
		stmt.setInt(17, dh.getAmountStandard());
		stmt.setInt(18, dh.getAmountShortage());
		stmt.setDouble(19, dh.getPrice());
		stmt.setDouble(20, dh.getDiscount());
		stmt.setDouble(21, dh.getInternalPrice());
		stmt.setShort(22, dh.getPackIndication());
		setID(stmt, 23, dh.getProcessBusinessUnit(), dh.getProcessBusinessUnit() != null ? dh.getProcessBusinessUnit().getID() : -1);
		setID(stmt, 24, dh.getInvoiceBusinessUnit(), dh.getInvoiceBusinessUnit() != null ? dh.getInvoiceBusinessUnit().getID() : -1);
		stmt.setDouble(25, dh.getPieceWeight());
		// dh is never null here, so the packing note line becomes NULL only when its ID is zero or
		// less.
		setID(stmt, 26, dh, dh.getPackingNoteLineID());
		stmt.setLong(27, sysUserID);
		stmt.setTimestamp(28, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, DeliveryHistory obj, long sysUserID) throws Exception {
		// The ID is set before bind because bind writes getID() into parameter 1.
		long id = getTableNextID(conn, "DELIVERYHISTORY");
		obj.setID(id);
		bind(stmt, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, DeliveryHistory obj, long sysUserID) throws Exception {
		bind(stmt, obj, sysUserID);
		stmt.setLong(29, obj.getID());
		if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	/**
	 * Reads one row in FIELDS order into dh, ID included. Customer, department, distribution
	 * point, product, size definition and finishing method always get a link; a NULL column gives
	 * ID 0, since getLong returns 0 for NULL. Currency and both business units become null, each
	 * checked by wasNull right after its getLong.
	 */
	private void read(ResultSet rs, DeliveryHistory dh) throws SQLException {
		dh.setID(rs.getLong(1));
		dh.setCustomerLink(new CustomerLink(rs.getLong(2)));
		dh.setDepartmentLink(new DepartmentLink(rs.getLong(3)));
		dh.setDistributionPointLink(new DistributionPointLink(rs.getLong(4)));
		dh.setProductLink(new ProductLink(rs.getLong(5)));
		dh.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(6)));
		dh.setFinishingMethod(new FinishingMethod(rs.getLong(7)));
		dh.setDeliveryDate(rs.getDate(8));
		dh.setDayNumber(rs.getInt(9));
		dh.setWeek(rs.getInt(10));
		dh.setYear(rs.getInt(11));
		dh.setParentPackProductID(rs.getLong(12));
		dh.setParentProductID(rs.getLong(13));
		long currencyID = rs.getLong(14);
		dh.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		dh.setAmountOrdered(rs.getInt(15));
		dh.setAmountDelivered(rs.getInt(16));
		dh.setAmountStandard(rs.getInt(17));
		dh.setAmountShortage(rs.getInt(18));
		dh.setPrice(rs.getDouble(19));
		dh.setDiscount(rs.getDouble(20));
		dh.setInternalPrice(rs.getDouble(21));
		dh.setPackIndication(rs.getShort(22));
		long processBU = rs.getLong(23);
		dh.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBU));
		long invoiceBU = rs.getLong(24);
		dh.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBU));
		dh.setPieceWeight(rs.getDouble(25));
		// A NULL packing note line reads as 0, which bind writes back as NULL.
		dh.setPackingNoteLineID(rs.getLong(26));
		dh.setSystemUserID(rs.getLong(27));
		dh.setTimestamp(rs.getTimestamp(28));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, DeliveryHistory dh) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, dh.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			read(rs, dh);
		}
		finally {
			if (rs != null) rs.close();
		}
	}

	/**
	 * The where clause and values must line up, because values are bound with setObject in order
	 * from index 1. Ordering by ID makes the returned row the lowest ID when several match.
	 */
	private DeliveryHistory findOne(Transaction trans, String where, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryHistory dh = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + FIELDS + " from DELIVERYHISTORY where " + where + " order by deliveryhistory_id");
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// read takes the ID from the row, so the new object needs none beforehand.
				dh = new DeliveryHistory();
				read(rs, dh);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dh;
	}

	@Override
	public DeliveryHistory findDH(Transaction trans, long customerID, long departmentID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		String where = "customer_id = ? and department_id = ? and product_id = ? and sizedefinition_id = ? and finishingmethod_id = ? "
				+ "and deliverydate = ? ";
		// A distribution point ID of zero or less leaves distribution point out of the filter, so
		// a row at any distribution point can match. Otherwise it becomes the seventh parameter,
		// after the date, because its condition is appended last.
		if (distributionPointID > 0) {
			return findOne(trans, where + "and distributionpoint_id = ? ", customerID, departmentID, productID, sizeDefinitionID,
					finishingMethodID, deliveryDate, distributionPointID);
		}
		return findOne(trans, where, customerID, departmentID, productID, sizeDefinitionID, finishingMethodID, deliveryDate);
	}

	@Override
	public DeliveryHistory getUnique(Transaction trans, long customerID, long departmentID, long distributionPointID, long productID,
			long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentProductID,
			short packIndication) throws ServerArchipelException {
		// All ten values must match, distributionPointID included even when it is zero. Under SQL
		// equality a row with a NULL in any of these columns never matches. packIndication is
		// boxed to a Short for setObject.
		return findOne(trans, "customer_id = ? and department_id = ? and distributionpoint_id = ? and product_id = ? and sizedefinition_id = ? "
				+ "and finishingmethod_id = ? and deliverydate = ? and processbusinessunit_id = ? and parentproduct_id = ? and packindication = ? ",
				customerID, departmentID, distributionPointID, productID, sizeDefinitionID, finishingMethodID, deliveryDate,
				processBusinessUnitID, parentProductID, packIndication);
	}

	/**
	 * Adds the reallocated quantity (negative when taken away) to the delivered amount of the row.
	 */
	@Override
	public void updateRellocatedDeliveryForWeb(Transaction trans, DeliveryHistory deliveryHistory, long quantity) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// NVL treats a NULL amount as 0, so the first reallocation on an empty amount stores
			// the quantity itself.
			stmt = trans.getConnection().prepareStatement("update DELIVERYHISTORY set amountdelivered = NVL(amountdelivered, 0) + ?, "
					+ "systemuser_id = ?, timestamp = ? where deliveryhistory_id = ? ");
			stmt.setLong(1, quantity);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, deliveryHistory.getID());
			if (stmt.executeUpdate() == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			// The in-memory amount changes only after the update hits a row, and it is computed
			// from the object's own value rather than reread. Example: 10 delivered and a quantity
			// of -3 give 7, provided the object held the stored 10.
			deliveryHistory.setAmountDelivered((int) (deliveryHistory.getAmountDelivered() + quantity));
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmt != null) stmt.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public ArrayList<DeliveryHistory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Collection queries are not supported by this delegate.
		throw new UnsupportedOperationException();
	}
}
