/*
 * Maps work orders to the WORKORDER table and carries out the bulk SQL around them. Create, store
 * and load go through one 44-column list, whose order the constructor, bind and read must keep in
 * step. Creating or storing an order then writes its lines through the line delegate, after a new
 * order without a number has drawn one from its business unit's sequence. The remaining methods
 * run single statements for cancelling, purchase order approval, replacement lookup and mounting
 * availability, and they resolve status codes to IDs through the application server. Most of them
 * run their SQL through GarmentSQL on the connection of the given transaction.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Persists the work orders (WORKORDER): garment orders of a customer or a wearer employment, mounting orders and
 * sales notes, with their status changes on cancel, approval and purchase order confirmation.
 */
@Repository
public class PDWorkOrder extends PersistenceDelegate<WorkOrder> implements IPDWorkOrder {

	/**
	 * One row per line of the order that is still open and tied to a purchase order line: the open
	 * quantity, the purchase order line and the product's passive stock flag. Lines are returned
	 * in line ID order.
	 */
	private static final String CANCEL_AMOUNTS = "select WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED, WOL.PURCHASEORDERLINE_ID, P.RECORDPASSIVESTOCK"
			+ " from WORKORDERLINE WOL, PRODUCT P"
			+ " where WOL.WORKORDER_ID = ? and WOL.PURCHASEORDERLINE_ID is not null and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID"
			+ " and WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED > 0 order by WOL.WORKORDERLINE_ID";
	/**
	 * Cancels only what is still open. Example: ordered 10 and filled 3 gives QUANTITYCANCELLED 7,
	 * so the open quantity (ordered less filled less cancelled) becomes 0. Lines with nothing open
	 * are left untouched.
	 */
	private static final String CANCEL_LINES = "update WORKORDERLINE set QUANTITYCANCELLED = QUANTITYORDERED - QUANTITYFILLED,"
			+ " QUANTITYPENDINGORDER = 0 where WORKORDER_ID = ? and QUANTITYORDERED - QUANTITYFILLED - QUANTITYCANCELLED > 0";
	private static final String CANCEL_STATUS = "update WORKORDER set STATUS_ID = ?, COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?";
	/**
	 * Clears the link to the old wearer inventory and the replace option, but only on lines that
	 * have not yet filled a piece.
	 */
	private static final String REPLACEMENT_WOLS = "update WORKORDERLINE set OLDWEARERINVENTORY_ID = null, REPLACEOPTION = null"
			+ " where WORKORDER_ID = ? and OLDWEARERINVENTORY_ID is not null and QUANTITYFILLED = 0";
	private static final String LINES_OF_WO = "select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?";
	/**
	 * The wearer is reached through the employment the order is linked to, so this finds the
	 * orders of every employment of that wearer that are in the given status.
	 */
	private static final String NEW_FOR_WEARER = "select WO.WORKORDER_ID from WORKORDER WO, WEAREREMPLOYMENT WE"
			+ " where WE.WEARER_ID = ? and WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID and WO.STATUS_ID = ? order by WO.WORKORDER_ID";
	/**
	 * Sets the date on every work order that has at least one line on the purchase order line.
	 */
	private static final String EXPECTED_COMPLETE = "update WORKORDER set EXPECTEDCOMPLETEDATE = ? where WORKORDER_ID in"
			+ " (select WORKORDER_ID from WORKORDERLINE where PURCHASEORDERLINE_ID = ?)";
	/**
	 * Moves an order to the new status only while it is in the expected old status, so orders
	 * already past that status keep their own.
	 */
	private static final String PO_APPROVAL = "update WORKORDER set STATUS_ID = ? where STATUS_ID = ? and WORKORDER_ID in"
			+ " (select WORKORDER_ID from WORKORDERLINE where PURCHASEORDERLINE_ID = ?)";
	private static final String EXPORTED_STATUS = "select EXPORTED, STATUS_ID from WORKORDER where WORKORDER_ID = ?";
	/**
	 * Lines of the plant's origin-10 orders whose status code is neither bound value and that
	 * still have pieces of the first delivery left to mount. The last column is that remainder.
	 * Ordering by needed date sets which line is served first from the stock.
	 */
	private static final String MOUNTING_LINES = "select WOL.WORKORDERLINE_ID, WO.WORKORDERNUMBER, WO.PROCESSINGSTOCKROOM_ID, WOL.PRODUCT_LINK_ID,"
			+ " WOL.SIZEDEFINITION_LINK_ID, WO.CUSTOMEROWNED, WO.CUSTOMER_LINK_ID, WOL.QUANTITYFIRSTDELIVERY - WOL.QUANTITYMOUNTED"
			+ " from WORKORDER WO, BUSINESSUNIT BU, STATUS S, WORKORDERLINE WOL"
			+ " where BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID and BU.PLANT_ID = ? and WO.ORIGIN = 10 and S.STATUS_ID = WO.STATUS_ID"
			+ " and S.CODE not in (?, ?) and WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.QUANTITYFIRSTDELIVERY > WOL.QUANTITYMOUNTED"
			+ " order by WO.NEEDEDDATE, WO.WORKORDERNUMBER, WOL.WORKORDERLINE_ID";
	/**
	 * Shared filter for the three stock queries, with five bind values: stockroom, product, size,
	 * customer-owned flag and customer. Stock that belongs to no customer matches any customer.
	 */
	private static final String STOCK_ITEM = " SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SDI.CUSTOMEROWNED = ?"
			+ " and (SDI.CUSTOMER_ID is null or SDI.CUSTOMER_ID = ?) and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID";
	private static final String STOCK_ON_HAND = "select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE)"
			+ " from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG, STOCKQUANTITY SQ where" + STOCK_ITEM
			+ " and SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID";
	/**
	 * Sums all three reserved columns over every grade of the item.
	 */
	private static final String STOCK_RESERVED = "select sum(SRG.QTYUNIQUERESERVED + SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUEWIITHMODIFRESERVED)"
			+ " from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG where" + STOCK_ITEM;
	/**
	 * The same filter plus a sixth bind value, the work order line, limits the sum to that line's
	 * own reservations.
	 */
	private static final String LINE_RESERVED = "select sum(R.QUANTITY) from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG,"
			+ " WORKORDERLINERESERVATION R where" + STOCK_ITEM
			+ " and R.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and R.WORKORDERLINE_ID = ?";
	private static final String SET_AVAILABILITY = "update WORKORDERLINE set AVAILABILITY = ? where WORKORDERLINE_ID = ?";
	/**
	 * Candidate orders for a replacement. Every order setting must equal the bound values, and a
	 * null priority or reference number compares as -1 through NVL. The order must also hold a
	 * line for the same product, size and finishing method.
	 */
	private static final String FOR_REPLACEMENT = "select WO.WORKORDER_ID from WORKORDER WO, STATUS S"
			+ " where WO.WEAREREMPLOYMENT_LINK_ID = ? and S.STATUS_ID = WO.STATUS_ID and S.CODE in (?, ?)"
			+ " and WO.CUSTOMEROWNED = ? and WO.BILLTOCUSTOMERRELATED = ? and WO.DELIVERFROM = ? and WO.REASONCODE_ID = ?"
			+ " and WO.FIXEDSTOCKROOM = ? and WO.EXPRESSORDER = ? and NVL(WO.ORDERPRIORITY_ID, -1) = ?"
			+ " and NVL(WO.WORKORDERREFERENCENUMBER_ID, -1) = ? and WO.ACTIVATEREPLACEMENTFLAG = ?"
			+ " and exists (select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = ?"
			+ " and WOL.SIZEDEFINITION_LINK_ID = ? and WOL.FINISHINGMETHOD_ID = ?)";
	/**
	 * Copies the highest EXECUTEDBY of the order's lines to the order. The subquery is correlated
	 * on WORKORDER_ID, and an order without lines gets null, because max over no rows is null.
	 */
	private static final String EXECUTED_BY = "update WORKORDER set EXECUTEDBY = (select max(EXECUTEDBY) from WORKORDERLINE"
			+ " where WORKORDERLINE.WORKORDER_ID = WORKORDER.WORKORDER_ID) where WORKORDER_ID = ?";

