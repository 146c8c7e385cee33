/*
 * Maps purchase order headers to PURCHASEORDERHEADER and runs the stock delivery for one plant.
 * create, store and loadInfo share a single column order through bind. loadDetails then fills in
 * status, supplier and lines through the other persistence delegates held in fields.
 * processStockDelivery reads every due line with one joined query and books the open quantity on
 * each line. It then adjusts the matching stock reservation per grade. Finally it tries to
 * complete each order it touched. Keys for new headers come from getTableNextID.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.product.IPDSupplier;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Persists the purchase orders to suppliers (PURCHASEORDERHEADER): number, supplier, stockroom, status and the
 * dates and users of approval, export, confirmation and cancel. Loading a header also loads its supplier, status
 * and lines.
 */
@Repository
public class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	/**
	 * min() picks the lowest id when the same number appears on several headers. When nothing
	 * matches, min() yields null, and only a positive id becomes a header.
	 */
	private static final String BY_NUMBER = "select min(PURCHASEORDERHEADER_ID) from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ?";
	/**
	 * Columns by their zero-based position in the Object[] rows read below: 0 line, 1 header, 2
	 * stockroom, 3 customer, 4 product, 5 size definition, 6 requested grade, 7 unique item flag,
	 * 8 open quantity, 9 open direct-issue quantity. A line is due when its own confirmed date is
	 * on or before the bound date, or the header's date when the line has none. Ordering by header
	 * keeps each order's lines together.
	 */
	private static final String DUE_LINES = "select POL.PURCHASEORDERLINE_ID, POH.PURCHASEORDERHEADER_ID, POH.STOCKROOM_ID, POH.CUSTOMER_LINK_ID,"
			+ " POL.PRODUCT_LINK_ID, POL.SIZEDEFINITION_LINK_ID, POL.REQUESTEDGRADE_ID, POL.UNIQUEITEM,"
			+ " POL.QUANTITYORDERED - POL.QUANTITYCANCELLED - POL.QUANTITYRECEIVED,"
			+ " POL.QUANTITYORDEREDDIRECTISSUE - POL.QUANTITYRECEIVEDDIRECTISSUE"
			+ " from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL where POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID"
			+ " and POH.STATUS_ID = ? and nvl(POL.CONFIRMEDDATE, POH.CONFIRMEDDATE) <= ?"
			+ " and POH.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
			+ " order by POH.PURCHASEORDERHEADER_ID, POL.PURCHASEORDERLINE_ID";
	/**
	 * Adds to the received quantities instead of overwriting them, so each call books only the
	 * quantities passed in.
	 */
	private static final String RECEIVE_LINE = "update PURCHASEORDERLINE set QUANTITYRECEIVED = QUANTITYRECEIVED + ?,"
			+ " QUANTITYRECEIVEDDIRECTISSUE = QUANTITYRECEIVEDDIRECTISSUE + ?, LASTRECEIVEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
			+ " where PURCHASEORDERLINE_ID = ?";
	/**
	 * The header id is bound twice, once for the row and once for the subquery. Only open regular
	 * quantity (ordered minus cancelled minus received) blocks completion. An order with any such
	 * line left keeps its status, and the update counts 0.
	 */
	private static final String COMPLETE = "update PURCHASEORDERHEADER set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?"
			+ " and not exists (select 1 from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ?"
			+ " and QUANTITYORDERED - QUANTITYCANCELLED - QUANTITYRECEIVED > 0)";

	/**
	 * These delegates are used by loadDetails to load status, supplier and lines.
	 * pdStockReservationPerGrade is used by processStockDelivery.
	 */
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDSupplier pdSupplier;
	private IPDStatus pdStatus;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	public PDPurchaseOrderHeader() {
		TABLE_FIELDS = "PURCHASEORDERHEADER_ID,PURCHASEORDERNUMBER,STATUS_ID,CUSTOMER_LINK_ID,STOCKROOM_ID,SUPPLIER_ID,BUSINESSUNIT_ID,"
				+ "CREATIONBUSINESSUNIT_ID,PLANTCOMPANY_ID,PURCHASEORDERTYPE,CONFIRMEDDATE,CONFIRMATIONUSER_ID,APPROVALDATE,APPROVALUSER_ID,"
				+ "EXPORTDATE,EXPORTUSER_ID,CANCELDATE,CANCELUSER_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PURCHASEORDERHEADER (" + TABLE_FIELDS + ") values (" + getParams(20) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?";
		STORE = "update PURCHASEORDERHEADER set PURCHASEORDERNUMBER = ?, STATUS_ID = ?, CUSTOMER_LINK_ID = ?, STOCKROOM_ID = ?, SUPPLIER_ID = ?,"
				+ " BUSINESSUNIT_ID = ?, CREATIONBUSINESSUNIT_ID = ?, PLANTCOMPANY_ID = ?, PURCHASEORDERTYPE = ?, CONFIRMEDDATE = ?,"
				+ " CONFIRMATIONUSER_ID = ?, APPROVALDATE = ?, APPROVALUSER_ID = ?, EXPORTDATE = ?, EXPORTUSER_ID = ?, CANCELDATE = ?,"
				+ " CANCELUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?";
		REMOVE = "delete from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?";
		// Reads the last writer and timestamp of a header and locks its row with for update until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? for update";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PurchaseOrderHeader obj, long sysUserID) throws Exception {
		// The id is set on obj only after the insert runs, so a failed insert leaves obj's id
		// unchanged.
		long id = getTableNextID(conn, "PURCHASEORDERHEADER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PurchaseOrderHeader obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 19 and returns 20, the index of the key in the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the id is not in the table. This is reported as a SQLException
		// with the NO_DATA_FOUND vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * User ids of 0 or less are written as NULL. loadInfo reads NULL back through getLong as 0, so
	 * 0 means no user in both directions.
	 */
	private static void setUser(PreparedStatement stmt, int idx, long userID) throws SQLException {
		if (userID > 0) {
			stmt.setLong(idx, userID);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Starting at 2 for create, it fills parameters 2 to 20 and returns 21. The timestamp written
	 * is always the current time.
	 */
	private static int bind(PreparedStatement stmt, int idx, PurchaseOrderHeader obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getPurchaseOrderNumber());
		GarmentSQL.setID(stmt, idx++, obj.getStatus());
		GarmentSQL.setID(stmt, idx++, obj.getCustomer());
		GarmentSQL.setID(stmt, idx++, obj.getStockRoom());
		GarmentSQL.setID(stmt, idx++, obj.getSupplier());
		GarmentSQL.setID(stmt, idx++, obj.getBusinessUnit());
		GarmentSQL.setID(stmt, idx++, obj.getCreationBusinessUnit());
		GarmentSQL.setID(stmt, idx++, obj.getPlantCompany());
		stmt.setInt(idx++, obj.getPurchaseorderType());
		stmt.setDate(idx++, obj.getConfirmDate());
		setUser(stmt, idx++, obj.getConfirmedUser_id());
		stmt.setDate(idx++, obj.getApprovalDate());
		setUser(stmt, idx++, obj.getApprovalUser_id());
		stmt.setDate(idx++, obj.getExportDate());
		setUser(stmt, idx++, obj.getExportUser_id());
		stmt.setDate(idx++, obj.getCancelDate());
		setUser(stmt, idx++, obj.getCancelUser_id());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PurchaseOrderHeader obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			obj.setPurchaseOrderNumber(rs.getLong(2));
			obj.setStatus((id = GarmentSQL.getID(rs, 3)) > 0 ? new Status(id) : null);
			obj.setCustomer((id = GarmentSQL.getID(rs, 4)) > 0 ? new Customer(id) : null);
			obj.setStockRoom((id = GarmentSQL.getID(rs, 5)) > 0 ? new StockRoom(id) : null);
			obj.setSupplier((id = GarmentSQL.getID(rs, 6)) > 0 ? new Supplier(id) : null);
			obj.setBusinessUnit((id = GarmentSQL.getID(rs, 7)) > 0 ? new BusinessUnit(id) : null);
			obj.setCreationBusinessUnit((id = GarmentSQL.getID(rs, 8)) > 0 ? new BusinessUnit(id) : null);
			obj.setPlantCompany((id = GarmentSQL.getID(rs, 9)) > 0 ? new PlantCompany(id) : null);
			obj.setPurchaseorderType(rs.getInt(10));
			obj.setConfirmDate(rs.getDate(11));
			obj.setConfirmedUser_id(rs.getLong(12));
			// A null approval date is replaced by ABSUtil.getABSMaxDate(). A later store therefore
			// writes that date into the column instead of NULL.
			obj.setApprovalDate(rs.getDate(13) != null ? rs.getDate(13) : ABSUtil.getABSMaxDate());
			obj.setApprovalUser_id(rs.getLong(14));
			obj.setExportDate(rs.getDate(15));
			obj.setExportUser_id(rs.getLong(16));
			obj.setCancelDate(rs.getDate(17));
			obj.setCancelUser_id(rs.getLong(18));
			obj.setSystemUserID(rs.getLong(19));
			obj.setTimestamp(rs.getTimestamp(20));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void loadDetails(Transaction trans, PurchaseOrderHeader obj) throws ServerArchipelException {
		// Status and supplier are loaded only when the header refers to them. The lines are always
		// replaced by a fresh load for this header id.
		if (obj.getStatus() != null) {
			pdStatus.loadInfo(trans, obj.getStatus());
		}
		if (obj.getSupplier() != null) {
			pdSupplier.loadInfo(trans, obj.getSupplier());
		}
		obj.setAllPurchaseOrderLines(pdPurchaseOrderLine.loadAll(trans, obj.getID()));
	}

	@Override
	public ArrayList<PurchaseOrderHeader> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * A work order made for a purchase order (origin 8) carries the purchase order number as its reference number.
	 */
	@Override
	public PurchaseOrderHeader getPOHForStockTransHeader(Transaction trans, WorkOrder workOrder) throws ServerArchipelException {
		long number;
		try {
			// A null reference number, or one that is not a whole number such as "12A", makes this
			// return null. " 1234 " is trimmed and looked up as 1234.
			number = Long.parseLong(workOrder.getReferenceNumber().trim());
		} catch (RuntimeException e) {
			return null;
		}
		long id = GarmentSQL.number(trans, 0, BY_NUMBER, number);
		return id > 0 ? new PurchaseOrderHeader(id) : null;
	}

	/**
	 * Plant process 73: the supplier delivers a confirmed purchase order of the plant on its confirmed date (the line's,
	 * else the header's). Each line due gets its open quantity received: the part still open for direct issue is
	 * received for direct issue, the rest goes into the stockroom. The stock reservation per grade of the line gives
	 * back the ordered quantities and, for non-unique lines, takes the stock part on hand. An order with no open
	 * quantity left is completed (status 40).
	 */
	@Override
	public void processStockDelivery(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		// Statuses are looked up by code in the session's locale, or in the JVM default locale
		// when there is no session.
		Locale locale = getSession() == null ? Locale.getDefault() : getSession().getLocale();
		long confirmed = AppServer.getInstance().getStatusID("PO", "25", locale);
		long completed = AppServer.getInstance().getStatusID("PO", "40", locale);
		Date today = ABSUtil.getTruncSysdate();
		ArrayList<Object[]> lines = GarmentSQL.rows(trans, DUE_LINES, confirmed, today, plantProcess.getPlant().getID());
		ArrayList<Long> orders = new ArrayList<Long>();
		int delivered = 0;
		// Worked example: ordered 10, cancelled 1 and received 2 give an open quantity of 7.
		// Ordered direct issue 5 and received direct issue 1 give 4. directIssue is then min(7,
		// max(4, 0)) = 4 and stock is 3. The line gets 7 more received and 4 more received for
		// direct issue.
		for (Object[] line : lines) {
			long orderID = ((Number) line[1]).longValue();
			// Each order is recorded before the open check. An order whose due lines are all fully
			// received is still tried for completion.
			if (!orders.contains(orderID)) {
				orders.add(orderID);
			}
			int open = ((Number) line[8]).intValue();
			if (open <= 0) {
				continue;
			}
			delivered++;
			// A negative open direct-issue quantity counts as 0, and direct issue never exceeds
			// the open quantity, so stock is never negative.
			int directIssue = Math.min(open, Math.max(((Number) line[9]).intValue(), 0));
			int stock = open - directIssue;
			GarmentSQL.update(trans, RECEIVE_LINE, open, directIssue, today, trans.getSysUserID(), new Timestamp(System.currentTimeMillis()),
					line[0]);
			// No reservation is looked up when the line has no stockroom. A missing customer
			// passes false and -1, and a missing requested grade passes 0.
			StockReservationPerGrade srg = line[2] == null ? null : pdStockReservationPerGrade.getStockReservationPerGrade(trans,
					((Number) line[2]).longValue(), ((Number) line[4]).longValue(), ((Number) line[5]).longValue(), line[3] != null,
					line[3] == null ? -1L : ((Number) line[3]).longValue(), line[6] == null ? 0L : ((Number) line[6]).longValue());
			if (srg != null) {
				// Unique lines only lower the ordered counts. Non-unique lines also add the stock
				// part to the non-unique quantity on hand. Counts never drop below 0: with 3 still
				// ordered and 7 open, the new value is 0.
				if ("Y".equals(line[7])) {
					srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - open, 0L));
					srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - directIssue, 0L));
				} else {
					srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - open, 0L));
					srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - directIssue, 0L));
					srg.setQtyNonUnique(srg.getQtyNonUnique() + stock);
				}
				pdStockReservationPerGrade.store(trans, srg);
			}
		}
		int done = 0;
		for (Long orderID : orders) {
			// Adds 1 for each order that the COMPLETE update changed, so done counts the completed
			// orders.
			done += GarmentSQL.update(trans, COMPLETE, completed, trans.getSysUserID(), new Timestamp(System.currentTimeMillis()), orderID,
					orderID);
		}
		logger.info(delivered + " purchase order lines of plant " + plantProcess.getPlant().getID() + " delivered, " + done
				+ " purchase orders completed");
	}
}
