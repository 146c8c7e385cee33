/*
 * Writes and reads WEARERINVENTORY rows and runs a few targeted updates and lookups on them. One
 * column list drives the insert, the update, the single-row load and the load of all rows of an
 * employment; bind and read walk it in the same order, with the row ID before it on insert and
 * load and after it on update. The connection-based create and store take the parent ID from the
 * inventory's employment and hand over to the parent-ID variants. The other working methods run
 * fixed statements through GarmentSQL: end-dating a wearer's inventories, checking them against
 * the standard inventory, loss charge lines, unique item flags, and creating a phase-out through
 * its own persistence.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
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
import java.util.HashMap;

/**
 * Persists the inventory of a wearer employment (WEARERINVENTORY): per product, size and finishing method the
 * quantities in circulation, the maximum and free-of-charge quantities and the active period.
 */
@Repository
public class PDWearerInventory extends PDPOChild<WearerInventory> implements IPDWearerInventory {

	/**
	 * Twenty-nine columns follow WEARERINVENTORY_ID. Insert binds them at 2 to 30 after the ID at
	 * 1, update binds them at 1 to 29 with the ID at 30, and read takes them from columns 2 to 30.
	 * Adding a column here means adding it at the same spot in bind and read, and raising the 30
	 * in the constructor.
	 */
	private static final String FIELDS = "WEAREREMPLOYMENT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,EMBLEMTEMPLATE_ID,SPECIALGRADE_ID,"
			+ "CIRCINVENTORY,CIRCINVCOG,CIRCINVLEASE,MAXINVENTORY,MAXFREEOFCHARGE,FREEOFCHARGERQTY,CHANGESPERWEEK,RETURNEDQTY,"
			+ "QTYTOBERETURNEDREPLACEMENT,QTYTOBERETURNEDDECREASEMAX,DECREASEINVENTORY,DISPENSECREDIT,SWINGSUITSTATUS,PERSONALIZEDGARMENT,"
			+ "DATEACTIVE,DATEINACTIVE,TEMPORARYRENTSTOPSTARTDATE,TEMPORARYRENTSTOPENDDATE,LOSSCHARGEINVOICELINE_ID,ISSUEDQUIT,REMARK,"
			+ "SYSTEMUSER_ID,TIMESTAMP";
	/**
	 * Rows come in ID order, so loadAll lists an employment's inventories lowest ID first.
	 */
	private static final String LOAD_ALL = "select WEARERINVENTORY_ID," + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID";
	/**
	 * Ends every inventory of every employment of the wearer at the given date unless it already
	 * ends on or before that date. Open lines and lines ending later get the date, and earlier end
	 * dates stay. The date fills both the first and the last placeholder.
	 */
	private static final String END_DATE = "update WEARERINVENTORY set DATEINACTIVE = ? where WEAREREMPLOYMENT_ID in"
			+ " (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)";
	/**
	 * Finds the lowest inventory ID for an employment, product and size. Finishing method is not
	 * matched, so of two lines differing only there, the lower ID is found.
	 */
	private static final String INVENTORY_ID = "select min(WEARERINVENTORY_ID) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
	private static final String LOSS_INVOICE_LINE = "update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ? where WEARERINVENTORY_ID = ?";
	/**
	 * A null DATEINACTIVE never satisfies the comparison, so only inventories with both a loss
	 * charge line and an end date on or before the bound date are listed.
	 */
	private static final String RAG_AFTER_GRACE_PERIOD = "select WEARERINVENTORY_ID from WEARERINVENTORY where LOSSCHARGEINVOICELINE_ID is not null"
			+ " and DATEINACTIVE <= ? order by WEARERINVENTORY_ID";
	/**
	 * Modification rows of one inventory, deleted before the inventory itself.
	 */
	private static final String DELETE_MODIFICATIONS = "delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ?";
	/**
	 * Active lines across all the wearer's employments, each with the wearer's customer. Active
	 * means no end date, or one after the bound moment.
	 */
	private static final String FIRST_ACTIVE_LINE = "select wi.PRODUCT_ID, w.CUSTOMER_ID from WEARERINVENTORY wi, WEAREREMPLOYMENT we, WEARER w"
			+ " where we.WEARER_ID = ? and wi.WEAREREMPLOYMENT_ID = we.WEAREREMPLOYMENT_ID and w.WEARER_ID = we.WEARER_ID"
			+ " and (wi.DATEINACTIVE is null or wi.DATEINACTIVE > ?) order by wi.WEARERINVENTORY_ID";
	/**
	 * Counts standard inventory lines of the employment's customer and the given function whose
	 * quantity exceeds the summed MAXINVENTORY of that product's active lines in the employment.
	 * nvl makes a product with no line sum to 0. Example: a standard quantity of 3 against active
	 * maxima 2 and 0 is counted; against 2 and 1 it is not.
	 */
	private static final String STANDARD_LINES_MISSING = "select count(*) from STANDARDINVENTORY si, WEAREREMPLOYMENT we, WEARER w"
			+ " where we.WEAREREMPLOYMENT_ID = ? and w.WEARER_ID = we.WEARER_ID and si.CUSTOMER_ID = w.CUSTOMER_ID and si.WEARERFUNCTION_ID = ?"
			+ " and si.QUANTITY > (select nvl(sum(wi.MAXINVENTORY), 0) from WEARERINVENTORY wi where wi.WEAREREMPLOYMENT_ID = we.WEAREREMPLOYMENT_ID"
			+ " and wi.PRODUCT_ID = si.PRODUCT_ID and (wi.DATEINACTIVE is null or wi.DATEINACTIVE > ?))";
	/**
	 * Unique items tied to one inventory.
	 */
	private static final String ITEMS_OF_INVENTORY = "select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?";
	/**
	 * Unique items tied to any employment of the wearer.
	 */
	private static final String ITEMS_OF_WEARER = "select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEAREREMPLOYMENT_ID in"
			+ " (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)";
	/**
	 * The delete and the insert below each end with an open "in (" that one of the two item
	 * selections fills; the statement is then closed by ")" or by ATTACH_ITEM_FLAG_NOT_FLAGGED.
	 */
	private static final String REMOVE_ITEM_FLAG = "delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (";
	/**
	 * Placeholders in order: flag ID, start date, system user and timestamp in the select list,
	 * then the owner ID inside the item selection, and the flag ID again in the clause appended
	 * after it.
	 */
	private static final String ATTACH_ITEM_FLAG = "insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select UNIQUEITEM_ID, ?, ?, ?, ? from UNIQUEITEMNONPOOL UNP where UNIQUEITEM_ID in (";
	/**
	 * Skips items that already carry the flag, so a repeated attach leaves items flagged earlier
	 * alone.
	 */
	private static final String ATTACH_ITEM_FLAG_NOT_FLAGGED = ") and not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID and UIF.FLAG_ID = ?)";

