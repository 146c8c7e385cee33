/*
 * Reads and writes UNIQUEITEM rows and runs plant-wide batch updates on unique items. create and
 * store bind their values through bind, while loadInfo, getCollection and getUniqueItemByIDCode
 * map rows through read over the SELECT columns, so the column order of SELECT, TABLE_FIELDS,
 * STORE and bind must stay in step. The POOLITEM column is written from the object's class and
 * read back to pick UniqueItemPool or UniqueItemNonPool. The plant processes each run one
 * set-based statement, while the internal value and end-date recalculations hand every item to a
 * caller-supplied procedure. Failures go to ExceptionHandlerServer.handle, and statements are
 * closed through close.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOUniqueItemORPack;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.ra.GarmentIDDTO;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Persists the unique items (UNIQUEITEM): garments and pool items known by their ID code. The
 * fixed info and the non-pool data of an item live in their own tables.
 */
@Repository
public class PDUniqueItem extends PersistenceDelegate<UniqueItem> implements IPDUniqueItem {

	/**
	 * Column positions 1 to 16 are what read expects. Position 3 (POOLITEM) is not read by read;
	 * callers use it to choose the item class before read runs. LOAD and getUniqueItemByIDCode
	 * append their where clause to this text, and getCollection appends the criteria.
	 */
	private static final String SELECT = "select UI.UNIQUEITEM_ID, UI.PRIMARYID, UI.POOLITEM, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, "
			+ "UI.STATUS_ID, UI.PREVSTAY_ID, UI.RELATEDCUSTOMER_ID, UI.BUSINESSUNIT_ID, UI.CUSTOMEROWNED, UI.WASHESTOTAL, UI.BATCHNUMBER, "
			+ "UI.DELIVERYFROMSTOCK, UI.SYSTEMUSER_ID, UI.TIMESTAMP from UNIQUEITEM UI";

	/**
	 * Delegates for the item's side tables and for the customer price-list lookups. loadDetails
	 * uses the first two and recalculateEndDateForRent the last two.
	 */
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDResidualValueScheme pdResidualValueScheme;

	public PDUniqueItem() {
		// The order matches CREATE's placeholders: the ID goes at position 1, and bind fills
		// positions 2 to 16 in this same column order.
		TABLE_FIELDS = "UNIQUEITEM_ID,PRIMARYID,POOLITEM,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,STATUS_ID,PREVSTAY_ID,"
				+ "RELATEDCUSTOMER_ID,BUSINESSUNIT_ID,CUSTOMEROWNED,WASHESTOTAL,BATCHNUMBER,DELIVERYFROMSTOCK,SYSTEMUSER_ID,TIMESTAMP";
		// Sixteen placeholders: one for the ID plus the fifteen values bind sets.
		CREATE = "insert into UNIQUEITEM (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		LOAD = SELECT + " where UI.UNIQUEITEM_ID = ?";
		// STORE lists the same fifteen columns in bind's order. bind starting at 1 therefore
		// returns 16, which is the index of the UNIQUEITEM_ID placeholder in the where clause.
		STORE = "update UNIQUEITEM set PRIMARYID = ?, POOLITEM = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STATUS_ID = ?, "
				+ "PREVSTAY_ID = ?, RELATEDCUSTOMER_ID = ?, BUSINESSUNIT_ID = ?, CUSTOMEROWNED = ?, WASHESTOTAL = ?, BATCHNUMBER = ?, "
				+ "DELIVERYFROMSTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEM where UNIQUEITEM_ID = ?";
	}

	/**
	 * The ID of the unique item status "in circulation".
	 */
	public static long getStatusInCirculationID(Session session) throws ServerArchipelException {
		// Looks up the status with code "20" in category "UI" in the session's locale, or the JVM
		// default when there is no session. putItemsInCirculation makes the same lookup for its
		// target status.
		return AppServer.getInstance().getStatusID("UI", "20", session == null ? Locale.getDefault() : session.getLocale());
	}

	/**
	 * The plant department filter on the given column, with one placeholder. Selection 0 is one
	 * plant department, 7 the processing plant department (its plant when there is none), 4 the
	 * departments of the internal (or processing) plant and 6 those of the current plant.
	 */
	public static String getSqlForPlantDepartmentFilter(String column, boolean hasInternalCalc, long plantDepartmentID,
			long processingPlantDepartmentID, int selection) {
		// Shared by selections 4, 6 and 7. Its placeholder takes a plant ID, whereas the
		// single-department branches take a plant department ID.
		String inPlant = " and " + column + " in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ?) \n";
		// Each of selections 0, 4, 6 and 7 yields exactly one placeholder, and any other selection
		// yields none; bindVariablesForPlantDepartmentFilter binds to match for the same
		// selection. Selection 7 switches on processingPlantDepartmentID, so both methods must
		// receive the same value. With 0 the filter becomes the plant subquery and the binder sets
		// processingPlantID; with 5 it is a department equality bound to 5.
		switch (selection) {
		case 0:
			return " and " + column + " = ? \n";
		case 7:
			return processingPlantDepartmentID > 0 ? " and " + column + " = ? \n" : inPlant;
		case 4:
		case 6:
			return inPlant;
		default:
			// Unknown selections add only a space, so the caller's query stays unfiltered by plant
			// department and nothing is bound for it.
			return " ";
		}
	}