	/**
	 * Writes, loads and removes the reservations of work order lines.
	 */
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDStatus pdStatus;
	private IPDCustomer pdCustomer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * Sets the statements of the base class. TABLE_FIELDS fixes the column order, which bind
	 * follows from its second column on and read follows from its first.
	 */
	public PDWorkOrder() {
		TABLE_FIELDS = "WORKORDER_ID,WORKORDERNUMBER,CUSTOMER_LINK_ID,BUSINESSUNIT_ID,STATUS_ID,ORIGIN,DELIVERFROM,REQUESTDATE,NEEDEDDATE,"
				+ "COMPLETIONDATE,REFERENCENUMBER,REMARK,REASONCODE_ID,ORDERPRIORITY_ID,WEAREREMPLOYMENT_LINK_ID,DISTRIBUTIONPOINT_LINK_ID,"
				+ "PROCESSINGSTOCKROOM_ID,INTERNALPROCESSINGBU_ID,INVOICEBUSINESSUNIT_ID,MOUNTINGORDER_ID,ROUTE_ID,DELIVERYTERM_ID,"
				+ "DISCOUNTPERCENTAGE,THEORETICALWEIGHT,TRANSPORTCOSTS,EXECUTEDBY,CUSTOMEROWNED,DIRECTINVOICE,DRIVERSALES,ALLOWPHASEDELIVERY,"
				+ "WORKORDERPICKED,EXPECTEDCOMPLETEDATE,APPROVALTIMESTAMP,EXPORTED,ENTRYDATE,BILLTOCUSTOMERRELATED,EXPRESSORDER,FIXEDSTOCKROOM,"
				+ "ACTIVATEREPLACEMENTFLAG,WORKORDERREFERENCENUMBER_ID,WORKORDERPRINTED,SYSTEMUSER_ID,TIMESTAMP,APPROVALUSER_ID";
		// 44 placeholders, one for each column in TABLE_FIELDS.
		CREATE = "insert into WORKORDER (" + TABLE_FIELDS + ") values (" + getParams(44) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WORKORDER where WORKORDER_ID = ?";
		// The 43 columns after WORKORDER_ID, in the TABLE_FIELDS order, then the ID as the 44th
		// placeholder in the where clause.
		STORE = "update WORKORDER set WORKORDERNUMBER = ?, CUSTOMER_LINK_ID = ?, BUSINESSUNIT_ID = ?, STATUS_ID = ?, ORIGIN = ?, DELIVERFROM = ?,"
				+ " REQUESTDATE = ?, NEEDEDDATE = ?, COMPLETIONDATE = ?, REFERENCENUMBER = ?, REMARK = ?, REASONCODE_ID = ?, ORDERPRIORITY_ID = ?,"
				+ " WEAREREMPLOYMENT_LINK_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, PROCESSINGSTOCKROOM_ID = ?, INTERNALPROCESSINGBU_ID = ?,"
				+ " INVOICEBUSINESSUNIT_ID = ?, MOUNTINGORDER_ID = ?, ROUTE_ID = ?, DELIVERYTERM_ID = ?, DISCOUNTPERCENTAGE = ?, THEORETICALWEIGHT = ?,"
				+ " TRANSPORTCOSTS = ?, EXECUTEDBY = ?, CUSTOMEROWNED = ?, DIRECTINVOICE = ?, DRIVERSALES = ?, ALLOWPHASEDELIVERY = ?, WORKORDERPICKED = ?,"
				+ " EXPECTEDCOMPLETEDATE = ?, APPROVALTIMESTAMP = ?, EXPORTED = ?, ENTRYDATE = ?, BILLTOCUSTOMERRELATED = ?, EXPRESSORDER = ?, FIXEDSTOCKROOM = ?, ACTIVATEREPLACEMENTFLAG = ?,"
				+ " WORKORDERREFERENCENUMBER_ID = ?, WORKORDERPRINTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, APPROVALUSER_ID = ? where WORKORDER_ID = ?";
		REMOVE = "delete from WORKORDER where WORKORDER_ID = ?";
		// Locks the row and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDER where WORKORDER_ID = ? for update";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WorkOrder obj, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller and the later line writes
		// see it.
		long id = getTableNextID(conn, "WORKORDER");
		obj.setID(id);
		stmt.setLong(1, id);
		// Binding starts at 2 because placeholder 1 holds the ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WorkOrder obj, long sysUserID) throws Exception {
		// bind fills placeholders 1 to 43 and returns 44, the index of the where clause ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No row updated means that no row with this ID exists, which is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the 43 columns after the ID, from idx onward, and returns the next free index.
	 * Booleans are written through GarmentSQL.flag. The change timestamp is always the current
	 * time, not a value taken from the object.
	 */
	private static int bind(PreparedStatement stmt, int idx, WorkOrder obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getWorkOrderNumber());
		GarmentSQL.setID(stmt, idx++, obj.getCustomer());
		GarmentSQL.setID(stmt, idx++, obj.getBusinessUnit());
		GarmentSQL.setID(stmt, idx++, obj.getStatus());
		stmt.setInt(idx++, obj.getOrigin());
		stmt.setLong(idx++, obj.getDeliverFrom());
		stmt.setDate(idx++, obj.getRequestDate());
		stmt.setDate(idx++, obj.getNeededDate());
		stmt.setDate(idx++, obj.getCompletionDate());
		stmt.setString(idx++, obj.getReferenceNumber());
		stmt.setString(idx++, obj.getRemark());
		GarmentSQL.setID(stmt, idx++, obj.getReasonCode());
		GarmentSQL.setID(stmt, idx++, obj.getOrderPriority());
		GarmentSQL.setID(stmt, idx++, obj.getWearerEmployment());
		GarmentSQL.setID(stmt, idx++, obj.getDistributionPoint());
		GarmentSQL.setID(stmt, idx++, obj.getProcessingStockRoom());
		GarmentSQL.setID(stmt, idx++, obj.getInternalProcessingBU());
		GarmentSQL.setID(stmt, idx++, obj.getInvoiceBusinessUnit());
		GarmentSQL.setID(stmt, idx++, obj.getMountingOrder());
		GarmentSQL.setID(stmt, idx++, obj.getRoute());
		GarmentSQL.setID(stmt, idx++, obj.getDeliveryTerms());
		stmt.setDouble(idx++, obj.getDiscountPercentage());
		stmt.setDouble(idx++, obj.getTheoreticalWeight());
		stmt.setDouble(idx++, obj.getTransportCosts());
		stmt.setInt(idx++, obj.getExecutedBy());
		stmt.setString(idx++, GarmentSQL.flag(obj.isCustomerOwned()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isDirectInvoice()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isDriverSales()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isAllowPhasedDelivery()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isWorkOrderPicked()));
		stmt.setDate(idx++, obj.getExpectedCompleteDate());
		stmt.setTimestamp(idx++, obj.getApprovalTimestamp());
		stmt.setString(idx++, GarmentSQL.flag(obj.isExported()));
		stmt.setDate(idx++, obj.getEntryDate());
		stmt.setString(idx++, GarmentSQL.flag(obj.isBillToCustomerRelated()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isExpressOrder()));
		stmt.setString(idx++, GarmentSQL.flag(obj.isFixedStockRoom()));
		stmt.setInt(idx++, obj.getActivateReplacementFlag());
		GarmentSQL.setID(stmt, idx++, obj.getWorkOrderReferenceNumber());
		stmt.setString(idx++, GarmentSQL.flag(obj.isWorkOrderPrinted()));
		// The user of the change comes from the argument, not from the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		GarmentSQL.setID(stmt, idx++, obj.getApprovalUser());
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WorkOrder obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An ID with no row is reported as NO_DATA_FOUND, and the object is left unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Fills the object from a row laid out like TABLE_FIELDS. A reference whose ID reads as 0 or
	 * below becomes null, and any other becomes an object that holds only its ID. A flag is true
	 * only for "Y", so null or any other text reads as false.
	 */
	private static void read(ResultSet rs, WorkOrder obj) throws SQLException {
		long id;
		obj.setID(rs.getLong(1));
		obj.setWorkOrderNumber(rs.getLong(2));
		obj.setCustomer((id = GarmentSQL.getID(rs, 3)) > 0 ? new Customer(id) : null);
		obj.setBusinessUnit((id = GarmentSQL.getID(rs, 4)) > 0 ? new BusinessUnit(id) : null);
		obj.setStatus((id = GarmentSQL.getID(rs, 5)) > 0 ? new Status(id) : null);
		obj.setOrigin(rs.getInt(6));
		obj.setDeliverFrom(rs.getLong(7));
		obj.setRequestDate(rs.getDate(8));
		obj.setNeededDate(rs.getDate(9));
		obj.setCompletionDate(rs.getDate(10));
		obj.setReferenceNumber(rs.getString(11));
		obj.setRemark(rs.getString(12));
		obj.setReasonCode((id = GarmentSQL.getID(rs, 13)) > 0 ? new ReasonCode(id) : null);
		obj.setOrderPriority((id = GarmentSQL.getID(rs, 14)) > 0 ? new OrderPriority(id) : null);
		obj.setWearerEmployment((id = GarmentSQL.getID(rs, 15)) > 0 ? new WearerEmployment(id) : null);
		obj.setDistributionPoint((id = GarmentSQL.getID(rs, 16)) > 0 ? new DistributionPoint(id) : null);
		obj.setProcessingStockRoom((id = GarmentSQL.getID(rs, 17)) > 0 ? new StockRoom(id) : null);
		obj.setInternalProcessingBU((id = GarmentSQL.getID(rs, 18)) > 0 ? new BusinessUnit(id) : null);
		obj.setInvoiceBusinessUnit((id = GarmentSQL.getID(rs, 19)) > 0 ? new BusinessUnit(id) : null);
		obj.setMountingOrder((id = GarmentSQL.getID(rs, 20)) > 0 ? new WorkOrder(id) : null);
		obj.setRoute((id = GarmentSQL.getID(rs, 21)) > 0 ? new Route(id) : null);
		obj.setDeliveryTerms((id = GarmentSQL.getID(rs, 22)) > 0 ? new DeliveryTerm(id) : null);
		obj.setDiscountPercentage(rs.getDouble(23));
		obj.setTheoreticalWeight(rs.getDouble(24));
		obj.setTransportCosts(rs.getDouble(25));
		obj.setExecutedBy(rs.getInt(26));
		obj.setCustomerOwned("Y".equals(rs.getString(27)));
		obj.setDirectInvoice("Y".equals(rs.getString(28)));
		obj.setDriverSales("Y".equals(rs.getString(29)));
		obj.setAllowPhasedDelivery("Y".equals(rs.getString(30)));
		obj.setWorkOrderPicked("Y".equals(rs.getString(31)));
		obj.setExpectedCompleteDate(rs.getDate(32));
		obj.setApprovalTimestamp(rs.getTimestamp(33));
		obj.setExported("Y".equals(rs.getString(34)));
		obj.setEntryDate(rs.getDate(35));
		obj.setBillToCustomerRelated("Y".equals(rs.getString(36)));
		obj.setExpressOrder("Y".equals(rs.getString(37)));
		obj.setFixedStockRoom("Y".equals(rs.getString(38)));
		obj.setActivateReplacementFlag(rs.getInt(39));
		obj.setWorkOrderReferenceNumber((id = GarmentSQL.getID(rs, 40)) > 0 ? new WorkOrderReferenceNumber(id) : null);
		obj.setWorkOrderPrinted("Y".equals(rs.getString(41)));
		obj.setSystemUserID(rs.getLong(42));
		obj.setTimestamp(rs.getTimestamp(43));
		obj.setApprovalUser((id = GarmentSQL.getID(rs, 44)) > 0 ? new SysUserProfile(id) : null);
	}

	/**
	 * A work order without a number (0 or the placeholder -999) gets the next number of its business unit's sequence
	 * SEQ_WORKORDER_<code>.
	 */
	@Override
	protected void actionsBeforeCreatePO(Transaction trans, WorkOrder obj) throws ServerArchipelException {
		// Orders that already have a positive number keep it, and an order without a business unit
		// is created with its number unchanged.
		if (obj.getWorkOrderNumber() <= 0 && obj.getBusinessUnit() != null) {
			// A separate business unit object is loaded so that its code can be read without
			// filling the order's own reference.
			BusinessUnit bu = new BusinessUnit(obj.getBusinessUnit().getID());
			pdBusinessUnit.loadInfo(trans, bu);
			obj.setWorkOrderNumber(getSequenceNextVal(trans, "SEQ_WORKORDER_" + bu.getCode()));
		}
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, WorkOrder obj) throws ServerArchipelException {
		// Lines are written after the insert, because the line writes use the order ID that create
		// assigns.
		storeLines(trans, obj);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, WorkOrder obj) throws ServerArchipelException {
		storeLines(trans, obj);
	}

	/**
	 * A null line list means the lines are not touched, while a list, even an empty one, is handed
	 * over to storeAll.
	 */
	private void storeLines(Transaction trans, WorkOrder obj) throws ServerArchipelException {
		if (obj.getAllWorkOrderLines() != null) {
			pdWorkOrderLine.storeAll(trans, obj.getID(), obj.getAllWorkOrderLines());
		}
	}

	@Override
	public void loadDetails(Transaction trans, WorkOrder obj) throws ServerArchipelException {
		if (obj.getStatus() != null) {
			pdStatus.loadInfo(trans, obj.getStatus());
		}
		if (obj.getCustomer() != null) {
			pdCustomer.loadInfo(trans, obj.getCustomer());
		}
		if (obj.getWearerEmployment() != null) {
			pdWearerEmployment.loadRelatedInfo(trans, obj.getWearerEmployment());
		}
	}

	@Override
	public ArrayList<WorkOrder> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Marks each line of the plant's open mounting orders (origin 10, not completed or cancelled) with AVAILABILITY 1
	 * when the stock of its product and size in the order's processing stockroom can serve the pieces still to deliver
	 * (first delivery less mounted), else 0. Free stock is the stock on hand less what is reserved, the line's own
	 * reservations counting for it; orders needed first take the stock first.
	 */
	@Override
	public void checkMountOrderAvailability(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		// Free stock per item key. Each value is a one-element array, so reducing it in place also
		// updates the map entry.
		Map<String, long[]> freeStock = new HashMap<String, long[]>();
		// Whether every line of a work order number is available. Insertion order keeps the orders
		// in query order for the log.
		Map<Long, Boolean> served = new LinkedHashMap<Long, Boolean>();
		// The two codes are the ones the query excludes.
		for (Object[] row : GarmentSQL.rows(trans, MOUNTING_LINES, plantProcess.getPlant().getID(), "30", "50")) {
			long workOrderLineID = ((Number) row[0]).longValue();
			// Columns 2 to 6 (stockroom, product, size, customer-owned, customer) are the five
			// bind values of STOCK_ITEM, and their text form is used as the key.
			Object[] item = Arrays.copyOfRange(row, 2, 7);
			String key = Arrays.toString(item);
			long[] free = freeStock.get(key);
			if (free == null) {
				// Free stock is computed once per item: on hand less reserved. Later lines of the
				// same item use what earlier lines left.
				free = new long[] {GarmentSQL.number(trans, 0, STOCK_ON_HAND, item) - GarmentSQL.number(trans, 0, STOCK_RESERVED, item)};
				freeStock.put(key, free);
			}
			// The sixth bind value of LINE_RESERVED is the line itself.
			Object[] lineItem = Arrays.copyOf(item, 6);
			lineItem[5] = Long.valueOf(workOrderLineID);
			long ownReserved = GarmentSQL.number(trans, 0, LINE_RESERVED, lineItem);
			long toDeliver = ((Number) row[7]).longValue();
			// The line's own reservations are already inside the reserved sum, so they are added
			// back for this line. Example: free 10, own 1 and 4 to deliver gives 11 >= 4, so the
			// line is available and free drops by 3, to 7.
			boolean available = free[0] + ownReserved >= toDeliver;
			if (available) {
				// Only the part not covered by the line's own reservations uses free stock. An
				// unavailable line takes nothing, so later lines can still use the stock.
				free[0] -= Math.max(0, toDeliver - ownReserved);
			}
			GarmentSQL.update(trans, SET_AVAILABILITY, Integer.valueOf(available ? 1 : 0), Long.valueOf(workOrderLineID));
			Long number = Long.valueOf(((Number) row[1]).longValue());
			// An order stays true only while all its lines are available. For the first line the
			// map holds null, which does not equal FALSE, so that line alone decides the value.
			served.put(number, Boolean.valueOf(available && !Boolean.FALSE.equals(served.get(number))));
		}
		for (Map.Entry<Long, Boolean> entry : served.entrySet()) {
			logger.info("Mounting order " + entry.getKey() + (entry.getValue().booleanValue() ? " can" : " cannot") + " be served from stock");
		}
	}

	@Override
	public ArrayList getCancelAmounts(Transaction trans, long workOrderID) throws ServerArchipelException {
		// A flat list with three entries per line: open quantity as Integer, purchase order line
		// ID as Long, and "Y" or "N" for the passive stock flag, where anything other than "Y"
		// gives "N". An order with no matching lines gives an empty list.
		ArrayList result = new ArrayList();
		for (Object[] row : GarmentSQL.rows(trans, CANCEL_AMOUNTS, workOrderID)) {
			result.add(Integer.valueOf(((Number) row[0]).intValue()));
			result.add(Long.valueOf(((Number) row[1]).longValue()));
			result.add("Y".equals(row[2]) ? "Y" : "N");
		}
		return result;
	}

	@Override
	public void updateReplacementWOLs(Transaction trans, long workOrderID) throws ServerArchipelException {
		GarmentSQL.update(trans, REPLACEMENT_WOLS, workOrderID);
	}

	@Override
	public void updateWorkOrderStatusToCancel(Transaction trans, long workOrderID, boolean isMountingOrder)
			throws ServerArchipelException {
		// Resolves status code 50 of the WO type to its ID for the session's locale.
		long statusID = AppServer.getInstance().getStatusID("WO", "50", getSession().getLocale());
		// The lines are cancelled before the header. If the header row is not found, the line
		// update has already run in this transaction.
		GarmentSQL.update(trans, CANCEL_LINES, workOrderID);
		// The completion date is today, and the change is stamped with the transaction's user and
		// the current time.
		if (GarmentSQL.update(trans, CANCEL_STATUS, statusID, new Date(System.currentTimeMillis()), trans.getSysUserID(),
				new Timestamp(System.currentTimeMillis()), workOrderID) == 0) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}

	@Override
	public void updateStockReservationsPerGradeForCancel(Transaction trans, long workOrderID) throws ServerArchipelException {
		// Removes the reservations of every line of the order, including lines with nothing left
		// open.
		for (Object[] row : GarmentSQL.rows(trans, LINES_OF_WO, workOrderID)) {
			pdWorkOrderLine.removeWorkOrderlineReservationsForWOL(trans, ((Number) row[0]).longValue());
		}
	}

	@Override
	public ArrayList getNewWorkOrdersForWearer(Transaction trans, long wearerID) throws ServerArchipelException {
		// Resolves status code 05 of the WO type to its ID, which the query compares with
		// STATUS_ID.
		long statusNew = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
		ArrayList result = new ArrayList();
		for (Object[] row : GarmentSQL.rows(trans, NEW_FOR_WEARER, wearerID, statusNew)) {
			WorkOrder wo = new WorkOrder(((Number) row[0]).longValue());
			// Each order is loaded from its row only, without the details that loadDetails adds.
			loadInfo(trans, wo);
			result.add(wo);
		}
		return result;
	}

	@Override
	public void updateExpectedCompleteDate(Transaction trans, long purchaseOrderLineID, long expectedCompleteDate)
			throws ServerArchipelException {
		// The date in milliseconds becomes a java.sql.Date.
		GarmentSQL.update(trans, EXPECTED_COMPLETE, new Date(expectedCompleteDate), purchaseOrderLineID);
	}

	/**
	 * The work orders that the criteria select (on WORKORDER's columns), each loaded with its status, customer and
	 * wearer employment.
	 */
	@Override
	public ArrayList getMountingOrdersForStatusControl(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			// Without criteria every work order is selected, since the where clause and the
			// binding are both skipped.
			String sql = "select WORKORDER_ID from WORKORDER";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			// Ordered by ID, so the result keeps ID order.
			stmt = trans.getConnection().prepareStatement(sql + " order by WORKORDER_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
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
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// The IDs are collected and the statement closed before any order is loaded, so no result
		// set of this query is open while each load runs its own statements.
		for (Long id : ids) {
			WorkOrder wo = new WorkOrder(id.longValue());
			load(trans, wo);
			result.add(wo);
		}
		return result;
	}

	/**
	 * The sales lines of the mounting order that were mounted, in product, size and finishing method order.
	 */
	@Override
	public ArrayList getLinesForSalesNoteConfirmMountingOrder(Transaction trans, long workOrderID) throws ServerArchipelException {
		return mountedLines(trans, workOrderID, true);
	}

	/**
	 * The rental (not sales) lines of the mounting order that were mounted.
	 */
	@Override
	public ArrayList getLinesForUpdatingOnSiteInventory(Transaction trans, long workOrderID) throws ServerArchipelException {
		return mountedLines(trans, workOrderID, false);
	}

	/**
	 * Keeps the lines whose sales item flag equals salesItems and that have at least one piece
	 * mounted. The result is sorted by product, then size, then finishing method ID.
	 */
	private ArrayList mountedLines(Transaction trans, long workOrderID, boolean salesItems) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		ArrayList lines = pdWorkOrderLine.loadAll(trans, workOrderID, true);
		if (lines != null) {
			for (Object o : lines) {
				WorkOrderLine wol = (WorkOrderLine) o;
				if (wol.isSalesItem() == salesItems && wol.getQtyMounted() > 0) {
					result.add(wol);
				}
			}
		}
		// A null reference sorts as ID 0, so before any stored reference.
		result.sort(Comparator.comparingLong((Object o) -> id(((WorkOrderLine) o).getProduct()))
				.thenComparingLong(o -> id(((WorkOrderLine) o).getSizeDefinition()))
				.thenComparingLong(o -> id(((WorkOrderLine) o).getFinishingMethod())));
		return result;
	}

	/**
	 * The ID of a reference, or 0 when the reference is null.
	 */
	private static long id(obvatia.bl.PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

	@Override
	public boolean shouldResetExportedFlagOnChangeOfStatus(Transaction trans, long workOrderID, long newStatusID)
			throws ServerArchipelException {
		ArrayList<Object[]> rows = GarmentSQL.rows(trans, EXPORTED_STATUS, workOrderID);
		// True only when the order exists, is exported ("Y"), and either has no status or has one
		// other than the new one. Example: exported with status 7 gives false for a new status 7
		// and true for 8.
		return !rows.isEmpty() && "Y".equals(rows.get(0)[0]) && (rows.get(0)[1] == null
				|| ((Number) rows.get(0)[1]).longValue() != newStatusID);
	}

	@Override
	public void updateForPurchaseOrderApproval(Transaction trans, long purchaseOrderLineID) throws ServerArchipelException {
		// Codes 10 and 20 of the WO type are resolved to IDs. Orders on the purchase order line
		// move from 10 to 20, and orders in any other status are unchanged.
		long statusApproved = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
		long statusInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
		GarmentSQL.update(trans, PO_APPROVAL, statusInProgress, statusApproved, purchaseOrderLineID);
	}

	/**
	 * The newest open (status 05 or 10) work order of the employment made with the same stock, delivery, reason code,
	 * stockroom (when one is given), express, priority, reference number and flag settings, that holds a line of the
	 * product, size and finishing method; null when there is none.
	 */
	@Override
	public WorkOrder getWorkOrderForReplacement(Transaction trans, long wearerEmploymentID, boolean fromCustomerOwnedStock,
			boolean fromCustomerRelatedStock, int deliveryFrom, long productID, long sizeDefinitionID, long finishingMethodID,
			long reasonCodeID, long stockRoomID, boolean fixedStockRoom, boolean isExpressOrder, long priorityID,
			long workOrderReferenceNumberID, int activateReplacementFlag) throws ServerArchipelException {
		// The stockroom condition is added only for a positive stockroom ID. Descending ID order
		// puts the newest match first.
		String sql = FOR_REPLACEMENT + (stockRoomID > 0 ? " and WO.PROCESSINGSTOCKROOM_ID = ?" : "") + " order by WO.WORKORDER_ID desc";
		// Values in placeholder order. A priority or reference number of 0 or below is sent as -1
		// to match the NVL default, so "none" matches a null column. The stockroom comes last, so
		// that it can be dropped.
		Object[] params = {Long.valueOf(wearerEmploymentID), "05", "10", GarmentSQL.flag(fromCustomerOwnedStock),
				GarmentSQL.flag(fromCustomerRelatedStock), Integer.valueOf(deliveryFrom), Long.valueOf(reasonCodeID), GarmentSQL.flag(fixedStockRoom),
				GarmentSQL.flag(isExpressOrder), Long.valueOf(priorityID > 0 ? priorityID : -1),
				Long.valueOf(workOrderReferenceNumberID > 0 ? workOrderReferenceNumberID : -1), Integer.valueOf(activateReplacementFlag),
				Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID), Long.valueOf(stockRoomID)};
		// Without a stockroom the SQL has one placeholder fewer, so the last value is cut off.
		ArrayList<Object[]> rows = GarmentSQL.rows(trans, sql, stockRoomID > 0 ? params : Arrays.copyOf(params, params.length - 1));
		if (rows.isEmpty()) {
			return null;
		}
		// Only the first, newest row is used.
		WorkOrder wo = new WorkOrder(((Number) rows.get(0)[0]).longValue());
		load(trans, wo);
		return wo;
	}

	@Override
	public void updateWorkOrderStatus(Transaction trans, WorkOrder workOrder) throws ServerArchipelException {
		// The status must be set, since its ID is written as the new STATUS_ID.
		updateColumn(trans, "WORKORDER", "STATUS_ID", workOrder.getID(), Long.valueOf(workOrder.getStatus().getID()));
	}

	@Override
	public void updateWorkOrderExecutedBy(Transaction trans, long workOrderID) throws ServerArchipelException {
		GarmentSQL.update(trans, EXECUTED_BY, workOrderID);
	}

	@Override
	public boolean existsSequence(Transaction trans, String seqName) throws SQLException {
		// Looks the name up in Oracle's USER_SEQUENCES, which holds only the current schema's
		// sequences. The name is upper-cased, as the dictionary stores unquoted names in upper
		// case.
		PreparedStatement stmt = trans.getConnection().prepareStatement("select SEQUENCE_NAME from USER_SEQUENCES where SEQUENCE_NAME = ?");
		try {
			stmt.setString(1, seqName.toUpperCase());
			ResultSet rs = stmt.executeQuery();
			// True when at least one row matches. Closing the statement in finally also closes
			// this result set.
			return rs.next();
		} finally {
			stmt.close();
		}
	}

	@Override
	public String getSequenceNextNumber(Transaction trans, String seqName) throws SQLException {
		// A sequence name cannot be a bind parameter, so it is placed into the SQL text. The value
		// is read from Oracle's dual table and returned as a string.
		PreparedStatement stmt = trans.getConnection().prepareStatement("select " + seqName + ".nextval from dual");
		try {
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getString(1);
		} finally {
			stmt.close();
		}
	}
}
