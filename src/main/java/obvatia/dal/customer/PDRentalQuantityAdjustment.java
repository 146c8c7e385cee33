/*
 * Persists rental quantity adjustments, which are dated quantity changes that belong as children
 * to one product list line of a distribution point. Create, load, store and remove use the SQL
 * strings set in the constructor; create and store write TABLE_FIELDS in order, and readRow reads
 * them back by the same indexes. The query helpers loadList and selectIDs bind their varargs in
 * placeholder order, close what they opened, and pass errors to ExceptionHandlerServer.handle.
 * Beyond basic persistence, the class loads the adjustments of a work order and sums a line's
 * quantity up to a dismount date. Every other interface method throws
 * UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDRentalQuantityAdjustment extends PDPOChild<RentalQuantityAdjustment> implements IPDRentalQuantityAdjustment {

	public PDRentalQuantityAdjustment() {
		// The column order here is the insert order in create and the index order in readRow, so
		// all three must change together.
		TABLE_FIELDS = "RENTALQUANTITYADJUSTMENT_ID,PRODUCTLISTPERDISTRIBPOINT_ID,ADJUSTMENTDATE,QUANTITY,QUANTITYFIRSTDELIVERY,STARTSERVICE,SYSTEMUSER_ID,TIMESTAMP";
		// getParams(8) supplies the placeholders for the eight columns listed in TABLE_FIELDS.
		CREATE = "insert into RENTALQUANTITYADJUSTMENT (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS + " from RENTALQUANTITYADJUSTMENT where RENTALQUANTITYADJUSTMENT_ID = ?";
		// The ID comes last, in the where clause, so store binds it as parameter 8 after the seven
		// changed values.
		STORE = "update RENTALQUANTITYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, ADJUSTMENTDATE = ?, QUANTITY = ?, QUANTITYFIRSTDELIVERY = ?, STARTSERVICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RENTALQUANTITYADJUSTMENT_ID = ?";
		REMOVE = "delete from RENTALQUANTITYADJUSTMENT where RENTALQUANTITYADJUSTMENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, RentalQuantityAdjustment obj, long sysUserID) throws Exception {
		Connection conn = stmt.getConnection();
		// The new key is fetched on the statement's own connection, so it belongs to the same
		// transaction as the insert.
		long id = getTableNextID(conn, "RENTALQUANTITYADJUSTMENT");
		stmt.setLong(1, id);
		// The parent is taken from the argument rather than from the object, so the adjustment is
		// stored under whatever line the caller passes.
		stmt.setLong(2, parentID);
		stmt.setDate(3, obj.getAdjustmentDate());
		stmt.setInt(4, obj.getQuantity());
		stmt.setInt(5, obj.getQuantityFirstDelivery());
		// The boolean is kept as "Y" or "N" in the database, and readRow maps it back.
		stmt.setString(6, obj.isStartService() ? "Y" : "N");
		// The user and timestamp come from the caller and the clock, not from the object, so each
		// insert records who made it and when.
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The ID is set on the object only after the insert succeeds, so a failed insert leaves
		// the object without a new ID.
		obj.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, RentalQuantityAdjustment obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setDate(2, obj.getAdjustmentDate());
		stmt.setInt(3, obj.getQuantity());
		stmt.setInt(4, obj.getQuantityFirstDelivery());
		stmt.setString(5, obj.isStartService() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		// Each store records the current time, whatever timestamp the object held.
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(8, obj.getID());
		// Zero updated rows means no adjustment had that ID, and this is reported with the same
		// NO_DATA_FOUND code as a failed load.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		// Returns a parent's adjustments in ID order, which is their order of creation when IDs
		// only grow.
		return loadList(trans, "select " + TABLE_FIELDS + " from RENTALQUANTITYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? order by RENTALQUANTITYADJUSTMENT_ID", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent key is the ID of the product list line the adjustment refers to, so that line
		// must be set before this is called.
		return ((RentalQuantityAdjustment) po).getProductListPerDistributionPoint().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "RENTALQUANTITYADJUSTMENT " + po.getID();
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, RentalQuantityAdjustment obj) throws Exception {
		// The result set is closed in finally, whether or not the row is found; the statement
		// belongs to the caller.
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Column indexes follow TABLE_FIELDS, and any start-service value other than "Y", including
	 * null, is read as false.
	 */
	private void readRow(ResultSet rs, RentalQuantityAdjustment obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// The parent line is built from its ID only, so its other fields stay unloaded.
		obj.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(2)));
		obj.setAdjustmentDate(rs.getDate(3));
		obj.setQuantity(rs.getInt(4));
		obj.setQuantityFirstDelivery(rs.getInt(5));
		obj.setStartService("Y".equals(rs.getString(6)));
		obj.setSystemUserID(rs.getLong(7));
		obj.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * Parameters are bound with setObject in the order given, so callers must pass them in
	 * placeholder order.
	 */
	private ArrayList<RentalQuantityAdjustment> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<RentalQuantityAdjustment> list = new ArrayList<RentalQuantityAdjustment>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RentalQuantityAdjustment obj = new RentalQuantityAdjustment();
				readRow(rs, obj);
				list.add(obj);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets the rows read before the
			// failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is closed before its statement, and a failure while closing goes to
			// the same handler.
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
		return list;
	}

	@Override
	public void store(Transaction trans, RentalQuantityAdjustment obj) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(STORE);
			// The parent ID comes from the object's own line and the user from the transaction,
			// then the shared store does the binding and the row-count check.
			store(stmt, obj.getProductListPerDistributionPoint().getID(), obj, trans.getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * The adjustments linked to the lines of the mounting order, ordered by distribution point product list.
	 */
	@Override
	public ArrayList getRentalQuantitiesForConfirmMountingOrder(Transaction trans, long mountingOrderId)
			throws ServerArchipelException {
		// The mounting order ID is bound as a WORKORDER_ID, and the adjustments returned are those
		// that its work order lines point to.
		return loadList(trans, "select " + TABLE_FIELDS + " from RENTALQUANTITYADJUSTMENT where RENTALQUANTITYADJUSTMENT_ID in "
				+ "(select WOL.RENTALQTYADJUSTMENT_ID from WORKORDERLINE WOL where WOL.WORKORDER_ID = ?) "
				+ "order by PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, RENTALQUANTITYADJUSTMENT_ID", Long.valueOf(mountingOrderId));
	}

	/**
	 * The rental quantity of the distribution point product list on the dismount date: the sum of its adjustments up to
	 * that date.
	 */
	@Override
	public int getRentalQuantitiesForDismounting(Transaction trans, long mountingOrderProductId, java.sql.Date dismountDate)
			throws ServerArchipelException {
		// selectIDs reads the first column of each row as a long, so here it returns the one-row
		// aggregate; coalesce makes a line with no adjustments count as 0.
		ArrayList<Long> sum = selectIDs(trans, "select coalesce(sum(QUANTITY), 0) from RENTALQUANTITYADJUSTMENT "
				+ "where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE <= ?", Long.valueOf(mountingOrderProductId), dismountDate);
		// For example, adjustments of +10 and -3 on or before the date give 7; the long sum is
		// narrowed with intValue, and an empty list gives 0.
		return sum.isEmpty() ? 0 : sum.get(0).intValue();
	}

	/**
	 * This and each of the remaining interface methods up to selectIDs throw
	 * UnsupportedOperationException, so calling one ends with that exception rather than with a
	 * database result.
	 */
	@Override
	public int getRentAmountPerPLPDip(obvatia.dal.Transaction transaction, long distributionPointId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPDip(java.sql.Connection con, long plpId, java.sql.Date whenRentedTo) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRentalQtyAndSetNullDelVar(obvatia.dal.Transaction transaction, obvatia.bl.customer.RentalQuantityAdjustment rqa) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getRQAForDelVar(obvatia.dal.Transaction transaction, long delVarId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPDip(java.sql.Connection con, long plpId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeAllForProductListPerDistribPoint(obvatia.dal.Transaction transaction, java.util.ArrayList allObjects, long plpcId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, long plpCustomerDipId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, long plpCustomerDipId, int customerLanguageId, boolean withVat) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountPerPLPCustomer(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, long plpCustomerDipId, int customerLanguageId, boolean withVat, boolean netPrice) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getRQAtoInvoicePerCostCenter(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCenterId, java.util.ArrayList distribPointIds, long delVarId, java.util.Hashtable<String, Integer> multipleMap) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteRelatedRentalQuantityAdjustments(obvatia.dal.Transaction transaction, long id) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public obvatia.bl.customer.RentalQuantityAdjustment getRentalQuantityAdjustment(obvatia.dal.Transaction transaction, long rentalQtyId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable getRentAmountPerPLPCustomerPerYearWeek(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCenterId, java.sql.Date startPeriod, java.sql.Date finishPeriod, long customerDelPointId, boolean withVat) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable getRentAmountPerPLPCustomerPerYearWeek(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCenterId, java.sql.Date startPeriod, java.sql.Date finishPeriod, long customerDelPointId, boolean withVat, boolean netPrice, boolean withCancelledEmployments, boolean extended, java.util.ArrayList employmentFeeRes) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountForProduct(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date validDate) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountForCustomerAndProduct(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date validDate) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAdjustmentDateForCancelMountingOrder(obvatia.dal.Transaction transaction, long dipId, java.sql.Date validDate) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAdjustmentDateForNotApprovedMountingOrder(obvatia.dal.Transaction transaction, long dipId, java.sql.Date validDate) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getRQAForMountDismountOrder(obvatia.dal.Transaction transaction, java.util.ArrayList mountingOrders, boolean mounting) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateMountingOrder(obvatia.dal.Transaction transaction, long fromId, long toId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void automaticBilling(obvatia.dal.Transaction transaction, long customerId, long mountingOrderProductId, long mountingOrderId, java.io.FileWriter writer) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getRQAtoInvoicePerDip(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCenterId, long distribPointId, java.util.ArrayList startDateParams, boolean setAlreadyInvoicedStates, boolean setToNullDeleted, long mountingOrderProductId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRentAmountForCancellationFee(obvatia.dal.Transaction transaction, long customerDipId, long cancellationFeeId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateFutureRQA(obvatia.dal.Transaction transaction, long dipId, long currentRQAId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getRQAPerPLPC(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCenterId, java.sql.Date dateFrom, java.sql.Date dateTo) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteRelatedRQAperPN(obvatia.dal.Transaction transaction, long id) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getCollectionForRelatedLoanBilling(obvatia.dal.Transaction transaction, obvatia.util.SelectionCriteria criteria) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.ArrayList getCircInventoryPerProductDip(obvatia.dal.Transaction transaction, long customerId, long productId, long productSizeId, long customerCenterId, java.sql.Date validDate, int languageId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getOustandingLoanPerPLPCustomerForPLPC(obvatia.dal.Transaction transaction, long plpId, long productId, long productSizeId, long customerCostCenterId, java.sql.Date whenRenteded, long plpcId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLineCountPerPLPDP(obvatia.dal.Transaction transaction, long dipId) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Collects column 1 of every row as a Long; apart from the ID-only loads this serves any
	 * single-number query, such as the sum above.
	 */
	private ArrayList<Long> selectIDs(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// Values are bound with setObject by position, so a java.sql.Date is passed
				// straight to the driver as a date.
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the values collected so far are
			// returned, which may be an empty list.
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
		return ids;
	}
}