	/**
	 * Binds the value of the filter built by getSqlForPlantDepartmentFilter with the same
	 * selection, and returns the next placeholder index.
	 */
	public static int bindVariablesForPlantDepartmentFilter(PreparedStatement stmt, int idx, int selection, boolean hasInternalCalc,
			long plantDepartmentID, long processingPlantDepartmentID, long processingPlantID, long internalPlantID, long currentPlantID)
			throws SQLException {
		// Example: selection 4 with hasInternalCalc true and internalPlantID 0 binds
		// processingPlantID, and with internalPlantID 12 it binds 12. With hasInternalCalc false
		// it binds processingPlantID whatever internalPlantID holds. At most one index is
		// advanced, so idx 3 comes back as 4, or unchanged for other selections.
		switch (selection) {
		case 0:
			stmt.setLong(idx++, plantDepartmentID);
			break;
		case 7:
			stmt.setLong(idx++, processingPlantDepartmentID > 0 ? processingPlantDepartmentID : processingPlantID);
			break;
		case 4:
			stmt.setLong(idx++, hasInternalCalc && internalPlantID > 0 ? internalPlantID : processingPlantID);
			break;
		case 6:
			stmt.setLong(idx++, currentPlantID);
			break;
		default:
			break;
		}
		return idx;
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, UniqueItem obj, long sysUserID) throws Exception {
		// The new ID comes from the UNIQUEITEM counter and is set on obj before binding, so the
		// object carries its key once the insert has run.
		long id = getTableNextID(conn, "UNIQUEITEM");
		obj.setID(id);
		stmt.setLong(1, id);
		// Binding starts at 2 because column 1 of CREATE is the ID. bind then ends at 16, the last
		// placeholder.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, UniqueItem obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update count of 0 means no row had the ID. It becomes an SQLException with
		// NO_DATA_FOUND as vendor code, the same signal loadInfo raises for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Fills the fifteen value columns in TABLE_FIELDS order from idx on and returns the next free
	 * index: from 1 it returns 16, from 2 it returns 17. The row's system user comes from
	 * sysUserID and its timestamp from the application clock, not from obj.
	 */
	private static int bind(PreparedStatement stmt, int idx, UniqueItem obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getPrimaryID());
		// POOLITEM is 1 only for a UniqueItemPool. getCollection and getUniqueItemByIDCode read it
		// back to rebuild the same subclass.
		stmt.setInt(idx++, obj instanceof UniqueItemPool ? 1 : 0);
		idx = setID(stmt, idx, obj.getProduct());
		idx = setID(stmt, idx, obj.getSizeDefinition());
		idx = setID(stmt, idx, obj.getFinishingMethod());
		idx = setID(stmt, idx, obj.getStatus());
		idx = setID(stmt, idx, obj.getPrevStay());
		idx = setID(stmt, idx, obj.getRelatedCustomer());
		idx = setID(stmt, idx, obj.getBusinessUnit());
		// Booleans are stored as "Y" or "N". read treats any other value, NULL included, as false.
		stmt.setString(idx++, obj.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(idx++, obj.getWashesTotal());
		stmt.setString(idx++, obj.getBatchNumber());
		stmt.setString(idx++, obj.isDeliveryFromStock() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken on each bind, so create and store always overwrite the row's
		// previous timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * A missing reference, or one with ID 0 or below, is written as SQL NULL typed NUMERIC, so an
	 * unsaved object never writes ID 0; read turns such a NULL back into a null reference. The
	 * index advances either way, so calls can be chained as bind does.
	 */
	private static int setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
		return idx + 1;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UniqueItem obj) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is the caller's, prepared from LOAD; only the result set is opened and
			// closed here.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No row means the ID is not in UNIQUEITEM, reported the same way as in store.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// obj's class cannot change here, so the POOLITEM column is not consulted; the
			// subclass the caller chose stands.
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads the SELECT column positions. Each getLong is followed by wasNull because getLong
	 * returns 0 for SQL NULL, so a NULL PRODUCT_ID gives a null product rather than Product(0).
	 * Column 3 is skipped. The referenced objects carry only their IDs.
	 */
	private static void read(ResultSet rs, UniqueItem obj) throws SQLException {
		obj.setID(rs.getLong(1));
		obj.setPrimaryID(rs.getString(2));
		long id = rs.getLong(4);
		obj.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(5);
		obj.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(6);
		obj.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(7);
		obj.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(8);
		obj.setPrevStay(rs.wasNull() ? null : new Stay(id));
		id = rs.getLong(9);
		obj.setRelatedCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(10);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		// "Y" is the only value read as true, matching what bind writes.
		obj.setCustomerOwned("Y".equals(rs.getString(11)));
		obj.setWashesTotal(rs.getInt(12));
		obj.setBatchNumber(rs.getString(13));
		obj.setDeliveryFromStock("Y".equals(rs.getString(14)));
		obj.setSystemUserID(rs.getLong(15));
		obj.setTimestamp(rs.getTimestamp(16));
		// Pool items also keep the related customer's ID as their debt or master account customer,
		// or -1 when there is none. processAllUniqueItemsForInternalValue fills the same field
		// from its own coalesce.
		if (obj instanceof UniqueItemPool) {
			((UniqueItemPool) obj).setDebtOrMasterAccntRelatedCustID(obj.getRelatedCustomer() == null ? -1 : obj.getRelatedCustomer().getID());
		}
	}

	/**
	 * Loads the fixed info of the item (null when it has none) and, for a non-pool item, its
	 * wearer data.
	 */
	@Override
	public void loadDetails(Transaction trans, UniqueItem obj) throws ServerArchipelException {
		UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(obj.getID());
		// The fixed info shares the item's ID. A missing fixed-info row arrives as
		// NoDataFoundException and leaves the item with null fixed info instead of failing the
		// load; any other exception passes to the caller.
		try {
			pdUniqueItemFixedInfo.loadInfo(trans, fixedInfo, false);
			obj.setUniqueItemFixedInfo(fixedInfo);
		} catch (NoDataFoundException e) {
			obj.setUniqueItemFixedInfo(null);
		}
		// Only non-pool items get their wearer data loaded, filled into obj in place. A missing
		// non-pool row is only logged at debug level, and the item keeps the values it already
		// had.
		if (obj instanceof UniqueItemNonPool) {
			try {
				pdUniqueItemNonPool.loadInfo(trans, (UniqueItemNonPool) obj, false);
			} catch (NoDataFoundException e) {
				logger.debug("Unique item " + obj.getID() + " has no non-pool data");
			}
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Columns carry the UI alias of SELECT. An unknown property yields null here, whereas
		// PDUniqueBundle throws.
		if ("primaryID".equals(property)) {
			return "UI.PRIMARYID";
		}
		if ("status".equals(property)) {
			return "UI.STATUS_ID";
		}
		if ("product".equals(property)) {
			return "UI.PRODUCT_ID";
		}
		if ("relatedCustomer".equals(property)) {
			return "UI.RELATEDCUSTOMER_ID";
		}
		if ("businessUnit".equals(property)) {
			return "UI.BUSINESSUNIT_ID";
		}
		return null;
	}

	@Override
	public ArrayList<UniqueItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UniqueItem> result = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = SELECT;
			// A null where clause leaves the query unfiltered, so every item comes back in ID-code
			// order.
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " where " + where;
			}
			stmt = trans.getConnection().prepareStatement(sql + " order by UI.PRIMARYID");
			if (where != null) {
				// Variables are bound only when a where clause was added, matching the
				// placeholders it introduced.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// POOLITEM 1 gives a UniqueItemPool and any other value a UniqueItemNonPool,
				// mirroring bind, so read can then set the pool-only field.
				UniqueItem ui = rs.getInt(3) == 1 ? new UniqueItemPool() : new UniqueItemNonPool();
				read(rs, ui);
				result.add(ui);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Either argument may be null. The result set is closed before its statement, and close
	 * failures go to handle as well.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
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
	public UniqueItem getUniqueItemByIDCode(Transaction transaction, long businessUnitId, String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ID code is matched within one business unit. Only the first row is used, and
			// null is returned when none matches.
			stmt = transaction.getConnection().prepareStatement(SELECT + " where UI.PRIMARYID = ? and UI.BUSINESSUNIT_ID = ?");
			stmt.setString(1, idCode);
			stmt.setLong(2, businessUnitId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The subclass choice and mapping are the same as in getCollection, so both
				// lookups return identically shaped items.
				UniqueItem ui = rs.getInt(3) == 1 ? new UniqueItemPool() : new UniqueItemNonPool();
				read(rs, ui);
				return ui;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return null;
	}

	/**
	 * Links the unique item to the replacement work order and stamps the work order; returns the
	 * new work order timestamp. Callers pass the work order first and the item second.
	 */
	@Override
	public Timestamp updateReplacementWoForUI(Transaction transaction, long workOrderID, long uniqueItemID) throws ServerArchipelException {
		// One timestamp stamps both rows and is returned, so the caller can keep its copy of the
		// work order's timestamp in step with the stored row.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		PreparedStatement stmtUI = null;
		PreparedStatement stmtWO = null;
		try {
			Connection conn = transaction.getConnection();
			stmtUI = conn.prepareStatement("update UNIQUEITEM set REPLACEMENTWORKORDER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?");
			stmtUI.setLong(1, workOrderID);
			stmtUI.setLong(2, transaction.getSysUserID());
			stmtUI.setTimestamp(3, now);
			stmtUI.setLong(4, uniqueItemID);
			// Neither update count is inspected, so an ID with no row changes nothing and raises
			// nothing, unlike store.
			stmtUI.executeUpdate();
			stmtWO = conn.prepareStatement("update WORKORDER set SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?");
			stmtWO.setLong(1, transaction.getSysUserID());
			stmtWO.setTimestamp(2, now);
			stmtWO.setLong(3, workOrderID);
			stmtWO.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmtUI);
			close(null, stmtWO);
		}
		return now;
	}

	/**
	 * Removes the residual value information (the end date of the full rent) from the items of
	 * the wearer.
	 */
	@Override
	public void updateUIResValInfoForWearer(Transaction transaction, long wearerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Items are reached through their non-pool row and every employment of the wearer, so
			// all of the wearer's items across employments lose their end date. Items without a
			// non-pool row are untouched. The fixed-info rows get this transaction's user and a
			// fresh timestamp.
			stmt = transaction.getConnection().prepareStatement("update UNIQUEITEMFIXEDINFO set ENDDATEFULLRENT = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where UNIQUEITEM_ID in (select NP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL NP, WEAREREMPLOYMENT WE "
					+ "where NP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = ?)");
			stmt.setLong(1, transaction.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, wearerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Plant process 12: the plant's assigned items whose planned delivery date has come are put
	 * in circulation.
	 */
	@Override
	public void putItemsInCirculation(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException {
		// persistentObject must be a PlantProcess; any other type fails here with
		// ClassCastException.
		PlantProcess plantProcess = (PlantProcess) persistentObject;
		// The locale only serves the two status lookups below.
		Locale locale = getSession() == null ? Locale.getDefault() : getSession().getLocale();
		PreparedStatement stmt = null;
		try {
			// Items in the status with code "30" move to the one with code "20" when their planned
			// delivery date is today or earlier and their business unit belongs to the plant.
			// Example: an item planned for today moves now, one planned for tomorrow waits for a
			// later run.
			stmt = transaction.getConnection().prepareStatement("update UNIQUEITEM set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where STATUS_ID = ? and PLANNEDDELIVERYDATE <= ? "
					+ "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)");
			stmt.setLong(1, AppServer.getInstance().getStatusID("UI", "20", locale));
			stmt.setLong(2, transaction.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, AppServer.getInstance().getStatusID("UI", "30", locale));
			stmt.setDate(5, ABSUtil.getTruncSysdate());
			stmt.setLong(6, plantProcess.getPlant().getID());
			// The number of moved rows is logged; 0 is a normal outcome when nothing is due.
			int rows = stmt.executeUpdate();
			logger.info(rows + " unique items of plant " + plantProcess.getPlant().getID() + " put in circulation");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Plant process 13: the plant's non-pool items whose full rent has ended get the automatic
	 * replacement flag, unless they are flagged already.
	 */
	@Override
	public void putAutoReplacementFlag(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException {
		PlantProcess plantProcess = (PlantProcess) persistentObject;
		// getAutoFlag is asked for the flag of kind 4 at this plant. When none is configured, the
		// method logs and returns with no rows changed.
		Flag flag = AppServer.getInstance().getAutoFlag(transaction, 4, plantProcess.getPlant().getID());
		if (flag == null) {
			logger.info("No automatic replacement flag for plant " + plantProcess.getPlant().getID());
			return;
		}
		PreparedStatement stmt = null;
		try {
			// The flag is written into UNIQUEITEM.FLAG_ID itself, so any item that already has a
			// flag keeps it. Only non-pool items (POOLITEM 0) of the plant's business units
			// qualify, and only when their fixed info has a full-rent end date of today or
			// earlier. Example: an end date of yesterday is flagged now; one of tomorrow waits.
			stmt = transaction.getConnection().prepareStatement("update UNIQUEITEM set FLAG_ID = ?, FLAGSTARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where FLAG_ID is null and POOLITEM = 0 "
					+ "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) "
					+ "and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO where ENDDATEFULLRENT <= ?)");
			// today is bound twice, as the flag start date and as the end-date cutoff, so both use
			// one value even across midnight.
			Date today = ABSUtil.getTruncSysdate();
			stmt.setLong(1, flag.getID());
			stmt.setDate(2, today);
			stmt.setLong(3, transaction.getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			// The plant ID is bound at 5, ahead of the date at 6, because the business unit
			// subquery comes before the fixed-info subquery in the text.
			stmt.setLong(5, plantProcess.getPlant().getID());
			stmt.setDate(6, today);
			int rows = stmt.executeUpdate();
			logger.info(rows + " unique items of plant " + plantProcess.getPlant().getID() + " flagged for replacement");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Calls the internal value calculation back for every item of the plant in the status,
	 * ordered by customer, product, size and finishing method. The item carries its customer
	 * (related customer, else the wearer's), codes, washes, batch number and fixed info.
	 */
	@Override
	public void processAllUniqueItemsForInternalValue(FileWriter messageWriter, Transaction transaction, Status status, long plantID,
			ArrayList<CostPriceListPerPlant> costPriceListPerPlants, InternalValueCalculationProcess procedure) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Every item in the status at the plant is read, pool or not, and wrapped in a
			// UniqueItemPool so its customer fits setDebtOrMasterAccntRelatedCustID. The customer
			// is the related customer, otherwise the wearer's customer reached through the
			// non-pool row and employment, otherwise -1. Inner joins drop items without a business
			// unit, product or size; the other joins are optional.
			stmt = transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, UI.PRIMARYID, "
					+ "coalesce(UI.RELATEDCUSTOMER_ID, W.CUSTOMER_ID, -1) CUSTOMER_ID, UI.PRODUCT_ID, P.CODE, UI.SIZEDEFINITION_ID, SD.CODE, "
					+ "UI.FINISHINGMETHOD_ID, FM.CODE, UI.WASHESTOTAL, UI.BATCHNUMBER, F.FIRSTISSUEDATE, F.LASTISSUEDATE, F.LASTONSTOCKDATE, "
					+ "F.DAYSINCIRCPREVISSUE, F.DAYSINSTOCKPREVIOUS, F.QUALITYGRADE_ID, QG.NEWGARMENT, QG.INTERNALVALUEPERCENTAGE "
					+ "from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID "
					+ "join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
					+ "left outer join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID "
					+ "left outer join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "left outer join QUALITYGRADE QG on QG.QUALITYGRADE_ID = F.QUALITYGRADE_ID "
					+ "left outer join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "left outer join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = NP.WEAREREMPLOYMENT_ID "
					+ "left outer join WEARER W on W.WEARER_ID = WE.WEARER_ID "
					+ "where UI.STATUS_ID = ? and BU.PLANT_ID = ? "
					+ "order by 3, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID");
			// Ordering by column 3, the coalesced customer, hands items to the procedure grouped
			// by customer, then by product, size and finishing method.
			stmt.setLong(1, status.getID());
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			// Each row goes to the procedure before the next is fetched, so items are not
			// collected in memory. The procedure runs while this result set is still open.
			while (rs.next()) {
				UniqueItemPool ui = new UniqueItemPool(rs.getLong(1));
				ui.setPrimaryID(rs.getString(2));
				ui.setDebtOrMasterAccntRelatedCustID(rs.getLong(3));
				ui.setDTOProd(new DTOCode(rs.getLong(4), rs.getString(5), null));
				ui.setDTOSize(new DTOCode(rs.getLong(6), rs.getString(7), null));
				long fmID = rs.getLong(8);
				// No finishing method gives a null DTOFM. Product and size are always set, because
				// their joins are inner.
				ui.setDTOFM(rs.wasNull() ? null : new DTOCode(fmID, rs.getString(9), null));
				ui.setWashesTotal(rs.getInt(10));
				ui.setBatchNumber(rs.getString(11));
				// The status passed in is set as is, since every row matched its ID.
				ui.setStatus(status);
				// A fixed info object is attached even when the item has no fixed-info row. Its
				// dates are then null and its day counts 0, because getInt returns 0 for NULL.
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(ui.getID());
				fixedInfo.setFirstIssueDate(rs.getDate(12));
				fixedInfo.setLastIssueDate(rs.getDate(13));
				fixedInfo.setLastOnStockDate(rs.getDate(14));
				fixedInfo.setDaysInCircPrevIssue(rs.getInt(15));
				fixedInfo.setDaysInStockPrevious(rs.getInt(16));
				long gradeID = rs.getLong(17);
				// A quality grade is attached only when the fixed info names one; "Y" marks it as
				// a new garment.
				if (!rs.wasNull()) {
					QualityGrade grade = new QualityGrade(gradeID);
					grade.setNewGarment("Y".equals(rs.getString(18)));
					grade.setInternalValuePercentage(rs.getDouble(19));
					fixedInfo.setQualityGrade(grade);
				}
				ui.setUniqueItemFixedInfo(fixedInfo);
				procedure.processUniqueItem(messageWriter, transaction, ui, costPriceListPerPlants);
			}
		} catch (ServerArchipelException e) {
			// A ServerArchipelException, including one thrown by the procedure, reaches the caller
			// unchanged; only other exceptions pass through handle.
			throw e;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Sets a new end date of the full rent on the non-pool items of the customers, product codes,
	 * size codes and last issue dates in the given ranges (each range unused when its lower bound
	 * is -1 or null) whose customer product list has the residual value scheme (any scheme when
	 * -1): the last issue date plus the scheme's maximum weeks. Each item goes to the procedure,
	 * which stores it.
	 */
	@Override
	public void recalculateEndDateForRent(Transaction transaction, long minCustomer, long maxCustomer, String minProduct, String maxProduct,
			String minSize, String maxSize, Date minDate, Date maxDate, long residualValueSchemeID, RecalculateEndDateForRentProcedures procedures)
			throws ServerArchipelException, IOException {
		// Only non-pool items with fixed info, a last issue date, a wearer employment, a wearer, a
		// customer, a product, a size and a finishing method are found, since all of those joins
		// are inner.
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID, UI.PRIMARYID, C.CUSTOMER_ID, C.CUSTOMERNUMBER, W.WEARER_ID, "
				+ "W.WEARERNUMBER, WE.WEAREREMPLOYMENT_ID, UI.PRODUCT_ID, P.CODE, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, FM.CODE, "
				+ "F.LASTISSUEDATE, F.ENDDATEFULLRENT "
				+ "from UNIQUEITEM UI join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = NP.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID "
				+ "join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
				+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID where F.LASTISSUEDATE is not null");
		// Each range is added only when its lower bound is set; the upper bound is bound as given.
		// Example: minCustomer 100, maxCustomer 200 and a null minProduct filter on customer
		// numbers 100 to 200 only, with two placeholders.
		if (minCustomer != -1) {
			sql.append(" and C.CUSTOMERNUMBER between ? and ?");
		}
		if (minProduct != null) {
			sql.append(" and P.CODE between ? and ?");
		}
		if (minSize != null) {
			sql.append(" and SD.CODE between ? and ?");
		}
		if (minDate != null) {
			sql.append(" and F.LASTISSUEDATE between ? and ?");
		}
		sql.append(" order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, SD.CODE, UI.PRIMARYID");

		ArrayList<UniqueItemNonPool> items = new ArrayList<UniqueItemNonPool>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = transaction.getConnection().prepareStatement(sql.toString());
			// Placeholders are bound under the same tests and in the same order as the conditions
			// were appended, so idx always lines up with the SQL.
			int idx = 1;
			if (minCustomer != -1) {
				stmt.setLong(idx++, minCustomer);
				stmt.setLong(idx++, maxCustomer);
			}
			if (minProduct != null) {
				stmt.setString(idx++, minProduct);
				stmt.setString(idx++, maxProduct);
			}
			if (minSize != null) {
				stmt.setString(idx++, minSize);
				stmt.setString(idx++, maxSize);
			}
			if (minDate != null) {
				stmt.setDate(idx++, minDate);
				stmt.setDate(idx++, maxDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The wearer's customer becomes the item's customer, and the wearer employment
				// links back to the wearer. The price-list lookup below uses this customer.
				UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
				uinp.setPrimaryID(rs.getString(2));
				Customer customer = new Customer(rs.getLong(3));
				customer.setNumber(rs.getLong(4));
				uinp.setCustomer(customer);
				Wearer wearer = new Wearer(rs.getLong(5));
				wearer.setWearerNumber(rs.getLong(6));
				wearer.setCustomer(customer);
				WearerEmployment we = new WearerEmployment(rs.getLong(7));
				we.setWearer(wearer);
				uinp.setWearerEmployment(we);
				uinp.setProduct(new Product(rs.getLong(8)));
				uinp.getProduct().setCode(rs.getString(9));
				uinp.setSizeDefinition(new SizeDefinition(rs.getLong(10)));
				uinp.getSizeDefinition().setCode(rs.getString(11));
				uinp.setFinishingMethod(new FinishingMethod(rs.getLong(12)));
				uinp.getFinishingMethod().setCode(rs.getString(13));
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(uinp.getID());
				fixedInfo.setLastIssueDate(rs.getDate(14));
				// The stored end date is read but is replaced below for every item that gets
				// processed.
				fixedInfo.setEndDateFullRent(rs.getDate(15));
				uinp.setUniqueItemFixedInfo(fixedInfo);
				items.add(uinp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}

		// The query is fully read and its statement closed before the per-item lookups start;
		// those lookups run their own queries on the same transaction.
		ArrayList<UniqueItemNonPool> toProcess = new ArrayList<UniqueItemNonPool>();
		for (UniqueItemNonPool uinp : items) {
			// The customer's price-list entry is found by last issue date, customer, product, size
			// and finishing method. The residual value scheme of that entry sets the new end date.
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(transaction, uinp.getUniqueItemFixedInfo()
					.getLastIssueDate(), uinp.getCustomer().getID(), uinp.getProduct().getID(), uinp.getSizeDefinition().getID(),
					uinp.getFinishingMethod().getID());
			ResidualValueScheme rvs = plpc == null ? null : plpc.getResidualValueScheme();
			// Items without a price-list entry or a scheme are skipped. A residualValueSchemeID of
			// 0 or below accepts any scheme, and a positive one keeps only items whose scheme has
			// that ID; for example, 7 skips an item whose scheme is 3.
			if (rvs == null || (residualValueSchemeID > 0 && rvs.getID() != residualValueSchemeID)) {
				continue;
			}
			pdResidualValueScheme.loadInfo(transaction, rvs);
			// The scheme is loaded in full and its maximum weeks are rounded: 52.5 becomes 53 and
			// 52.4 becomes 52. The new end date, the last issue date plus that many weeks, is set
			// only on the in-memory fixed info.
			int weeks = (int) Math.round(rvs.getInternalValueMaxWeeks());
			uinp.getUniqueItemFixedInfo().setEndDateFullRent(ABSUtil.getDatePlusWeeks(uinp.getUniqueItemFixedInfo().getLastIssueDate(), weeks));
			toProcess.add(uinp);
		}
		// The procedure learns the number of items before any is processed, then receives them in
		// query order: customer, wearer, product, size and ID code.
		procedures.initialize(toProcess.size());
		for (UniqueItemNonPool uinp : toProcess) {
			procedures.processOneUniqueItem(transaction, uinp);
		}
	}

	/**
	 * The non-pool items charged for loss whose loss charge date is on or before the date; each
	 * carries its wearer employment and fixed info.
	 */
	@Override
	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(Transaction transaction, Date ragDate) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only non-pool items marked CHARGEDFORLOSS 'Y' with a loss charge date on or before
			// ragDate qualify, so passing today includes a date of today. Results are ordered by
			// item ID, and the untyped list holds UniqueItemNonPool objects.
			stmt = transaction.getConnection().prepareStatement("select UI.UNIQUEITEM_ID, UI.PRIMARYID, NP.WEAREREMPLOYMENT_ID, F.LOSSCHARGEDATE "
					+ "from UNIQUEITEM UI join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "where NP.CHARGEDFORLOSS = 'Y' and F.LOSSCHARGEDATE <= ? order by UI.UNIQUEITEM_ID");
			stmt.setDate(1, ragDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
				uinp.setPrimaryID(rs.getString(2));
				long weID = rs.getLong(3);
				// A NULL employment gives a null wearer employment rather than
				// WearerEmployment(0).
				uinp.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(weID));
				UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(uinp.getID());
				fixedInfo.setLossChargeDate(rs.getDate(4));
				uinp.setUniqueItemFixedInfo(fixedInfo);
				result.add(uinp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Rags the non-pool item: it is kept as a ragged item with its ID code, product and size,
	 * and removed from the unique items.
	 */
	@Override
	public void ragUniqueItem(Transaction transaction, UniqueItemNonPool uniNonPool, ReasonCode reasonCode, RagReason ragReason,
			ScanProcedures procedures) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection conn = transaction.getConnection();
			// The ragged item gets its own ID from the RAGGEDITEM counter.
			long ragID = getTableNextID(conn, "RAGGEDITEM");
			// The row is copied by insert-select from the stored UNIQUEITEM, so the ID code,
			// product, size and replacement work order come from the database, not from
			// uniNonPool; only the item's ID is taken from the object. The rag time and row
			// timestamp share one value.
			stmt = conn.prepareStatement("insert into RAGGEDITEM (RAGGEDITEM_ID, UNIQUEITEM_ID, PRIMARYID, RAGTIMESTAMP, PRODUCT_ID, "
					+ "SIZEDEFINITION_ID, REPLACEMENTWORKORDER_ID, REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select ?, UNIQUEITEM_ID, PRIMARYID, ?, PRODUCT_ID, SIZEDEFINITION_ID, REPLACEMENTWORKORDER_ID, ?, ?, ?, ? "
					+ "from UNIQUEITEM where UNIQUEITEM_ID = ?");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmt.setLong(1, ragID);
			stmt.setTimestamp(2, now);
			// Reason code and rag reason go through setID, so a missing one, or one with ID 0 or
			// below, is stored as NULL.
			setID(stmt, 3, reasonCode);
			setID(stmt, 4, ragReason);
			stmt.setLong(5, transaction.getSysUserID());
			stmt.setTimestamp(6, now);
			stmt.setLong(7, uniNonPool.getID());
			// No inserted row means no UNIQUEITEM has that ID, and the exception is raised before
			// anything is deleted.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The rows sharing the item ID are removed from the non-pool, fixed-info and flag
			// tables first and from UNIQUEITEM last, so no side-table row is left behind while the
			// item row is gone.
			for (String table : new String[] { "UNIQUEITEMNONPOOL", "UNIQUEITEMFIXEDINFO", "UNIQUEITEMFLAG", "UNIQUEITEM" }) {
				removeRecords(transaction, table, "UNIQUEITEM_ID", Long.valueOf(uniNonPool.getID()));
			}
			logger.info("Unique item " + uniNonPool.getPrimaryID() + " ragged as " + ragID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	/**
	 * Per product, the ID codes (comma separated) of the customer's pool items.
	 */
	@Override
	public HashMap<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(Transaction transaction, long customerID, long webUserID)
			throws ServerArchipelException {
		HashMap<Long, LAUniqueItemDTO> result = new HashMap<Long, LAUniqueItemDTO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only pool items whose related customer is the given one are included. Ordering by
			// product and then ID code makes each product's rows arrive together and in ID-code
			// order.
			stmt = transaction.getConnection().prepareStatement("select UI.PRODUCT_ID, UI.PRIMARYID from UNIQUEITEM UI "
					+ "where UI.RELATEDCUSTOMER_ID = ? and UI.POOLITEM = 1 order by UI.PRODUCT_ID, UI.PRIMARYID");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Long productID = Long.valueOf(rs.getLong(1));
				LAUniqueItemDTO dto = result.get(productID);
				// The first code of a product creates its DTO with no separator, and each later
				// code is preceded by a comma. Example: codes A1, A2 and A3 of product 7 give
				// "A1,A2,A3" under key 7. The map itself keeps no order.
				if (dto == null) {
					dto = new LAUniqueItemDTO();
					dto.setProductID(productID.longValue());
					result.put(productID, dto);
				} else {
					dto.getUniqueItemsSB().append(',');
				}
				dto.getUniqueItemsSB().append(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * The ID codes of the non-pool items worn by the wearers of the customers stopped at on the
	 * route controls.
	 */
	@Override
	public ArrayList<GarmentIDDTO> getAllGartmentIDsForRA(Transaction transaction, List<RouteControl> routeControls) throws ServerArchipelException {
		ArrayList<GarmentIDDTO> result = new ArrayList<GarmentIDDTO>();
		// A null or empty list returns at once: the IN list would otherwise have no placeholders,
		// and the SQL would be invalid.
		if (routeControls == null || routeControls.isEmpty()) {
			return result;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Customers are found through the stops of the route controls. distinct keeps one row
			// per item even when its customer appears on several stops.
			StringBuilder sql = new StringBuilder("select distinct UI.UNIQUEITEM_ID, UI.PRIMARYID, WE.WEARER_ID, NP.WEARERINVENTORY_ID "
					+ "from UNIQUEITEM UI join UNIQUEITEMNONPOOL NP on NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
					+ "join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = NP.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID "
					+ "where W.CUSTOMER_ID in (select S.CUSTOMER_LINK_ID from STOP S where S.ROUTECONTROL_ID in (");
			// One placeholder per route control, so three controls give "?, ?, ?", bound below in
			// list order.
			for (int i = 0; i < routeControls.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")) order by UI.PRIMARYID");
			stmt = transaction.getConnection().prepareStatement(sql.toString());
			int idx = 1;
			for (RouteControl rc : routeControls) {
				stmt.setLong(idx++, rc.getID());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentIDDTO dto = new GarmentIDDTO();
				dto.setUniqueItemID(rs.getLong(1));
				dto.setGarmentID(rs.getString(2));
				dto.setWearerID(rs.getLong(3));
				// A NULL wearer inventory reads as 0, because getLong returns 0 for NULL.
				dto.setWearerInventoryID(rs.getLong(4));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return result;
	}

	/**
	 * Plant process 43: ends the temporary rent stops of the plant's wearer inventories whose end
	 * date has passed.
	 */
	@Override
	public void temporaryWearerInventoryRentStop(Transaction transaction, PlantProcess sysTask) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Clears both rent-stop dates of the plant's wearer inventories whose end date is
			// before today, so an end date of today is kept until a later run. The plant is
			// reached through the customer's default business unit, not the item's.
			stmt = transaction.getConnection().prepareStatement("update WEARERINVENTORY set TEMPORARYRENTSTOPSTARTDATE = null, "
					+ "TEMPORARYRENTSTOPENDDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TEMPORARYRENTSTOPENDDATE < ? "
					+ "and WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C, BUSINESSUNIT BU "
					+ "where WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID = C.CUSTOMER_ID "
					+ "and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?)");
			stmt.setLong(1, transaction.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(3, ABSUtil.getTruncSysdate());
			stmt.setLong(4, sysTask.getPlant().getID());
			// The count of ended rent stops is only logged; 0 is a normal outcome.
			int rows = stmt.executeUpdate();
			logger.info(rows + " temporary rent stops of plant " + sysTask.getPlant().getID() + " ended");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public ArrayList getWearerInventoriesForConversion( Transaction transaction, long businessUnitID, long businessUnitID_Agreed) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateFinishingMethodForWearerEmployment( Transaction transaction, long wearerID, long startingMethodID, long finishingMethodID_old, long finishingMethodID_new, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateFinishingMethodFoUniqueItemPool( Transaction transaction, long wearerID, long startingMethodID, long finishingMethodID_old, long finishingMethodID_new, long polID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueGarmentsFlagsPerWearer( Transaction transaction, long wearerID, short category, WearerInventory filterWearerInventory, long flags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean uniqueItemNonPoolExists( Transaction transaction, long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID( Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID( Transaction transaction, String idCode, boolean includeRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID( Transaction transaction, String idCode, boolean temporary, boolean includeStock, boolean includeRag, boolean includeCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueGarmentsPerWearer( Transaction transaction, long wearerID, short category, WearerInventory filterWearerInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonUniqueGarmentsPerWearer( Transaction transaction, long wearerID, short category, WearerInventory filterWearerInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getRagsPerWearer( Transaction transaction, long wearerID, short category, WearerInventory filterWearerInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long noOfCustomersInUniqueItems(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long noOfProductSizesInUniqueItems(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCode( Transaction transaction, long businessUnitId, String idCode, boolean fromTemporary) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCode( Transaction transaction, long businessUnitId, String idCode, boolean fromTemporary, boolean fromRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCode( Transaction transaction, long businessUnitId, String idCode, boolean fromTemporary, boolean fromRags, boolean includeCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemBUByIDCode( Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changeUniqueItemIDCode( Transaction transaction, long uniqueItemID, String oldIDCode, boolean include) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemLinkID( Transaction transaction, String idCode, long plantID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public LabelLayout getConfiguredLabelLayout(Transaction transaction, long plantID, long wearerID, int garmentType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addSecondaryID(Transaction transaction, long uniqueItemID, String idCode, String folderPath) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addSecondaryID(Transaction transaction, long uniqueItemID, String idCode, String folderPath, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPrimaryOrSecondaryID(Transaction transaction, long uiID, boolean secondary) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getPrimaryOrSecondaryID(Transaction transaction, Set uniqueItemIDs, boolean replaceID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getRepairPointers( Transaction transaction, long uniqueItemID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRepairPointers( Transaction transaction, long uniqueItemID, long customerID, ArrayList range) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRepairPointers( Transaction transaction, long uniqueItemID, long customerID, ArrayList range, ArrayList oldRange) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPrintNameLabelOnEmblemTemplateLevel( Transaction transaction, long productID, long productListPerPlantID, long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getExpectedUniqueItems( Transaction transaction, Date planDate, long plantID, long shift, long collectionPointLocation, boolean showRags, String routeCode, long productID, long wearerID, long outscanID, long dispatchID, int styleCAD, boolean unmarked) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfoForPrintQueue(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadAllModifications(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long clearReplacementWorkOrder(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearPlannedDeliveryDate(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getStringSequenceNextVal(Transaction transaction, String sequenceCode) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfoForIssue(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemIDCheckTemporary(Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsInGarmentDispenser(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadSecondaryIDInfo(Transaction transaction,UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getBundleGarmentsForRouteControls(Transaction transaction, ArrayList routeControls) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsToRag(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putFlagForWInvInCirculationGarments(Transaction transaction, long wearerId, long wearerInventoryId, long productListPerPlantId, Date dur) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolGarmentsPerCustomerForWEB(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria, boolean archive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countNonPoolGarmentsPerCustomerForNewWeb(Transaction transaction, long wearerId, long plantId, SelectionCriteria criteria, boolean archive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItemNonPool getNonPoolGarmentForWEB(Transaction transaction, long wearerId, long uniqueItemNonPoolID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsForActiveStockLocation(Transaction transaction, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsSmall(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getExpectedItemsForActiveOutscan(Transaction transaction, long dispatchID, long companyLocationPointID, long wearerAtCompanyID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllForResValuePerWearerReport(Transaction transaction, String lossFromDate, String lossToDate, long wearerID, long businessUnitID, long fromCustomerID, long toCustomerID, boolean customerRange, long fromProductID, long toProductID, boolean productRange, long fromWearerID, long toWearerID, boolean wearerRange, int fromSize, int toSize, boolean sizeRange, String fromRouteCode, String toRouteCode, boolean routeCodeRange, String fromCostCenter, String toCostCenter, boolean costCenterRange, String fromDepartment, String toDepartment, boolean departmentRange, String fromIDCode, String toIDCode, boolean idCodeRange) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateResidualValueForLease(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countGarmentsInCirc(Transaction transaction, SelectionCriteria criteria, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getGarmentsInCirc(Transaction transaction, SelectionCriteria criteria, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countNONGarmentsInCirc(Transaction transaction, SelectionCriteria criteria, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLeaseGarmentsToInvoice(Transaction transaction, long customerid, long leaseid, long invoiceid, long lastYearCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getLeaseNONGarmentsToInvoice(Transaction transaction, long customerid, long leaseid, long invoiceid, long lastYearCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateResidualValueForLease(Transaction transaction, int locationid, long customerPermissionID, long businessUnitID, long customerID_previousYear, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllForLeaseBuyOutReport(Transaction transaction, long businessUnitID, boolean includeCOG, long fromCustomerID, long toCustomerID, boolean customerRange, long fromWearerID, long toWearerID, boolean wearerRange, int fromSize, int toSize, boolean sizeRange, String fromRouteCode, String toRouteCode, boolean routeCodeRange, String fromCostCenter, String toCostCenter, boolean costCenterRange, String fromIDCode, String toIDCode, boolean idCodeRange, String fromDate, String toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsForBuyOut(Transaction transaction, ProductListPerCustomer productListPerCustomer, WearerInventory wearerInventory) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFirstModification(Transaction transaction, long fromWearerInvID, long uniqueItemID, long clientID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getMaxInventoryFromUniqueItem(Transaction transaction, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getMaxFreeOfChargeFromUniqueItem(Transaction transaction, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getRelatedGarmentsPerWearer(Transaction transaction, long wearerID, short inCirculation) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void moveWearerGarments(Transaction transaction, long wearerID, long personNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getIdenticalUniqueItems(Transaction transaction, long uniqueItemID, long customerID, long wearerID, boolean includeCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getMinMaxID(Transaction transaction, long productID, long statusID, boolean star, boolean includePoolpers) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void transferUniqueItemsToNewBU(Transaction transaction, long productFinalEndNewCustomerID, long existingCustomerID, long eventID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isUniqueItemConnectedToWearerWithGD(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsForCorrection(Transaction transaction, long businessUnitId, long wearerId, long locationId, Boolean showCOG, long wearerInventoryId, long customerId, boolean part, boolean unmarked, boolean includeRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList countGarmentsMarkedForReplacement(Transaction transaction, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Plant process 29: the plant's non-pool items whose wearer inventory has a season that is out of its period today
	 * (before its start date or after its end date) get the plant's automatic seasonal flag (type 9), unless they
	 * carry it already.
	 */
	@Override
	public void putSeasonalFlag(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException {
		PlantProcess plantProcess = (PlantProcess) persistentObject;
		// Same lookup as putAutoReplacementFlag, but for kind 9. Without a configured flag the
		// method logs and returns with nothing inserted.
		Flag flag = AppServer.getInstance().getAutoFlag(transaction, 9, plantProcess.getPlant().getID());
		if (flag == null) {
			logger.info("No automatic seasonal flag for plant " + plantProcess.getPlant().getID());
			return;
		}
		PreparedStatement stmt = null;
		try {
			// Flags are inserted as UNIQUEITEMFLAG rows rather than set on UNIQUEITEM.FLAG_ID, so
			// an item can carry this flag alongside its other flags. The not-exists test stops a
			// second row with the same flag on reruns. Only items with a non-pool row whose wearer
			// inventory has a season are considered.
			stmt = transaction.getConnection().prepareStatement("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select UI.UNIQUEITEM_ID, ?, ?, ?, ? from UNIQUEITEM UI, UNIQUEITEMNONPOOL NP, WEARERINVENTORY WI, SEASON S "
					+ "where NP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and WI.WEARERINVENTORY_ID = NP.WEARERINVENTORY_ID and S.SEASON_ID = WI.SEASON_ID "
					+ "and (S.STARTDATE > ? or S.ENDDATE < ?) "
					+ "and UI.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) "
					+ "and not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ?)");
			// today serves three times: as the flag's start date and against both season bounds.
			// Example: a season that ended yesterday or starts tomorrow is out of period, while
			// one that ends today is still in.
			Date today = ABSUtil.getTruncSysdate();
			stmt.setLong(1, flag.getID());
			stmt.setDate(2, today);
			stmt.setLong(3, transaction.getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(5, today);
			stmt.setDate(6, today);
			stmt.setLong(7, plantProcess.getPlant().getID());
			// The flag ID is bound twice, once as the inserted value and once for the not-exists
			// check, and the two must stay equal.
			stmt.setLong(8, flag.getID());
			int rows = stmt.executeUpdate();
			logger.info(rows + " unique items of plant " + plantProcess.getPlant().getID() + " flagged out of season");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(null, stmt);
		}
	}

	@Override
	public long countUniqueItemsInDepositStock(Transaction transaction, long customerID, long productID, long wearerID, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList changeFinishingMethod(Transaction transaction, long productID, long finishingMethodID_Old, long finishingMethodID_New, long wearerID, long wearerInventoryID, long uniqueItemID, long laundryItemID, long businessUnitID, String reason, String comments) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueGarmentsPerPLPC(Transaction transaction, long wearerID, long wearerInventoryID, long businessUnitID, long productListPerCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueGarmentsPerWePLPC(Transaction transaction, long wearerID, long wearerInventoryID, long businessUnitID, long productListPerCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putFlagForQuitMat(Transaction transaction, long productListPerPlantID, Date dur) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putFlagForQuitMat(Transaction transaction, long productListPerPlantID, Date dur, long wearerID, long transCode, long process) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countUniqueItemFlagForQuitMat(Transaction transaction, long uniqueItemID, Date dur, long wearerID, long wearerInventoryID, long prodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countUniqueItemsInLaundry(Transaction transaction, long productListPerPlantID, long finishingMethodID, long wearerID, long laundryItemID, long replacementWorkOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getQuitMatUniqueItemsForActiveOutscan( Transaction transaction, long wearerAtCustomerID, long plantID, long customerID, long locationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getQuitMatUniqueItemsForActiveOutscan(Transaction transaction, long wearerAtCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure( Transaction transaction, long customerId, long productId, long locationId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void ragInBatch(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, RagReason ragReason, boolean isCorrection, Date dtmofr) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void ragInBatch(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int ragInBatch(Transaction transaction, WearerInventory forWearInv, ReasonCode reasonCode, RagReason ragReason, ScanProcedures procedures) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void makeCOGFromCompleteSettlement(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode, boolean isCorrection, Date dateOfCorrection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void makeCOGFromCompleteSettlement(Transaction transaction, ArrayList uniqueItems, ReasonCode reasonCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getItemsForRecordLostCustomer(Transaction transaction, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadDetailsForBNL(Transaction transaction, PersistentObject persistentObject) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolItemsForUnimat(Transaction transaction, SelectionCriteria criteria, long dispatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolItemsForUnimatCheckIn(Transaction transaction, SelectionCriteria criteria, long dispatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateToCleanInGarmDisp(Transaction transaction, long nonPoolId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllUniqueItemsForConversionItemsOwned(Transaction transaction, long businessUnitId, long productId, int deciDivider, String minPrice, String maxPrice, String minimumQty, boolean percent, String lowestPrice, String highestPrice, boolean useSpecificCost, String minSizeCode, String maxSizeCode, boolean useSizeCode, long finishingMethodID, long humanResourceID, boolean useFinishingMethod, String minITEMCode, String maxITEMCode, boolean swap, boolean includeRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(Transaction transaction, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllUniqueItemsPerWearerInv(Transaction transaction, long fixNotExchHr, boolean wearerInventories) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(Transaction transaction, long[] ids, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getScansAndCountsPerRoute(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getScansAndCountsPerCustomer(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getScansAndCountsPerDistributionPoint(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateUniqueItemLinkOnRag(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateLossInvoiceLine(Transaction transaction, ArrayList uniqueItems, Date dur) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateLossInvoiceLine(Transaction transaction, ArrayList uniqueItems, Date dur, boolean buyOut) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemForProcessUniqueStock(Transaction transaction, long uniqueItemId, long wearerInventoryId, long productid, long wearerId, String lostDateStart, String lostDateEnd, String idCodeStart, String idCodeEnd, int codeCOG, boolean includeCustomer, boolean includeRags, long locationID, boolean includeCorrection, boolean includeStock, boolean includePurchase, long wearerWithTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String existsCustomerOwnedOrLeaseItemsInCirculation(Transaction transaction, long wearerInvID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int updateFinishingMethodForWearerInv(Transaction transaction, long productID, long finishingMethodID_Old, long finishingMethodID_New, long wearerID, long wearerInventoryID, long procLevel, long groupID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkRelatedCustomerForMoveUniqueItems(Transaction transaction, ArrayList uniqueItems, long toBusinessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getInfoForMoveStockWithinStockRoom(Transaction transaction, long uniqueItemID, long stockLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInfoForMoveStockWithinStockRoom(Transaction transaction, long stockLocationID, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, int maxRows, boolean stay, boolean includeReserved, long stockingOrderLineID, ArrayList uniqueItems, long accountID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public BusinessUnit getConnectedBU(Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public BusinessUnit getConnectedBU(Transaction transaction, String idCode, boolean includeTemporary, boolean includeStock) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRag(Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRag(Transaction transaction, String idCode, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long createWebServiceTransaction(Transaction transaction, UniqueItem uniqueItem, String sourceName, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNumberOfModifications(Transaction transaction, long uniqueItemID, boolean only) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID(Transaction transaction, String idCode, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID(Transaction transaction, String idCode, boolean temporary, boolean includeStock, boolean includeRags, boolean includeCustomer, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemsForExportToIndaut(Transaction transaction, long count, long customerID, OutputStreamWriter writer) throws ServerArchipelException, IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getStatusForUniqueItem(Transaction transaction, long uniqueFixedInfoID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getNumberOfChipsToBeAssignedForWorkOrder(Transaction transaction, long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean validateChipCodeForAssignChipCodeScan(Transaction transaction, long tagID, String code) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSortAdressForUniqueItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setActionTrigger(boolean trigger) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemAMM(Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItemFixedInfo getUniqueItemAMM(Transaction transaction, String idCode, long businessUnitID, long bandProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateORPackStatus(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU( Transaction transaction, long businessUnitId, String idCode, boolean fromTemporary, boolean wholeBusinessUnits, boolean findRags, boolean disconnectOrPacks) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU( Transaction transaction, long wearerId, String idCode, boolean fromTemporary, boolean wholeBusinessUnits, boolean findRags, boolean disconnectOrPacks, long toBusinessUnitId, boolean catchAll, Plant plant) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU( Transaction transaction, long wearerId, String idCode, boolean fromTemporary, boolean wholeBusinessUnits, boolean findRags, boolean disconnectOrPacks, long toBusinessUnitId, boolean catchAll, Plant plant, long outscanId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsORPackSterileForUniqueItem( Transaction transaction, long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateUniqueItemORPack( Transaction transaction, long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllUniqueItemForORPackContent( Transaction transaction, long orPackID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemInfoORSForScan(Transaction transaction, String idCode, int businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getUniqueItemInfoORSForQuickAssembleScan(Transaction transaction, String idCode, UniqueItemScanInfo _info) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItemScanInfo getUniqueItemInfoForScanInPack( Transaction transaction, String idCode, int businessUnitID, long locationID, byte reversed, boolean returnListOfORPacksInCaseOfAssemble, long plantID, long outscanID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getActualNumberOfWashes(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolGarmentsPerCustomerForWEB( Transaction transaction, long wearerID, long plantID, SelectionCriteria criteria, boolean archive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsCustomerOwnedGarmentsPerWearer(Transaction transaction, long uniqueItemId, short category) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRelatedCustomerID(Transaction transaction, long uniqueItemID, long relatedCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateBusinessUnit(Transaction transaction, long uniqueItemID, long businessUnitID, long relatedCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID(Transaction transaction, String idCode, boolean temporary, boolean includeStock, boolean includeRags, boolean includeCustomer, long plantID, boolean sterile) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean uniqueItemNonPoolExists(Transaction transaction, long uniquePartOfPersonNumber, long wearerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getPlannedDeliveryDate(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateNoChargeLoss(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItemScanInfo getRouteInfo(Transaction transaction, UniqueItemScanInfo info) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long validateChipCodeForIssuebagContentsScan(Transaction transaction, long wearerID, String sortCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList dynamicGetCollectionUnique(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList dynamicGetCollectionNonUnique(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList dynamicGetCollectionRags(Transaction transaction, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PackingNote getPackingNoteForUniqueItem(Transaction transaction, long fromWearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(Transaction transaction, ArrayList<Long> scannedIDs, long uniquepartofperasonnumber, long bu_pointer, Date dispatch_time) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(Transaction transaction, String idCode, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getPackingNoteNumberForUniqueItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean uniqueItemExists(Transaction transaction, String idCode, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean uniqueItemExists(Transaction transaction, String idCode, long plantId, boolean checkRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFinishingMethodForNonUniqueItem(Transaction transaction, long nonUniqueNonPoolId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID(Transaction transaction, String idCode, boolean temporary, boolean includeStock, boolean includeRags, boolean includeCustomer, long plantID, boolean sterile, boolean includeLost) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolItemsForRecall(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getStandardStockroomLocations(Transaction transaction, UniqueItem uniqueItem, long buID, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfoReceiveFromPushOrder(Transaction transaction, UniqueItem uniqueItem, long businessUnitID, long whoInventoryID, boolean whoStationary, Boolean isNewCleanUniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU( Transaction transaction, long businessUnitId, String idCode, boolean fromTemporary, boolean wholeBusinessUnits, boolean findRags, boolean disconnectOrPacks, long outscanID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countCOGGarmentsInCirc(Transaction transaction, long wearerID, Date deliveryLossDate, boolean checkRags) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeAllModificationsUpdateStock(Transaction transaction, UniqueItem uniqueItem, ArrayList modifiedWearerInvs, long uiFixedInfoID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getNoOfExistingModifications(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeRouteAssistant(Transaction transaction, String idCode, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<SendReportsByEmail.POEmailEntity> getOnSiteScanToBeSendByEmail(Transaction transaction, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNoOfRepairPointers(Transaction transaction, long uniqueItemID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllUniqueItemForHolidayLogistics(Transaction transaction, int delta) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolItemsForInscanTransaction(Transaction transaction, long plantID, Timestamp forLastCorrection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getPoolItemsForInscanTransaction(Transaction transaction, long plantID, Timestamp forLastCorrection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateDistributionPointForPoolItems(Transaction transaction, long distributionPointID, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getUniqueItemID(Transaction transaction, String idCode, boolean temporary, boolean includeStock, boolean includeRags, boolean includeCustomer, long plantID, boolean sterile, boolean includeLost, boolean includeTemporaryCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItem getUniqueItemForPickingAssistant(Transaction transaction, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getExpectedUniqueItemsForPickingAssistant( Transaction transaction, long distributionPointID, long shift) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getExpectedUniqueItemsForPickingAssistant(Transaction transaction, long distributionPointID, long shift, boolean onZeroTour) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCGPMancoItemsForCustomer(Transaction transaction, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getNonPoolItemsLinkedToWearerForExportABSStandard(Transaction transaction, long wearerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getProductForUniqueItem(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap<Long, GAUniqueItemDTO> getUniqueItemsPerProductGA(Transaction transaction, long deliveryNoteNumberPrefix, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateLossDecreaseInvoiceLine(Transaction transaction, ArrayList uniqueItems, Date dur) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSizeAndFinishingMethodCodes(Transaction transaction, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasEasyCareResidualValue(Transaction transaction, PersistentObject persistentObject) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public UniqueItemScanInfo getUniqueItemInfoForScanInPack( Transaction transaction, String idCode, int businessUnitID, long locationID, byte reversed, boolean returnListOfORPacksInCaseOfAssemble, long plantID, long outscanID, boolean orPackContentInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateUniqueItemPreviousStatusAndStay(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionUniqueItemORPack(Transaction transaction, SelectionCriteria _criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCountUniqueItemORPack(Transaction transaction, SelectionCriteria _criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsUIforDisconnectORPacks(Transaction transaction, String idCode, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DTOUniqueItemORPack getDTOUniqueItemORPackByIDCode(Transaction transaction, String idCode, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStayStatus(Transaction transaction, long befinningUniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changeUIFinishingMethodForMove(Transaction transaction, long uniqueItemId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAtCustomer(Transaction transaction, long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadSizeDescription(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateQtyToBeReturnedReplacementForUniqueItemWearerInventory(Transaction transaction, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPoolItem(Transaction transaction, long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isValidForStockTransfer(Transaction transaction, long uniqueItemId, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBusinessUnitInformationForUniqueItem(Transaction transaction, String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPoolItem(Transaction transaction, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWashesTotal(Transaction transaction, long uniqueItemId, Timestamp oldDateInscanned)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
