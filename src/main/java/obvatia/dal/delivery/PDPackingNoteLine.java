/*
 * Maps PackingNoteLine objects onto PACKINGNOTELINE rows, each belonging to one packing note
 * through PACKINGNOTE_ID. The thirty columns keep one fixed order shared by FIELDS, the update
 * text, bind and read, so index n names the same column in each. The constructor hands the insert,
 * update and delete SQL to the PDPOChild parent. create and store bind a line under an explicit
 * parent ID, and their Connection-based forms take that ID from the line's packing note. loadInfo
 * reads one line by its ID, and loadAll reads all lines of one packing note in packing order.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * PACKINGNOTELINE: the product lines of a packing note.
 */
@Repository
public class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

	/**
	 * Column list used by the insert and both selects. Its order sets bind's parameter indexes and
	 * read's column indexes, so adding or moving a column means changing FIELDS, the update text,
	 * bind, read and the placeholder count of 30 together.
	 */
	private static final String FIELDS = "PACKINGNOTELINE_ID, PACKINGNOTE_ID, WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
			+ "PACKINGSEQUENCE, STANDARDAMOUNT, VARIATIONAMOUNT, DELIVEREDAMOUNT, TOBEDELIVEREDAMOUNT, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, "
			+ "NOCHARGEACTIVESEASON, DELIVEREDCOGQTY, PRICE, PRICECOG, DISCOUNT, LOCATION, REMARKFORPACKINGINSTRUCTIONS, CUSTOMCODE, CUSTOMDESC, "
			+ "AUTOREPLACEMENTQTY, REPLACEMENTQTY, UPDATERENTQTY, ADJUSTMENTREASON_ID, ORIGIN, BUNDLEQTY, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Lines of one packing note, ordered by PACKINGSEQUENCE with PACKINGNOTELINE_ID breaking ties,
	 * so lines with an equal sequence still come back in a repeatable order.
	 */
	private final String LOAD_ALL;

	public PDPackingNoteLine() {
		// The parent receives the insert, update and delete SQL in that order. The update also
		// sets PACKINGNOTELINE_ID from parameter 1, which bind fills with the line's own ID, and
		// it needs a 31st parameter for its where clause, which store adds after bind.
		super("insert into PACKINGNOTELINE (" + FIELDS + ") values (" + getParams(30) + ")",
				"update PACKINGNOTELINE set PACKINGNOTELINE_ID = ?, PACKINGNOTE_ID = ?, WORKORDERLINE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, "
						+ "FINISHINGMETHOD_ID = ?, PACKINGSEQUENCE = ?, STANDARDAMOUNT = ?, VARIATIONAMOUNT = ?, DELIVEREDAMOUNT = ?, TOBEDELIVEREDAMOUNT = ?, "
						+ "NOCHARGEFIRSTISSUE = ?, NOCHARGEFIRSTISSUECOG = ?, NOCHARGEACTIVESEASON = ?, DELIVEREDCOGQTY = ?, PRICE = ?, PRICECOG = ?, "
						+ "DISCOUNT = ?, LOCATION = ?, REMARKFORPACKINGINSTRUCTIONS = ?, CUSTOMCODE = ?, CUSTOMDESC = ?, AUTOREPLACEMENTQTY = ?, "
						+ "REPLACEMENTQTY = ?, UPDATERENTQTY = ?, ADJUSTMENTREASON_ID = ?, ORIGIN = ?, BUNDLEQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where PACKINGNOTELINE_ID = ?",
				"delete from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?");
		// LOAD takes the line ID as its only parameter, which is how loadInfo binds the statement
		// it is given.
		LOAD = "select " + FIELDS + " from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?";
		LOAD_ALL = "select " + FIELDS + " from PACKINGNOTELINE where PACKINGNOTE_ID = ? order by PACKINGSEQUENCE, PACKINGNOTELINE_ID";
	}

	/**
	 * Writes NULL for a missing reference and for one whose ID is 0 or negative. So an unsaved
	 * object, or a Product(0) that read built from a NULL PRODUCT_ID, is stored back as NULL
	 * rather than as a key.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0) {
			stmt.setLong(idx, po.getID());
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Keeps a missing price as SQL NULL instead of 0; dbl is the matching step on the read side.
	 */
	private static void setDouble(PreparedStatement stmt, int idx, Double value) throws SQLException {
		if (value != null) {
			stmt.setDouble(idx, value);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/**
	 * Fills parameters 1 to 30 in FIELDS order for both the insert and the update. PACKINGNOTE_ID
	 * comes from parentID, not from the line, so the caller decides which note the line belongs
	 * to. SYSTEMUSER_ID and TIMESTAMP come from the calling user and the clock, not from the
	 * object.
	 */
	private void bind(PreparedStatement stmt, long parentID, PackingNoteLine pnl, long sysUserID) throws SQLException {
		stmt.setLong(1, pnl.getID());
		stmt.setLong(2, parentID);
		setID(stmt, 3, pnl.getMountingOrderLine());
		setID(stmt, 4, pnl.getProduct());
		setID(stmt, 5, pnl.getSizeDefinition());
		setID(stmt, 6, pnl.getFinishingMethod());
		// PACKINGSEQUENCE is the first sort key of LOAD_ALL, so this value sets the line's
		// position when a note's lines are listed.
		stmt.setInt(7, pnl.getPackingSequence());
		stmt.setInt(8, pnl.getStandardAmount());
		stmt.setInt(9, pnl.getVariationAmount());
		stmt.setInt(10, pnl.getDeliveredAmount());
		stmt.setInt(11, pnl.getToBeDeliveredAmount());
		stmt.setInt(12, pnl.getNoChargeFirstIssue());
		stmt.setInt(13, pnl.getNoChargeFirstIssueCog());
		stmt.setInt(14, pnl.getNoChargeActiveSeason());
		stmt.setInt(15, pnl.getDeliveredCogQty());
		// Price and cost-of-goods price are nullable Doubles and may be written as NULL, unlike
		// the quantity columns, which setInt always writes as numbers.
		setDouble(stmt, 16, pnl.getPrice());
		setDouble(stmt, 17, pnl.getPriceCOG());
		// DISCOUNT is bound as a single byte, so the discount stays within the Java byte range of
		// -128 to 127.
		stmt.setByte(18, pnl.getDiscount());
		stmt.setString(19, pnl.getLocation());
		stmt.setString(20, pnl.getRemarkForPackingInstructions());
		stmt.setString(21, pnl.getCustomCode());
		stmt.setString(22, pnl.getCustomDesc());
		stmt.setInt(23, pnl.getAutoReplacementQty());
		stmt.setInt(24, pnl.getReplacementQty());
		stmt.setInt(25, pnl.getUpdateRentQty());
		setID(stmt, 26, pnl.getAdjustmentReason());
		stmt.setInt(27, pnl.getOrigin());
		stmt.setInt(28, pnl.getBundleQty());
		stmt.setLong(29, sysUserID);
		// Stamped with the current time on every insert and update, whatever timestamp the object
		// holds.
		stmt.setTimestamp(30, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Returns -1 for a NULL column where getLong alone would return 0. wasNull has to be checked
	 * here, before the next column is fetched.
	 */
	private static long id(ResultSet rs, int idx) throws SQLException {
		long id = rs.getLong(idx);
		return rs.wasNull() ? -1 : id;
	}

	/**
	 * getDouble gives 0 for NULL, so wasNull decides between a real 0.0 and no value, and the
	 * boxed result lets a missing price stay null.
	 */
	private static Double dbl(ResultSet rs, int idx) throws SQLException {
		double value = rs.getDouble(idx);
		return rs.wasNull() ? null : value;
	}

	/**
	 * Fills every property from the current row in FIELDS order and returns the same object, so
	 * loadAll can create, fill and add a line in one expression.
	 */
	private static PackingNoteLine read(ResultSet rs, PackingNoteLine pnl) throws SQLException {
		pnl.setID(rs.getLong(1));
		// The packing note is rebuilt as a reference carrying only its ID, which getParentID reads
		// back when the line is stored again.
		pnl.setPackingNote(new PackingNote(rs.getLong(2)));
		long id = id(rs, 3);
		// WORKORDERLINE_ID and ADJUSTMENTREASON_ID become null references when the column is NULL
		// (id gives -1) or holds 0 or less. Product, size definition and finishing method are
		// always built, so a NULL there yields an object with ID 0, which setID writes back as
		// NULL.
		pnl.setMountingOrderLine(id > 0 ? new WorkOrderLine(id) : null);
		pnl.setProduct(new Product(rs.getLong(4)));
		pnl.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
		pnl.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
		pnl.setPackingSequence(rs.getInt(7));
		pnl.setStandardAmount(rs.getInt(8));
		pnl.setVariationAmount(rs.getInt(9));
		pnl.setDeliveredAmount(rs.getInt(10));
		pnl.setToBeDeliveredAmount(rs.getInt(11));
		pnl.setNoChargeFirstIssue(rs.getInt(12));
		pnl.setNoChargeFirstIssueCog(rs.getInt(13));
		pnl.setNoChargeActiveSeason(rs.getInt(14));
		pnl.setDeliveredCogQty(rs.getInt(15));
		pnl.setPrice(dbl(rs, 16));
		pnl.setPriceCOG(dbl(rs, 17));
		pnl.setDiscount(rs.getByte(18));
		pnl.setLocation(rs.getString(19));
		pnl.setRemarkForPackingInstructions(rs.getString(20));
		pnl.setCustomCode(rs.getString(21));
		pnl.setCustomDesc(rs.getString(22));
		pnl.setAutoReplacementQty(rs.getInt(23));
		pnl.setReplacementQty(rs.getInt(24));
		pnl.setUpdateRentQty(rs.getInt(25));
		id = id(rs, 26);
		pnl.setAdjustmentReason(id > 0 ? new ReasonCode(id) : null);
		pnl.setOrigin(rs.getInt(27));
		pnl.setBundleQty(rs.getInt(28));
		// These hold the user and time that bind recorded at the last insert or update.
		pnl.setSystemUserID(rs.getLong(29));
		pnl.setTimestamp(rs.getTimestamp(30));
		return pnl;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, PackingNoteLine pnl, long sysUserID) throws Exception {
		// The new key is set on the line before bind runs, because bind writes pnl.getID() into
		// column 1 and the caller receives the same value as the return. The key is requested with
		// the statement's own connection.
		pnl.setID(getTableNextID(stmt.getConnection(), "PACKINGNOTELINE"));
		bind(stmt, parentID, pnl, sysUserID);
		stmt.execute();
		return pnl.getID();
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, PackingNoteLine pnl, long sysUserID) throws Exception {
		// A line without a packing note gets -1 from getParentID, and that value is then written
		// as PACKINGNOTE_ID.
		return create(stmt, getParentID(pnl), pnl, sysUserID);
	}

	/**
	 * bind rewrites all 30 columns, including PACKINGNOTE_ID from parentID, so passing another
	 * parent ID moves the line to that note.
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, PackingNoteLine pnl, long sysUserID) throws Exception {
		bind(stmt, parentID, pnl, sysUserID);
		// Parameter 31 is the where-clause key. Parameter 1 already sets PACKINGNOTELINE_ID to the
		// same value, so the row keeps its key.
		stmt.setLong(31, pnl.getID());
		// No updated row means the ID is unknown, and that is raised as an SQLException with
		// NO_DATA_FOUND instead of being ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, PackingNoteLine pnl, long sysUserID) throws Exception {
		store(stmt, getParentID(pnl), pnl, sysUserID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PackingNoteLine pnl = (PackingNoteLine) po;
		// -1 stands for a line without a packing note and is passed on unchecked.
		return pnl.getPackingNote() != null ? pnl.getPackingNote().getID() : -1;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		PackingNoteLine pnl = (PackingNoteLine) po;
		// The product ID identifies the line in error messages, with an empty string when the line
		// has no product.
		return pnl.getProduct() != null ? String.valueOf(pnl.getProduct().getID()) : "";
	}

	/**
	 * The statement comes from the caller with the line ID as parameter 1, as in LOAD, and stays
	 * open. Only the result set opened here is closed, in finally, also when the row is missing.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PackingNoteLine pnl) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, pnl.getID());
			rs = stmt.executeQuery();
			// Only the first row is read, and an unknown ID ends in an SQLException with
			// NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, pnl);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * parentID is the PACKINGNOTE_ID whose lines are wanted. A note with no lines yields an empty
	 * list, and each line carries its packing note reference from column 2.
	 */
	@Override
	public ArrayList loadAll(Transaction trans, long parentID) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row gets a fresh object, because read overwrites every property, including
				// the ID.
				lines.add(read(rs, new PackingNoteLine()));
			}
		} catch (Exception e) {
			// Exceptions of any kind go to ExceptionHandlerServer.handle, and the result set and
			// statement are closed in finally either way.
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
		return lines;
	}

	public ArrayList addDeliveryNoteLinesForCounting(Transaction tr, long projectObjectId, long destinationObjectId, long orderDestinationObjectId, int orderType, long orderObjectId, boolean suppressDestinationInObjektName, Date validFrom,int packingNoteStatusIssuedKey,long handcarryObjectId,long projectUserObjectId, boolean createdByRouteConfirmation) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList addDeliveryNoteLinesForCounting(Transaction tr, long projectObjectId, long destinationObjectId, long orderDestinationObjectId, int orderType, long orderObjectId, boolean suppressDestinationInObjektName, Date validFrom,int packingNoteStatusIssuedKey,long handcarryObjectId,long projectUserObjectId, boolean createdByRouteConfirmation, boolean calcOnlyForAddedDelNotes)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesToInvoice(Transaction tr, long projectObjectId, ArrayList destinationOL, long projectUserObjectId, long invoiceHeaderObjectId,Date fromDate) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesToInvoice(Transaction tr, long projectObjectId, long orderDestObjectId, long projectUserObjectId, Date delDateFrom, Date delDateTo) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void fillLinesToInvoice(Transaction tr, ArrayList lines) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId, long orderDestinationDetailObjectId, long destinationHeaderObjectId, long destinationDetailObjectId, long packingNoteHeaderObjectId, long packingNoteDetailObjectId, long invoiceHeaderObjectId, int countingType, Date dateCompleted) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId, long orderDestinationDetailObjectId, long destinationHeaderObjectId, long destinationDetailObjectId, long packingNoteHeaderObjectId, long packingNoteDetailObjectId, long invoiceHeaderObjectId, int countingType, Date dateCompleted, boolean keepActualDeliveryAmountZero) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int hasPackingNoteLineUniqueItems(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int hasPackingNoteLineUniqueItemsForDeliveryNote(Transaction tr, long deliveryNoteLineObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList createUnrelatedLoan(Transaction tr, long customerObjectId, long projectObjectId, Product nProduct,SizeDefinition nSizeDefinition) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList createRelatedLoan(Transaction tr, Date validFrom, long customerObjectId, long destinationObjectId, long ordererObjectId, long projectHeaderObjectId, long projectDetailObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getQuantityPackingNoteLines(Transaction tr, long deliveryCustomerObjectId, long orderDestinationHeaderObjectId, long destinationHeaderObjectId, long packingNoteTypeObjectId, Date fromValidation, Date endValidation ) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public String getDelSchemeCodeForPackingNoteLine(Transaction tr, long deliveryCustomerObjectId, long productObjectId, long orderDestinationObjectId, long packingNoteTypeObjectId, Date fromValidation) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateBulkPackingNoteLine(Transaction tr,long pnHeaderObjectId, long orderDestinationObjectId,long orderDestinationHeaderObjectId, long packingNoteTypeObjectId, int aemsSented,int aemsDelivered,int aemsDifference) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void removeLinesWithDeliveredAmountZero(Transaction tr,long pnHeaderObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void synchronizeBulkPackingNoteLine(Transaction tr, long deliveredItemsDetailObjectId,long pnHeaderObjectId,long pnTypeObjectId, long orderDestinationHeaderObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesForActiveStockDelivery(Transaction tr, long activeStockDeliveryMasterObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesForOutscanPerRoute(Transaction tr,long pnHObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public long getPackingNoteLine(Transaction tr,long pnDetailObjectId, long pnHeaderObjectId,long productObjectId,long pnTypeObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getDeliveryNoteLinesForAsciiPrinting(Transaction tr, long delPNHeaderId, long logUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public PackingNoteLine getProductPlantSettings(Transaction tr, PackingNoteLine line, long plantObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getAllLinesForAverageCalcDelStd(Transaction tr, long deliveryCustomerObjectId, java.sql.Date fromDate, java.sql.Date toDate, int averageCalcMethodType,int standardShippingWay) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getAllLinesForStralforsDelNoteAppendix(Transaction tr,long packingNoteHeaderObjectId, long destinationObjectId,Language language)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public RouteControl getRouteControlPerPackingNoteLine(Transaction tr,long pnddObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesForExportMatSortInfo(Transaction tr, long packingNoteHeaderObjectId)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesForUNIAutoReplacement(Transaction tr, long deliveryCustomerPlantObjectId, long productObjectId, long deliveryCustomerContentSpecObjectId, java.sql.Date validFrom, long wDIObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int updateLinesForUNIAutoReplacement(Transaction tr, long deliveryCustomerPlantObjectId, long productObjectId, long deliveryCustomerContentSpecObjectId, long projectObjectId, long handcarryObjectId, double correctionAmount, double stockReplenishmentAmount, long wDIObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList loadAll(Transaction tr, long recipientobjectId, String fathername) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList loadAll(Transaction tr, long recipientobjectId, String fathername, boolean refreshLines, long projectObjectId, java.sql.Date validFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void fillLinesToInvoice(Transaction tr, ArrayList linesToInvoice, ArrayList orderLinesForCorrection) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getStopDeliveryNotesForExportPDS(Transaction tr, BufferedWriter writer, Iterator iterator, ArrayList delStopCodes) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getPackingNoteLinesForMountingOrder(Transaction tr, long mountingOrderObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public String getConsignmentNoteConnectedNotes(Transaction tr, long projectObjectId, long projectDetailObjectId, long packingNoteHeaderObjectId, Language language)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public long getPackingNoteLine(Transaction tr,long pnDetailObjectId, long pnHeaderObjectId, long projectObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getAllORPackingNoteLineContents(Transaction tr, long packingNoteLineObjectId)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public double getConsignmentNoteTotalAmount(Transaction tr, long projectObjectId, long projectDetailObjectId, long packingNoteHeaderObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public PackingNoteLine loadAdditionalInfoPackingNoteLine(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int[] computePrevStdAndNormAmounts(Transaction tr, long orderDestPlantId, long deliveryCustomerContentSpecObjectId, long plantDeliveryCustomerObjectId, long warehouseObjectId, java.sql.Date validFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList loadAllForPackingAssistant(Transaction tr, long pnHeaderObjectId, boolean onLoadPackingAssistant, boolean isPacking, boolean isPackingAndAssemblingClientInModule) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public boolean isPackingNoteEmpty(Transaction tr, long pnHeaderObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateDeliveredQy(Transaction tr, boolean isUpdate, int deliveredAmount,long pnDetailLineObjectId, boolean isOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList<String> existsWeighingCategoryForPackingNoteLines(Transaction tr, ArrayList<Long> pnLineObjectIds) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList loadLinesForContainerShipping(Transaction tr, long containerShippingObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId, long orderDestinationDetailObjectId, long destinationHeaderObjectId, long destinationDetailObjectId, long packingNoteHeaderObjectId, long packingNoteDetailObjectId, long invoiceHeaderObjectId, int countingType, Date dateCompleted, boolean isSalesOrder, long handcarryObjectId, long deliveryItemMountingObjectId, boolean isDeleteScans) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesFromDeliveryScans(Transaction tr, long orderDestinationHeaderObjectId, long orderDestinationDetailObjectId, long destinationHeaderObjectId, long destinationDetailObjectId, long packingNoteHeaderObjectId, long packingNoteDetailObjectId, long invoiceHeaderObjectId, int countingType, Date dateCompleted, boolean isSalesOrder, long handcarryObjectId, long deliveryItemMountingObjectId, boolean isDeleteScans, boolean keepActualDeliveryAmountZero) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getAssembledQtyForPNL(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLinesForExportMatSortInfoPositek(Transaction tr, ArrayList pnHObjectIdList)throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getDeliveredAmountForExportMatSortInfoPositek(Transaction tr, long pnDetailObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getPackingNoteLinesForSalesOrderDiscount(Transaction tr, ArrayList customerArray, java.sql.Date fromDate, java.sql.Date toDate, ArrayList financialArticleArray) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void setLinesToInvoicedForSalesOrder(Transaction tr, ArrayList linesToInvoice, InvoiceHeader header) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getExtraBagsQty(Transaction tr,long orderDestinationObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public boolean existsOtherProcessedPNWithAutoReplacement(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public long existsPackingNoteLineForPNAndUI(Transaction tr, long uniqueItemObjectId, long pnHeaderObjectId, long projectObjectId, long handcarryObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public ArrayList getPNLforPackingTS(Transaction tr, long pnHeaderObjectId, long productObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void load(Transaction tr, PersistentObject po, SelectionCriteria criteria, boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public PackingNoteLine getSubstituteItemForPNLProduct(Transaction tr, long packingNoteLineObjectId, long productObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void createPackingNoteLineContents(Transaction tr, PackingNoteLine packingNoteLine, long productObjectId, long sizeDefinitionObjectId, long uniqueItemObjectId, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updatePackingNoteLineContentsQuantity(Transaction tr, PackingNoteLine packingNoteLine, long productObjectId, long sizeDefinitionObjectId, long uniqueItemObjectId, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public boolean existsPackingNoteLineContentForPNL(Transaction tr, long packingNoteLineObjectId, long productObjectId, long sizeDefinitionObjectId, long uniqueItemObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateCustomerPNline(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateDeliveredQtyOnLinkedPNline(Transaction tr, long packingNoteLineObjectId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public boolean sameBundleQtyOnAllLinkedNotes(Transaction tr, PackingNoteLine packingNoteLine) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
