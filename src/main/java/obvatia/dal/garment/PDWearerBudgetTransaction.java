/*
 * Saves WEARERBUDGETTRANSACTION rows, using one bind shared by insert and update, and runs the
 * batch that reconciles reserved garment budget per employment, work order and product.
 * processWearerBudget compares the budget value of the ordered quantities in ORDERED_BUDGET with
 * the sum of adjustments already booked for the same key in BOOKED. It inserts one transaction for
 * each non-zero difference, so repeated runs book only what changed since the last run.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the garment budget transactions of a wearer employment (WEARERBUDGETTRANSACTION): the actual budget and
 * the reserved amount after each order, cancel or adjustment.
 */
@Repository
public class PDWearerBudgetTransaction extends PersistenceDelegate<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	/**
	 * For each employment, work order and product, the sum is (ordered minus cancelled quantity)
	 * times the line's budget value, with a null value counted as 0. Only budget customers of the
	 * plant, wearers not yet inactive and work orders not in the given status are included.
	 */
	private static final String ORDERED_BUDGET = "select WE.WEAREREMPLOYMENT_ID, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID,"
			+ " sum((WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) * NVL(WOL.WEARERGARMENTSBUDGETVALUE, 0))"
			+ " from WORKORDER WO join WORKORDERLINE WOL on WOL.WORKORDER_ID = WO.WORKORDER_ID"
			+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WO.WEAREREMPLOYMENT_LINK_ID"
			+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
			+ " where BU.PLANT_ID = ? and C.WEARERGARMENTSBUDGET = 'Y' and WO.STATUS_ID <> ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
			+ " group by WE.WEAREREMPLOYMENT_ID, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID order by 1, 2, 3";
	/**
	 * The total already booked for one employment, work order and product; the ordered value minus
	 * this total is the next adjustment.
	 */
	private static final String BOOKED = "select sum(RESERVEDADJUSTMENT) from WEARERBUDGETTRANSACTION"
			+ " where WEAREREMPLOYMENT_ID = ? and WORKORDERNUMBER = ? and PRODUCT_ID = ?";

	private IPDWearerEmployment pdWearerEmployment;

	public PDWearerBudgetTransaction() {
		TABLE_FIELDS = "WEARERBUDGETTRANSACTION_ID,WEAREREMPLOYMENT_ID,WORKORDERNUMBER,TRANSACTIONDATE,ACTUALBUDGET,RESERVEDADJUSTMENT,"
				+ "ACTUALRESERVED,ORIGIN,PRODUCT_ID,SYSTEMUSER_ID,TIMESTAMP";
		// Eleven placeholders: the new id, then the ten columns filled by bind.
		CREATE = "insert into WEARERBUDGETTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		STORE = "update WEARERBUDGETTRANSACTION set WEAREREMPLOYMENT_ID = ?, WORKORDERNUMBER = ?, TRANSACTIONDATE = ?, ACTUALBUDGET = ?,"
				+ " RESERVEDADJUSTMENT = ?, ACTUALRESERVED = ?, ORIGIN = ?, PRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WEARERBUDGETTRANSACTION_ID = ?";
		REMOVE = "delete from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "WEARERBUDGETTRANSACTION");
		stmt.setLong(1, id);
		// bind fills indexes 2 to 11; its returned index is not needed here because every
		// placeholder is set.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills the ten SET columns and returns 11, the WHERE id placeholder.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int idx, WearerBudgetTransaction obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getWearerEmployment());
		stmt.setLong(idx++, obj.getWorkWorderNumber());
		stmt.setDate(idx++, obj.getTransactionDate());
		stmt.setInt(idx++, obj.getActualBudget());
		stmt.setInt(idx++, obj.getReservedAdjustment());
		stmt.setInt(idx++, obj.getActualReserved());
		// The origin is written as a byte; processWearerBudget uses 9 and PDWearer's
		// inactive-wearer release uses 8.
		stmt.setByte(idx++, obj.getOrigin());
		GarmentSQL.setID(stmt, idx++, obj.getProduct());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WearerBudgetTransaction obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			obj.setWearerEmployment((id = GarmentSQL.getID(rs, 2)) > 0 ? new WearerEmployment(id) : null);
			obj.setWorkWorderNumber(rs.getLong(3));
			obj.setTransactionDate(rs.getDate(4));
			obj.setActualBudget(rs.getInt(5));
			obj.setReservedAdjustment(rs.getInt(6));
			obj.setActualReserved(rs.getInt(7));
			obj.setOrigin(rs.getByte(8));
			obj.setProduct((id = GarmentSQL.getID(rs, 9)) > 0 ? new Product(id) : null);
			obj.setSystemUserID(rs.getLong(10));
			obj.setTimestamp(rs.getTimestamp(11));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<WearerBudgetTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Plant process 56: for the plant's active wearers of budget customers, the budget reserved per work order and product
	 * is brought to the ordered, not cancelled quantity times the line's budget value (cancelled work orders are left as
	 * their cancellation booked them). Each difference is one transaction carrying the latest actual budget.
	 */
	@Override
	public void processWearerBudget(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// Work orders with this status id are left out of ORDERED_BUDGET, so their earlier
		// bookings are not reversed by this run.
		long statusCancelled = AppServer.getInstance().getStatusID("WO", "50", getSession().getLocale());
		int booked = 0;
		for (Object[] row : GarmentSQL.rows(trans, ORDERED_BUDGET, plantProcess.getPlant().getID(), statusCancelled, today)) {
			long weID = ((Number) row[0]).longValue();
			long woNumber = ((Number) row[1]).longValue();
			long productID = ((Number) row[2]).longValue();
			// Example: 3 ordered at a value of 20 gives 60; with 40 booked, the adjustment is 20.
			// A fractional sum is cut to an int by intValue, and a zero difference books nothing.
			int adjustment = ((Number) row[3]).intValue() - (int) GarmentSQL.number(trans, 0, BOOKED, weID, woNumber, productID);
			if (adjustment == 0) {
				continue;
			}
			// Index 1 of the array is taken as the actual budget and index 2 as the current
			// reserved amount.
			long[] budget = pdWearerEmployment.getWearerActualBudget(trans, weID, today, today);
			WearerBudgetTransaction wbt = new WearerBudgetTransaction();
			wbt.setWearerEmployment(new WearerEmployment(weID));
			wbt.setTransactionDate(today);
			wbt.setWorkWorderNumber(woNumber);
			wbt.setProduct(new Product(productID));
			wbt.setActualBudget((int) budget[1]);
			wbt.setReservedAdjustment(adjustment);
			// The new reserved amount is the current one plus the adjustment, never below 0.
			// Example: 50 reserved and -70 adjustment gives 0, while the adjustment is still
			// booked as -70.
			wbt.setActualReserved(Math.max(0, (int) budget[2] + adjustment));
			wbt.setOrigin((byte) 9);
			// Each transaction is inserted on the caller's transaction, and the count is logged at
			// the end.
			create(trans, wbt);
			booked++;
		}
		logger.info(booked + " wearer budget transactions of plant " + plantProcess.getPlant().getID() + " booked");
	}
}
