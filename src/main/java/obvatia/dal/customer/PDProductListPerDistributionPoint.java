/*
 * Reads and updates product list lines per distribution point (table PRODUCTLISTPERDISTRIBPOINT)
 * with plain JDBC, using SQL strings built once in the constructor. Loading one line and loading a
 * filtered collection both use the shared SELECT and read, so they fill the same six columns. The
 * other queries support stock counting: the on-site difference, the count of lines with no
 * allocation on a date, the norm stock, and a customer's active lines with their standard delivery
 * sums. The count-sequence methods renumber a point's lines inside the caller's transaction, and
 * the lock method lets a caller hold those rows before renumbering. Methods taking a Transaction
 * pass any exception to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements
		IPDProductListPerDistributionPoint {

	/**
	 * The SQL texts are final and set once in the constructor; each method binds its parameters in
	 * the order the ? placeholders appear.
	 */
	private final String SELECT;
	private final String SUM_ON_SITE;
	private final String NOT_ALLOCATED;
	private final String NORM_STOCK;
	private final String PER_DISTRIBUTIONPOINT_LA;
	private final String LOCK_SEQUENCE;
	private final String SET_SEQUENCE;
	private final String SHIFT_SEQUENCE;
	private final String SEQUENCE_BELOW;

	public PDProductListPerDistributionPoint() {
		TABLENAME = "PRODUCTLISTPERDISTRIBPOINT";
		TABLE_FIELDS = "PRODUCTLISTPERDISTRIBPOINT_ID,DISTRIBUTIONPOINT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,DATEACTIVE,DATEINACTIVE,NORMSTOCKAMOUNT,COUNTSEQUENCE,SYSTEMUSER_ID,TIMESTAMP";
		// The column order here fixes the indexes read uses, so adding or moving a column means
		// changing read as well.
		SELECT = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, "
				+ "PLPD.SYSTEMUSER_ID, PLPD.TIMESTAMP from PRODUCTLISTPERDISTRIBPOINT PLPD ";
		// LOAD reuses SELECT, so loadInfo can hand its row to read without a separate mapping.
		LOAD = SELECT + "where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		// NVL turns the null sum of a line with no adjustments into 0; the parameters are the line
		// ID and then the count date.
		SUM_ON_SITE = "select NVL(sum(QUANTITY), 0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? "
				+ "and not (ORIGIN = 7 and INVENTORYDATE = ?)";
		// The same date is bound three times, twice for the active window and once for
		// AT.ALLOCATIONDATE; the schedule ID is bound twice, because a negative value turns off
		// the schedule filter through the "? < 0" test.
		NOT_ALLOCATED = "select count(*) from PRODUCTLISTPERDISTRIBPOINT PLPD where PLPD.DISTRIBUTIONPOINT_ID = ? "
				+ "and (PLPD.DATEACTIVE is null or PLPD.DATEACTIVE <= ?) and (PLPD.DATEINACTIVE is null or PLPD.DATEINACTIVE > ?) "
				+ "and not exists (select 1 from ALLOCATIONTRANSACTION AT where AT.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
				+ "and AT.PRODUCT_ID = PLPD.PRODUCT_ID and AT.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID "
				+ "and AT.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID and AT.ALLOCATIONDATE = ? "
				+ "and (? < 0 or AT.STOCKCOUNTSCHEDULE_ID = ?))";
		NORM_STOCK = "select NORMSTOCKAMOUNT from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and (DATEACTIVE is null or DATEACTIVE <= ?) "
				+ "and (DATEINACTIVE is null or DATEINACTIVE > ?)";
		// Parameters 1 and 2 are the date window of the standard delivery subquery, 3 is the
		// customer, and 4 and 5 are the window of the line itself; only lines under an active
		// department and an active distribution point are returned.
		PER_DISTRIBUTIONPOINT_LA = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, "
				+ "PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, NVL(PLPD.NORMSTOCKAMOUNT, 0), "
				+ "(select NVL(sum(SDL.STANDARDAMOUNT), 0) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
				+ "and (SDL.DATEACTIVE is null or SDL.DATEACTIVE <= ?) and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)), "
				+ "NVL(PLPD.COUNTSEQUENCE, 0) "
				+ "from PRODUCTLISTPERDISTRIBPOINT PLPD, DISTRIBUTIONPOINT DP, DEPARTMENT D "
				+ "where PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? "
				+ "and D.ACTIVE = 'Y' and DP.ACTIVE = 'Y' and (PLPD.DATEACTIVE is null or PLPD.DATEACTIVE <= ?) "
				+ "and (PLPD.DATEINACTIVE is null or PLPD.DATEINACTIVE > ?) "
				+ "order by PLPD.DISTRIBUTIONPOINT_ID, PLPD.COUNTSEQUENCE, PLPD.PRODUCTLISTPERDISTRIBPOINT_ID";
		// "for update" locks every line of the point for the rest of the caller's transaction,
		// whatever the result is used for.
		LOCK_SEQUENCE = "select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? for update";
		SET_SEQUENCE = "update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		// The subquery finds the distribution point from one line ID, so the shift covers all
		// lines of that point whose sequence is at or above the threshold.
		SHIFT_SEQUENCE = "update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = COUNTSEQUENCE + ? where DISTRIBUTIONPOINT_ID = "
				+ "(select DISTRIBUTIONPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?) and COUNTSEQUENCE >= ?";
		// Lines with no sequence are picked up along with those below the limit, and ties on
		// sequence are ordered by line ID so renumbering is repeatable.
		SEQUENCE_BELOW = "select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? "
				+ "and (COUNTSEQUENCE is null or COUNTSEQUENCE < ?) order by COUNTSEQUENCE, PRODUCTLISTPERDISTRIBPOINT_ID";
	}

	/**
	 * Reads the columns in SELECT order; product, size and finishing method are built from their
	 * IDs only, and the distribution point is not set because SELECT does not return it.
	 */
	private void read(ResultSet rs, ProductListPerDistributionPoint plpd) throws SQLException {
		plpd.setID(rs.getLong(1));
		plpd.setProduct(new Product(rs.getLong(2)));
		plpd.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
		plpd.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
		plpd.setSystemUserID(rs.getLong(5));
		plpd.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductListPerDistributionPoint obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// A missing row is reported as an SQLException whose vendor code is
			// ExceptionHandlerServer.NO_DATA_FOUND, so callers can tell it apart from other
			// database errors.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps selection property names to the column expressions that getSQLWhere puts into the
		// filter; any other name gives null.
		if (property.equals("distributionPoint")) {
			return "PLPD.DISTRIBUTIONPOINT_ID";
		} else if (property.equals("product")) {
			return "PLPD.PRODUCT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> getCollection(Transaction trans, SelectionCriteria sc)
			throws ServerArchipelException {
		ArrayList<ProductListPerDistributionPoint> list = new ArrayList<ProductListPerDistributionPoint>();
		String sqlWhere = getSQLWhere(sc);
		// The where clause is added only when the criteria produce one, and either way the rows
		// are sorted by distribution point and count sequence.
		String sql = SELECT + (sqlWhere != null && sqlWhere.length() > 0 ? "where " + sqlWhere : "")
				+ " order by PLPD.DISTRIBUTIONPOINT_ID, PLPD.COUNTSEQUENCE";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			// Variables are bound only when a where clause was built, because the unfiltered
			// statement has no placeholders.
			if (sqlWhere != null && sqlWhere.length() > 0) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
					read(rs, plpd);
					list.add(plpd);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// If the handler returns instead of throwing, the rows read before the failure are still
		// returned.
		return list;
	}

	/**
	 * Sets the count's difference to the quantity on site: the counted quantity less the sum of
	 * the product's on-site adjustments, without the count line of the same day that the count
	 * replaces.
	 */
	@Override
	public void loadSumOfOnSiteQty(Transaction trans, LACountTransactionDTO countTransaction) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SUM_ON_SITE)) {
			stmt.setLong(1, countTransaction.getProductListPerDistributionPointID());
			// The transaction timestamp is cut to a java.sql.Date, so that day's ORIGIN 7 rows are
			// left out of the sum.
			stmt.setDate(2, new Date(countTransaction.getTransactionTimestamp()));
			try (ResultSet rs = stmt.executeQuery()) {
				long onSite = rs.next() ? rs.getLong(1) : 0;
				// For example, 10 entered plus 5 scanned against 12 on site gives a difference of
				// 3.
				countTransaction.setMDiff(countTransaction.getEnteredQuantity() + countTransaction.getScannedQuantity() - onSite);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public int getNoOfProductsNotAllocated(Transaction trans, Date requestedDeliveryDate, long distributionPointID,
			long stockCountScheduleID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(NOT_ALLOCATED)) {
			stmt.setLong(1, distributionPointID);
			stmt.setDate(2, requestedDeliveryDate);
			stmt.setDate(3, requestedDeliveryDate);
			stmt.setDate(4, requestedDeliveryDate);
			// For example, -1 counts active lines with no allocation on the date under any
			// schedule, while 42 counts only those with no allocation under schedule 42.
			stmt.setLong(5, stockCountScheduleID);
			stmt.setLong(6, stockCountScheduleID);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	@Override
	public int getNormStockAmount(Transaction trans, long distributionPointID, long productID, long sizeDefinitionID,
			long finishingMethodID, int dayOfWeek) throws ServerArchipelException {
		// The validity window is checked against the current date.
		Date today = new Date(System.currentTimeMillis());
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(NORM_STOCK)) {
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setDate(5, today);
			stmt.setDate(6, today);
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first matching row is used; no match gives 0, and a null
				// NORMSTOCKAMOUNT is also read as 0 by getInt.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	@Override
	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(Transaction trans, long customerID)
			throws ServerArchipelException {
		ArrayList<LAProductsPerDistributionPointDTO> list = new ArrayList<LAProductsPerDistributionPointDTO>();
		// One date serves both the delivery-line window and the product-line window, so both
		// reflect what is active today.
		Date today = new Date(System.currentTimeMillis());
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(PER_DISTRIBUTIONPOINT_LA)) {
			stmt.setDate(1, today);
			stmt.setDate(2, today);
			stmt.setLong(3, customerID);
			stmt.setDate(4, today);
			stmt.setDate(5, today);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					LAProductsPerDistributionPointDTO dto = new LAProductsPerDistributionPointDTO();
					dto.setProductListPerDistributionPointID(rs.getLong(1));
					// The distribution point ID is stored as the DTO's consumption point ID.
					dto.setConsumptionPointID(rs.getLong(2));
					dto.setProductID(rs.getLong(3));
					dto.setSizeDefinitionID(rs.getLong(4));
					dto.setFinishingMethodID(rs.getLong(5));
					dto.setNormStockQty(rs.getLong(6));
					dto.setStandardDelQty(rs.getLong(7));
					dto.setCountSequence(rs.getInt(8));
					list.add(dto);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public void selectWithLockCountSequenceForDistribPoint(Transaction trans, long distributionPointID) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(LOCK_SEQUENCE)) {
			stmt.setLong(1, distributionPointID);
			try (ResultSet rs = stmt.executeQuery()) {
				// The values are not kept; the query exists only for the row locks it takes.
				while (rs.next()) {
					rs.getLong(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Without subtract, each product gets its sequence from the device plus the offset. With
	 * subtract, every product of the consumption point at or above the offset's size is moved down
	 * by it.
	 */
	@Override
	public void changeCountSequenceForDistribPoint(Transaction trans, ArrayList<LAProductSeqChangesTransactionDTO> productParams,
			int offset, boolean subtract) throws ServerArchipelException {
		// A null or empty list changes nothing, and the subtract branch needs at least one element
		// to find the point.
		if (productParams == null || productParams.isEmpty()) {
			return;
		}
		try {
			if (subtract) {
				try (PreparedStatement stmt = trans.getConnection().prepareStatement(SHIFT_SEQUENCE)) {
					// The offset is added as given, while its absolute value is the threshold;
					// with an offset of -3, a line at sequence 3 moves to 0 and one at 7 moves to
					// 4.
					stmt.setInt(1, offset);
					// Only the first element is read here; it just names the distribution point to
					// shift.
					stmt.setLong(2, productParams.get(0).getProductListPerDistributionPointID());
					stmt.setInt(3, Math.abs(offset));
					stmt.executeUpdate();
				}
			} else {
				try (PreparedStatement stmt = trans.getConnection().prepareStatement(SET_SEQUENCE)) {
					for (LAProductSeqChangesTransactionDTO p : productParams) {
						// For example, sequence 2 from the device with an offset of 10 is stored
						// as 12.
						stmt.setInt(1, p.getCountSequence() + offset);
						stmt.setLong(2, p.getProductListPerDistributionPointID());
						stmt.executeUpdate();
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The products of the consumption point below fromSequence, in their order, get the sequences
	 * from newStartSequence on.
	 */
	@Override
	public void changeCountSequenceForDistribPoint(Transaction trans, long distributionPointID, int fromSequence,
			int newStartSequence) throws ServerArchipelException {
		// The IDs are collected first, in order, and updated afterwards, so the renumbering never
		// changes the set being read.
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			try (PreparedStatement stmt = trans.getConnection().prepareStatement(SEQUENCE_BELOW)) {
				stmt.setLong(1, distributionPointID);
				stmt.setInt(2, fromSequence);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
				}
			}
			try (PreparedStatement stmt = trans.getConnection().prepareStatement(SET_SEQUENCE)) {
				int sequence = newStartSequence;
				for (Long id : ids) {
					// For example, with fromSequence 3 and newStartSequence 5, lines at 1 and 2
					// become 5 and 6, and a line with no sequence is also given a number.
					stmt.setInt(1, sequence++);
					stmt.setLong(2, id);
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
