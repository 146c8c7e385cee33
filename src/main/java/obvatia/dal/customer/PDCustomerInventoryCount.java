/*
 * Persists customer inventory counts, each the quantity of one product, size definition and
 * finishing method for a customer on a count date, and answers the read queries around those
 * counts. The overridden create, store and loadInfo bind or read one row on a statement they are
 * handed, using bindCount and readCount. The list queries share the query helper, which prepares,
 * binds and closes its own statement on the transaction's connection. Column order in FIELDS is
 * the contract shared by the insert, both selects and readCount's indexes.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
 * CUSTOMERINVENTORYCOUNT: the bag-tag counts of a customer's products on count dates.
 */
@Repository
public class PDCustomerInventoryCount extends PersistenceDelegate<CustomerInventoryCount> implements IPDCustomerInventoryCount {

	/**
	 * Column order here fixes the parameter positions of CREATE and the indexes readCount uses (1
	 * id, 2 customer, and so on up to 10 timestamp), so reordering it means changing both.
	 */
	private static final String FIELDS = "CUSTOMERINVENTORYCOUNT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTDATE, "
			+ "QUANTITY, PROCESSED, SYSTEMUSER_ID, TIMESTAMP";

	private final String LAST_6_DATES;
	private final String FOR_DATE;
	private final String DISTRIBUTIONPOINT_FOR_PRODUCT;
	private final String CIRCULATING_INVENTORY;

	public PDCustomerInventoryCount() {
		super();
		CREATE = "insert into CUSTOMERINVENTORYCOUNT (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update CUSTOMERINVENTORYCOUNT set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, COUNTDATE = ?, "
				+ "QUANTITY = ?, PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVENTORYCOUNT_ID = ?";
		LOAD = "select " + FIELDS + " from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		REMOVE = "delete from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		// ROWNUM is applied to the already sorted inner query, so the outer filter keeps the six
		// newest distinct dates on or before the bound date; filtering and sorting in one level
		// would pick rows before they are ordered.
		LAST_6_DATES = "select COUNTDATE from (select distinct COUNTDATE from CUSTOMERINVENTORYCOUNT where CUSTOMER_ID = ? and COUNTDATE <= ? "
				+ "order by COUNTDATE desc) where ROWNUM <= 6";
		FOR_DATE = "select " + FIELDS + " from CUSTOMERINVENTORYCOUNT where CUSTOMER_ID = ? and COUNTDATE = ? "
				+ "order by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID";
		// The date is bound twice: a link counts as active when it started on or before the date
		// and ends strictly after it, with null meaning open-ended on that side.
		DISTRIBUTIONPOINT_FOR_PRODUCT = "select PLPD.DISTRIBUTIONPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PLPD "
				+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "where DEP.CUSTOMER_ID = ? and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? and PLPD.FINISHINGMETHOD_ID = ? "
				+ "and (PLPD.DATEACTIVE is null or PLPD.DATEACTIVE <= ?) and (PLPD.DATEINACTIVE is null or PLPD.DATEINACTIVE > ?) "
				+ "order by PLPD.PRODUCTLISTPERDISTRIBPOINT_ID";
		// nvl makes the sum 0 when no adjustment matches, and the aggregate without group by
		// returns exactly one row either way.
		CIRCULATING_INVENTORY = "select nvl(sum(R.QUANTITY), 0) from RENTALQUANTITYADJUSTMENT R join PRODUCTLISTPERDISTRIBPOINT PLPD "
				+ "on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID where DEP.CUSTOMER_ID = ? and PLPD.PRODUCT_ID = ? "
				+ "and PLPD.SIZEDEFINITION_ID = ? and PLPD.FINISHINGMETHOD_ID = ? and R.ADJUSTMENTDATE <= ?";
	}