	/**
	 * Gives the processing business unit for the customer and product of the first active line.
	 */
	private IPDCustomerActivities pdCustomerActivities;
	/**
	 * Writes the phase-out record in addWearerInventoryWithProductConversion.
	 */
	private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;

	public PDWearerInventory() {
		// Replacing each comma of the field list with " = ?, " and adding " = ?" after the last
		// column gives one placeholder per column, plus the ID in the where clause. The insert
		// takes 30 placeholders: the ID and the 29 columns.
		super("insert into WEARERINVENTORY (WEARERINVENTORY_ID," + FIELDS + ") values (" + getParams(30) + ")",
				"update WEARERINVENTORY set " + FIELDS.replace(",", " = ?, ") + " = ? where WEARERINVENTORY_ID = ?",
				"delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?");
		// The load puts the ID first, which is where read takes it from.
		TABLE_FIELDS = "WEARERINVENTORY_ID," + FIELDS;
		LOAD = "select " + TABLE_FIELDS + " from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, WearerInventory obj, long sysUserID) throws Exception {
		// An inventory without an employment gets parent ID 0, which bind writes as NULL.
		return create(stmt, obj.getWearerEmployment() == null ? 0 : obj.getWearerEmployment().getID(), obj, sysUserID);
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WearerInventory po, long sysUserID) throws Exception {
		// The new ID is drawn on the statement's own connection.
		long id = getTableNextID(stmt.getConnection(), "WEARERINVENTORY");
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, po, sysUserID);
		stmt.execute();
		// The ID is set on the object only after the insert has run.
		po.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, WearerInventory obj, long sysUserID) throws Exception {
		// Same parent rule as create: no employment means 0, written as NULL.
		store(stmt, obj.getWearerEmployment() == null ? 0 : obj.getWearerEmployment().getID(), obj, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WearerInventory po, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, parentID, po, sysUserID);
		stmt.setLong(idx, po.getID());
		// Zero updated rows means the inventory ID does not exist, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int idx, long parentID, WearerInventory obj, long sysUserID) throws SQLException {
		// A parent ID of zero or below is stored as SQL NULL rather than as the number.
		if (parentID > 0) {
			stmt.setLong(idx++, parentID);
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		GarmentSQL.setID(stmt, idx++, obj.getProduct());
		GarmentSQL.setID(stmt, idx++, obj.getSizeDefinition());
		GarmentSQL.setID(stmt, idx++, obj.getFinishingMethod());
		GarmentSQL.setID(stmt, idx++, obj.getEmblemTemplate());
		GarmentSQL.setID(stmt, idx++, obj.getSpecialGrade());
		stmt.setInt(idx++, obj.getCircInventory());
		stmt.setInt(idx++, obj.getCircInvCOG());
		stmt.setInt(idx++, obj.getCircInvLease());
		stmt.setInt(idx++, obj.getMaxInventory());
		stmt.setInt(idx++, obj.getMaxFreeOfCharge());
		stmt.setInt(idx++, obj.getFreeOfChargerQty());
		stmt.setInt(idx++, obj.getChangesPerWeek());
		stmt.setInt(idx++, obj.getReturnedQty());
		stmt.setInt(idx++, obj.getQtyToBeReturnedReplacement());
		stmt.setInt(idx++, obj.getQtyToBeReturnedDecreaseMax());
		stmt.setInt(idx++, obj.getDecreaseInventory());
		stmt.setInt(idx++, obj.getDispenseCredit());
		stmt.setInt(idx++, obj.getSwingSuitStatus());
		// read turns only "Y" back into true, so a personalized garment keeps its value on reload
		// only if the stored flag is "Y".
		stmt.setString(idx++, GarmentSQL.flag(obj.isPersonalizedGarment()));
		stmt.setDate(idx++, obj.getDateActive());
		stmt.setDate(idx++, obj.getDateInactive());
		stmt.setDate(idx++, obj.getTemporaryRentStopStartDate());
		stmt.setDate(idx++, obj.getTemporaryRentStopEndDate());
		// The loss charge line is stored as its ID; read rebuilds it as an InvoiceLineProduct
		// holding only that ID.
		GarmentSQL.setID(stmt, idx++, obj.getLossChargeInvoiceLine());
		stmt.setLong(idx++, obj.getIssuedQuit());
		stmt.setString(idx++, obj.getRemark());
		// User and time are those of this write.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, WearerInventory obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An unknown ID surfaces as NO_DATA_FOUND rather than leaving the object with its
				// old field values.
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
	 * Maps one row laid out as the ID followed by the field list onto obj, including the ID.
	 * Reference columns with an ID above zero become objects holding only that ID, and the others
	 * become null.
	 */
	private static void read(ResultSet rs, WearerInventory obj) throws SQLException {
		long id;
		obj.setID(rs.getLong(1));
		obj.setWearerEmployment((id = GarmentSQL.getID(rs, 2)) > 0 ? new WearerEmployment(id) : null);
		obj.setProduct((id = GarmentSQL.getID(rs, 3)) > 0 ? new Product(id) : null);
		obj.setSizeDefinition((id = GarmentSQL.getID(rs, 4)) > 0 ? new SizeDefinition(id) : null);
		obj.setFinishingMethod((id = GarmentSQL.getID(rs, 5)) > 0 ? new FinishingMethod(id) : null);
		obj.setEmblemTemplate((id = GarmentSQL.getID(rs, 6)) > 0 ? new EmblemTemplate(id) : null);
		obj.setSpecialGrade((id = GarmentSQL.getID(rs, 7)) > 0 ? new QualityGrade(id) : null);
		obj.setCircInventory(rs.getInt(8));
		obj.setCircInvCOG(rs.getInt(9));
		obj.setCircInvLease(rs.getInt(10));
		obj.setMaxInventory(rs.getInt(11));
		obj.setMaxFreeOfCharge(rs.getInt(12));
		obj.setFreeOfChargerQty(rs.getInt(13));
		obj.setChangesPerWeek(rs.getInt(14));
		obj.setReturnedQty(rs.getInt(15));
		obj.setQtyToBeReturnedReplacement(rs.getInt(16));
		obj.setQtyToBeReturnedDecreaseMax(rs.getInt(17));
		obj.setDecreaseInventory(rs.getInt(18));
		obj.setDispenseCredit(rs.getInt(19));
		obj.setSwingSuitStatus(rs.getInt(20));
		// Any value other than "Y", null included, reads as false.
		obj.setPersonalizedGarment("Y".equals(rs.getString(21)));
		obj.setDateActive(rs.getDate(22));
		obj.setDateInactive(rs.getDate(23));
		obj.setTemporaryRentStopStartDate(rs.getDate(24));
		obj.setTemporaryRentStopEndDate(rs.getDate(25));
		obj.setLossChargeInvoiceLine((id = GarmentSQL.getID(rs, 26)) > 0 ? new InvoiceLineProduct(id) : null);
		obj.setIssuedQuit(rs.getLong(27));
		obj.setRemark(rs.getString(28));
		obj.setSystemUserID(rs.getLong(29));
		obj.setTimestamp(rs.getTimestamp(30));
	}

	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A fresh statement is built on the transaction's connection for each call and closed
			// together with the result set in finally.
			stmt = trans.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInventory wi = new WearerInventory();
				// read also sets the ID, so the inventory needs nothing before it; an employment
				// without lines gives an empty list.
				read(rs, wi);
				result.add(wi);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the inventories read so far are returned.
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
				// A failure while closing also goes to handle.
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		WearerInventory wi = (WearerInventory) po;
		// Returns 0 when there is no employment, the same value that create and store write as
		// NULL.
		return wi.getWearerEmployment() == null ? 0 : wi.getWearerEmployment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The error text is the inventory's own string form.
		return po.toString();
	}

	@Override
	public ArrayList getShortWearerInventoryForCustomer(long wearerID, boolean getAllInventories, SelectionCriteria sc, boolean withUndefinedFM, boolean inclCredot, boolean inclReplaced) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, ArrayList wearerInvToExclude) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth, boolean getAlsoLogicalWI) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty, Date previousMonth, boolean getAlsoLogicalWI, ArrayList wearerInvToExclude) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxInventory(Transaction trans, long wearerID, Date previousMonth) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getInCircInventory(Transaction trans, long wearerID, Date previousMonth) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInCircInventoryPerPSFM(Transaction trans, long wearerID, Date changeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getMaxInventoryPerPSFM(Transaction trans, long wearerID, Date changeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSwingSuitSetCharged(Transaction trans, ArrayList swingSuitSets, short invoiceLine_ID, short qty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, boolean inclWearerInventoriesOf0Qty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, ArrayList wearerInvToExclude) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(Transaction trans, long customerID, Date invoiceDate, int minimumAge, boolean inclWearerInventoriesOf0Qty, ArrayList wearerInvToExclude) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public PersistentObject getDefaultEmblemTemplate(long wearerID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long existNotCompletedWorkOrderForWearerInventory(long wistributeID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInfoWearerInventory(Transaction trans, long wearerInventory_ID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType, long quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType, long quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventoryModification getUniqueWearerInventoryModification(Transaction trans, long wearerInventoryID, short modType) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadAllModifications(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfoForPrintQueue(Transaction trans, WearerInventory wInv, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForReturnToStock(Transaction trans, long wearerInventoryID, boolean modify, boolean returnToStockNothingQty, boolean decrease,boolean workOrdersQty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToIssue(Transaction trans, long wistributeID, Date effectiveDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory getWearerInvInfoToIssue(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForReturnToStockNonUnique(Transaction trans, long wearerInventoryID, int returnQtyToStockNothing, int toBeCreredot, int creditTo, boolean modify, boolean decrease, boolean workOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForIssueWO(Transaction trans, long wearerInventoryID, int issued, boolean modifyIssued, boolean modifyNextIssue, long nextWorkOrderID, Date nextIssueDate, boolean modifyWorkOrder, boolean decrease) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryTemporaryRentStop(Transaction trans, ArrayList wearerInventoryIDs, Date effectiveDate, Date tReturnDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory loadInfoOutscanWearerInventory(Transaction trans, long wistributeID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForOutscan(Transaction trans, long wearerInventoryID, boolean outscan, Boolean original) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWInvForInitialUpload(Transaction trans, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getCollectionForWEB(Transaction trans, long customerID, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoriesEndDate(Transaction trans, long wearerID, Date wearerEndDate) throws ServerArchipelException {
		// One date fills both the new end date and the comparison, so lines ending on or before it
		// keep their own date.
		GarmentSQL.update(trans, END_DATE, wearerEndDate, wearerID, wearerEndDate);
	}

	@Override
	public boolean isWearerInventoryWFComplete(Transaction trans, long wearerEmpID, long wearerFunctionID) throws ServerArchipelException {
		// Returns true only when no standard line is short. Lines are judged active against the
		// current moment, so a line whose end date is not after now adds nothing to the maxima.
		return GarmentSQL.number(trans, 0, STANDARD_LINES_MISSING, wearerEmpID, wearerFunctionID, new Date(System.currentTimeMillis())) == 0;
	}

	@Override
	public ArrayList getAllProducts(Transaction trans, ArrayList<Long> ids, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryChangesPerWeek(Transaction trans, long wearerInventoryID, long wearerID, int changesPerWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvForLeaseWashToInvoice(Transaction trans, long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvForLeaseWashToInvoice(Transaction trans, long customerID, Date invoiceDate, boolean inclWearerInventoriesOf0Qty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsWearerInventoryForWearerFunction(Transaction trans, long wearerID, long wearerFunction, int returnToCOG) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllWearerInventoriesForStandardInventory(Transaction trans, long wearerID, long wearerFunctionID, int returnToCOG) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countWearerInventoryWithCircInventory(Transaction trans, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateInventoriesForGDWearer(Transaction trans, long wearerID, Date workAssignmentStartDate, Date workAssignmentEndDate, Date issueDate, Date receivedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory(Transaction trans, long wearerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasWearerInventorySubstitutes(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The wearer inventories charged for loss whose end date is on or before the date.
	 */
	@Override
	public ArrayList getAllWInvForRagAfterGracePeriod(Transaction trans, Date minDate) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// One query fetches the IDs, then each inventory is fully loaded, in ID order.
		for (Object[] row : GarmentSQL.rows(trans, RAG_AFTER_GRACE_PERIOD, minDate)) {
			WearerInventory wi = new WearerInventory(((Number) row[0]).longValue());
			loadInfo(trans, wi);
			result.add(wi);
		}
		return result;
	}

	/**
	 * Stores the loss charge invoice line that each wearer inventory carries.
	 */
	@Override
	public void updateLossInvoiceLine(Transaction trans, ArrayList wInvs) throws ServerArchipelException {
		for (Object o : wInvs) {
			WearerInventory wi = (WearerInventory) o;
			// A null loss charge line is written as NULL, clearing the column. Each element must
			// be a WearerInventory, and an empty list writes nothing.
			GarmentSQL.update(trans, LOSS_INVOICE_LINE, wi.getLossChargeInvoiceLine() == null ? null
					: Long.valueOf(wi.getLossChargeInvoiceLine().getID()), wi.getID());
		}
	}

	@Override
	public void updateLossInvoiceLine(Transaction trans, ArrayList wInvs, boolean rollBack) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllWearerInventoriesWithCredits(Transaction trans, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList loadAllOpenCredits(Transaction trans, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateOpenCredits(Transaction trans, ArrayList openCredits, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllWearerInventoriesForUpdateEmblem(Transaction trans, long customerID, long remakeWearerID, long productID, long sizeID, long remakeEmblemTempID, boolean item1, long newEmblemTempID, long finishingMethodID, boolean inclFM) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean updateEmblem(Transaction trans, long wearerInventoryID, long emblemtTemplateID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUniqueItemForUpdateEmblem(Transaction trans, long wearerID, long productID, boolean item1) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNonUniqueItemForUpdateEmblem(Transaction trans, long wearerID, long productID, boolean item1) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNoOfNotAddedProducts(Transaction trans, long customerID, long wearerID, int returnToCOG) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public BusinessUnit getBUOfFirstInventoryLine(Transaction trans, long wearerID) throws ServerArchipelException {
		// All active lines are fetched, but only the first, the one with the lowest ID, is used.
		ArrayList<Object[]> lines = GarmentSQL.rows(trans, FIRST_ACTIVE_LINE, wearerID, new Date(System.currentTimeMillis()));
		// With no active line the result is null.
		if (lines.isEmpty()) {
			return null;
		}
		Object[] first = lines.get(0);
		// A missing product or customer gives a business unit with ID -1, which is distinct from
		// the null returned when there is no active line.
		if (first[0] == null || first[1] == null) {
			return new BusinessUnit(-1);
		}
		// The customer ID from column 2 is passed first and the product ID from column 1 second.
		return new BusinessUnit(pdCustomerActivities.getProcessBUForProduct(trans, ((Number) first[1]).longValue(), ((Number) first[0]).longValue()));
	}

	@Override
	public boolean isSizeUsedByWearerInventory(Transaction trans, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory getWearerInventory(Transaction trans, long wearerID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getWearerInventoryID(Transaction trans, long wearerID, long productID, long sizeID) throws ServerArchipelException {
		return GarmentSQL.number(trans, -1, INVENTORY_ID, wearerID, productID, sizeID);
	}

	@Override
	public WearerInventory getFirstWearerInventory(Transaction trans, long wearerID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryReturnedQty(Transaction trans, long wearerID, long productID, long sizeID, long finishedMethodID, long returnedQty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoriesDateInactive(Transaction trans, ArrayList wearerInventories, Date dateInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasInvoicableItemsInCirculation(Transaction trans, long customerID, Date toIssueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getquantityCOG(Transaction trans, long wearerInventoryID, boolean isSwingSuit) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(Connection conn, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadAdditionalInfoForMoveUniqueItems(Transaction trans, PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSales(Transaction trans, long wearerInventoryID, long customerRelationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getInventoryQtyPerWearerEmployment(Transaction trans, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(Transaction trans, long customerID, long wearerID, long productID, long sizeID, long gradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllInventoriesForProductConversion(Transaction trans, long customerID, long productID, long sizeID, long wistributeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getAllInventoriesForInvoiceCategory(Transaction trans, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getInventoryForCustomerProductSizeFM(Transaction trans, long customerID, long productID, long sizeID, long finishingMethodID, Date endDate, boolean onInvoice, boolean toBeInvoiced) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getCustomerIDFromWearerInventory(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadDetailForPLPCDefined(Transaction trans, PersistentObject po, long wearerID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int loadLossChargedQty(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String existsWearerInventoryWithDifferentFinishMethod(Transaction trans, long wistributeID, long productID, long sizeID, long finishingMethodID, long customerRelationID, long garmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public SizeDefinition getSizeFromWI(Transaction trans, long wearerInventoryID, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public FinishingMethod getFinishingMethodFromWI(Transaction trans, long wearerInventoryID, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInfoCollection2(Transaction trans, long customerID, long wearerID, boolean wistributeWithFinishingMethods) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory getWearerInventoryAndEmployment(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory hasAlreadyWearerInventory( Transaction trans, long wistributeID, long productID, long sizeID) throws ServerArchipelException {
		// Finishing method is not matched, and any result not above zero means no line, giving
		// null.
		long id = GarmentSQL.number(trans, -1, INVENTORY_ID, wistributeID, productID, sizeID);
		if (id <= 0) {
			return null;
		}
		WearerInventory wi = new WearerInventory(id);
		// A found line is returned fully loaded, not as a bare ID.
		loadInfo(trans, wi);
		return wi;
	}

	@Override
	public ArrayList fillInfoForWearerInv(Transaction trans, ArrayList wearerInvs) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateQtyToBeReturnedDecreaseMaxForOldWI(Transaction trans, long wearerInventory_ID, WorkOrderLine workOrderLine, int qtyToBeReturned) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap getOrderedQtyForWearerInventory(Transaction trans, ArrayList wearerInventories) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void getAmountsCollectionWearerInventory(Transaction trans, ArrayList wearerInventories, HashMap ordered) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existsOtherWearerInvEmployment(Transaction trans, long employmentID, Date startDate, Date endDate, Date startDateIssuing) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void createOrUpdateWearerInventoryForLctTransaction(Transaction trans, long wistributeID, long productID, long sizeID, long finishingMethodID, String item1, Date issueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInventoriesForIssueBagContents(Transaction trans, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForIssuebagContentsScan(Transaction trans, long wearerInventoryID, String transactionID, WearerInventory wInv) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countWearerInventories(Transaction trans, long wistributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFirstProductWithoutInvLine(Transaction trans, long wistributeID, String transactionID, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInfoWearerInventoryForPDA(Transaction trans, long wistributeID, Date effectiveDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getInfoWearerInventoryForPDA(Transaction trans, long wistributeID, Date effectiveDate, Language currentLanguage) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void attachOrRemoveFlagUniqueItem(Transaction trans, WearerInventory wearerInventory, boolean creating, Boolean withDecrease, Wearer wearer) throws ServerArchipelException {
		// Boolean.TRUE.equals treats a null withDecrease like false, so only TRUE selects
		// automatic flag 7, and false or null select 8.
		Flag flag = getAutoFlag(trans, Boolean.TRUE.equals(withDecrease) ? 7 : 8);
		// With no automatic flag of that kind, no item changes.
		if (flag == null) {
			return;
		}
		// With an inventory, only its items are touched. Without one, wearer must be non-null, and
		// the items of all its employments are used.
		String items = wearerInventory != null ? ITEMS_OF_INVENTORY : ITEMS_OF_WEARER;
		// The owner ID fills the single placeholder of the chosen item selection.
		long ownerID = wearerInventory != null ? wearerInventory.getID() : wearer.getID();
		// When creating is true the flag is removed from those items; when it is false the flag is
		// attached.
		if (creating) {
			GarmentSQL.update(trans, REMOVE_ITEM_FLAG + items + ")", flag.getID(), ownerID);
		} else {
			// The flag starts at the end date of the inventory, or of the wearer when no inventory
			// is given.
			Date startDate = wearerInventory != null ? wearerInventory.getDateInactive() : wearer.getDateInactive();
			GarmentSQL.update(trans, ATTACH_ITEM_FLAG + items + ATTACH_ITEM_FLAG_NOT_FLAGGED, flag.getID(), startDate, trans.getSysUserID(),
					new Timestamp(System.currentTimeMillis()), ownerID, flag.getID());
		}
	}

	@Override
	public void deleteModifications(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForSwingSuitInvoicing(Transaction trans, long wearerInventory_ID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInventoryInfoForDefaultGrade(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWIMaxInventory(Transaction trans, long wearerID, int maxInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getReplacementWearerInventoryID(Transaction trans, long orgWearerInventoryID, boolean isSwingSuit) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateReplStillToBeCharged(Transaction trans, ArrayList wearerInventories) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteWearerInventory(Transaction trans, long wearerInventoryID) throws ServerArchipelException {
		// Modification rows go first, then the inventory row itself through remove.
		GarmentSQL.update(trans, DELETE_MODIFICATIONS, wearerInventoryID);
		remove(trans, wearerInventoryID);
	}

	@Override
	public ArrayList getInventoryForCustomerProductSizeFM(Transaction trans, long customerID, long productID, long sizeID, long finishingMethodID, Date endDate, boolean onInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInventoryToInvoiceDepreciationLoss(Transaction trans, ArrayList statuses, Date invoiceDate, long customerRelationID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(Transaction trans, ArrayList statuses, Date invoiceDate, long customerRelationID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void attachDecreaseFlagNonUniqueItem(Transaction trans, long wearerInventoryID, int decreaseQty) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public WearerInventory getWearerInventoryForGD(Transaction trans, long wistributeID, long productID, String item1, String item2, long businessUnitID, int returnedToCOG) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoryForGD(Transaction trans, long wearerInventoryID, long productID, String item) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateWearerInventoriesDateInactiveInSettlement(Transaction trans, ArrayList wearerInventories) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long addWearerInventoryWithProductConversion(Transaction trans, WearerInventory newWearerInventory, PersistentObject partlyPO, boolean forCPW) throws ServerArchipelException {
		// partlyPO must be a DTOPhaseOutWearerInventory, or the cast throws ClassCastException.
		DTOPhaseOutWearerInventory dtoPhaseOut = (DTOPhaseOutWearerInventory) partlyPO;
		// The new inventory is inserted first, and its ID also becomes the phase-out record's ID.
		long id = create(trans, newWearerInventory);
		WearerInventory phaseIn = dtoPhaseOut.getPhaseInWearerInventory();
		// Only with forCPW is the phase-in inventory inserted here; otherwise it is linked as
		// given, with whatever ID it already carries.
		if (forCPW) {
			phaseIn.setID(create(trans, phaseIn));
		}
		PhaseOutWearerInventory phaseOut = new PhaseOutWearerInventory(id);
		phaseOut.setPhaseInWearerInventory(phaseIn);
		phaseOut.setProductConversionSize(dtoPhaseOut.getProductConversionSize());
		// The phase-out record is written last, once the new inventory has its ID.
		pdPhaseOutWearerInventory.create(trans, phaseOut);
		// The returned ID is that of the new inventory, not of the phase-in one.
		return id;
	}

	@Override
	public long getProcessingBUForWI(Transaction trans, long orgBUID, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllOtherSimilarPhaseout(Transaction trans, long wearerInventory_ID, long garmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