	/**
	 * Binds the nine non-key columns from position start, in the order used by both the insert
	 * (after the id) and the update's set list; processed becomes Y or N, the timestamp is the
	 * current time, and the user comes from sysUserID rather than from the count.
	 */
	private void bindCount(PreparedStatement stmt, CustomerInventoryCount cic, long sysUserID, int start) throws SQLException {
		stmt.setLong(start, cic.getCustomer().getID());
		stmt.setLong(start + 1, cic.getProduct().getID());
		stmt.setLong(start + 2, cic.getSizeDefinition().getID());
		stmt.setLong(start + 3, cic.getFinishingMethod().getID());
		stmt.setDate(start + 4, cic.getCountDate());
		stmt.setInt(start + 5, cic.getQuantity());
		stmt.setString(start + 6, cic.isProcessed() ? "Y" : "N");
		stmt.setLong(start + 7, sysUserID);
		stmt.setTimestamp(start + 8, new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerInventoryCount cic, long sysUserID) throws Exception {
		// The id is put on the count before the insert so the caller's object carries it, and the
		// nine remaining values then fill positions 2 to 10.
		long id = getTableNextID(conn, "CUSTOMERINVENTORYCOUNT");
		cic.setID(id);
		stmt.setLong(1, id);
		bindCount(stmt, cic, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CustomerInventoryCount cic, long sysUserID) throws Exception {
		// Fields take positions 1 to 9 and the id the tenth, matching the where clause; zero
		// updated rows means the id does not exist and is reported as NO_DATA_FOUND.
		bindCount(stmt, cic, sysUserID, 1);
		stmt.setLong(10, cic.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Reads by position in FIELDS order; referenced objects are built from their ids alone, and
	 * processed is true only for the exact string Y.
	 */
	private static CustomerInventoryCount readCount(ResultSet rs, CustomerInventoryCount cic) throws SQLException {
		cic.setID(rs.getLong(1));
		cic.setCustomer(new Customer(rs.getLong(2)));
		cic.setProduct(new Product(rs.getLong(3)));
		cic.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
		cic.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
		cic.setCountDate(rs.getDate(6));
		cic.setQuantity(rs.getInt(7));
		cic.setProcessed("Y".equals(rs.getString(8)));
		cic.setSystemUserID(rs.getLong(9));
		cic.setTimestamp(rs.getTimestamp(10));
		return cic;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CustomerInventoryCount cic) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, cic.getID());
			rs = stmt.executeQuery();
			// A missing id is reported as NO_DATA_FOUND rather than leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readCount(rs, cic);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	/**
	 * Binds params in order to positions 1, 2 and so on with setObject, maps each row through
	 * reader and returns the rows in result order; any failure is passed to
	 * ExceptionHandlerServer.handle, and statement and result set are closed in finally either
	 * way.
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

	/**
	 * The customer's last (at most six) count dates up to the count date, newest first.
	 */
	public ArrayList<Date> getLast6BagTagsDatesForCustomer(Transaction trans, long customerID, Date countDate) throws ServerArchipelException {
		// Example: with counts on eight distinct dates d1 < ... < d8 and countDate d7, the result
		// is d7, d6, d5, d4, d3, d2.
		return query(trans, LAST_6_DATES, rs -> rs.getDate(1), customerID, countDate);
	}

	/**
	 * The customer's counts of each date in the list (longs or dates) and of the count date, one
	 * list per date, in that order.
	 */
	public ArrayList getCustomerInventoryCountForDates(Transaction trans, ArrayList dates, long customerID, Date countDate,
			SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Date> all = new ArrayList<Date>();
		if (dates != null) {
			for (Object d : dates) {
				// Long entries go through ABSUtil.fromLongToDate; any other entry must be a
				// java.util.Date or subclass and is copied to a java.sql.Date with the same
				// milliseconds.
				all.add(d instanceof Long ? ABSUtil.fromLongToDate((Long) d) : new Date(((java.util.Date) d).getTime()));
			}
		}
		// Date equality compares milliseconds, so countDate is skipped only when an entry matches
		// it exactly and then keeps that entry's place; otherwise it is appended last. Duplicate
		// entries are not merged, and each gets its own list.
		if (!all.contains(countDate)) {
			all.add(countDate);
		}
		ArrayList result = new ArrayList();
		for (Date date : all) {
			// Each date runs its own query, with its counts ordered by product, size definition
			// and finishing method.
			result.add(query(trans, FOR_DATE, rs -> readCount(rs, new CustomerInventoryCount()), customerID, date));
		}
		return result;
	}

	/**
	 * Stores the counts of the customer's count date: new ones are created, known ones updated.
	 */
	public void saveCustomerInventoryCount(Transaction trans, long customerID, Date countDate, ArrayList<CustomerInventoryCount> counts)
			throws ServerArchipelException {
		// Customer and count date are overwritten on every item, so values already on the items
		// are ignored; an id above 0 selects update, anything else insert, and create puts the new
		// id on the item.
		for (CustomerInventoryCount cic : counts) {
			cic.setCustomer(new Customer(customerID));
			cic.setCountDate(countDate);
			if (cic.getID() > 0) {
				store(trans, cic);
			} else {
				create(trans, cic);
			}
		}
	}

	public long getDistributionPointForProduct(Transaction trans, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date) throws ServerArchipelException {
		ArrayList<Long> ids = query(trans, DISTRIBUTIONPOINT_FOR_PRODUCT, rs -> rs.getLong(1), customerID, productID, sizeDefinitionID,
				finishingMethodID, date, date);
		// Of several active links, the one with the lowest PRODUCTLISTPERDISTRIBPOINT_ID wins; -1
		// means no active link.
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	public int getCirculatingInventory(Transaction trans, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date date) throws ServerArchipelException {
		// Sums adjustments dated up to and including date, across all distribution points of the
		// customer's departments for this item.
		return query(trans, CIRCULATING_INVENTORY, rs -> rs.getInt(1), customerID, productID, sizeDefinitionID, finishingMethodID, date).get(0);
	}

	@Override
	public ArrayList<CustomerInventoryCount> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Counts cannot be fetched through the generic selection path; the named query methods
		// above serve that purpose.
		throw new UnsupportedOperationException();
	}
}
