/*
 * Maps invoice lines to and from INVOICELINE rows and answers a few queries over them. create and
 * store share bind, which writes every column after the id in TABLE_FIELDS order, and loadInfo and
 * getCollection share read, which walks the same order back. The column list, the bind order and
 * the read order must therefore change together. A row with a PRODUCT_ID becomes a product line
 * and any other row a various line; each line fills only the columns of its own kind, and the
 * others are written as 0 or null. getCollection reads all rows first, closes the query, and then
 * loads the referenced objects through the injected delegates as its flags ask.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the lines of an invoice (INVOICELINE). A line with a product is an InvoiceLineProduct,
 * any other line an InvoiceLineVarious.
 */
@Repository
public class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	/**
	 * These delegates are used only by getCollection, to fill in referenced objects that read
	 * creates with nothing but their id.
	 */
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDWearerEmployment pdWearerEmployment;

	private final String SUM_OF_AMOUNTS;
	private final String SPEC_CHARGE_CODES;

	public PDInvoiceLine() {
		// This column order is the contract for bind and read: position 1 is the id, 18 is
		// PRODUCT_ID, and 33 and 34 are the system user and the timestamp.
		TABLE_FIELDS = "INVOICELINE_ID,INVOICEHEADER_ID,LINENUMBER,CODE,DESCRIPTION,INVOICELINETYPE_ID,INVOICELINESUBTYPE,"
				+ "TAXTYPE,BILLEDQTY,PRICE,DISCOUNTPERCENTAGE,AMOUNT,ADJUSTMENTBILLEDQTY,ADJUSTMENTAMOUNT,ADJUSTMENTREASON_ID,"
				+ "EXTEND,SUBJECTTOMINIMUM,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,WEAREREMPLOYMENT_ID,"
				+ "PRODUCTLISTPERCUSTOMER_ID,DELIVERYSCHEMECODE,BILLINGMETHOD,INVENTORYQTY,DELIVEREDQTY,"
				+ "ADJUSTMENTDELIVEREDQTY,MINQUANTITY,MINPERCENTAGE,PERCENTAGE,TRANSACTIONDATE,OVERAMOUNT,SYSTEMUSER_ID,TIMESTAMP";
		// The 34 placeholders must match the 34 columns listed above.
		CREATE = "insert into INVOICELINE (" + TABLE_FIELDS + ") values (" + getParams(34) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICELINE where INVOICELINE_ID = ?";
		// The SET list is derived by dropping the first column and turning each comma into " = ?,
		// ". For "A,B,C" this gives "B = ?, C", and appending " = ? where ..." makes "B = ?, C = ?
		// where ...". The 33 data columns therefore take parameters 1 to 33, and the id takes 34.
		STORE = "update INVOICELINE set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 1).replace(",", " = ?, ")
				+ " = ? where INVOICELINE_ID = ?";
		REMOVE = "delete from INVOICELINE where INVOICELINE_ID = ?";
		// For each line the adjustment amount replaces the amount whenever an adjustment reason is
		// set; callers append the where clause.
		SUM_OF_AMOUNTS = "select sum(case when ADJUSTMENTREASON_ID is null then AMOUNT else ADJUSTMENTAMOUNT end) from INVOICELINE";
		// Returns the codes of the special charges linked to one invoice line, reached through the
		// INVOICELINESPECIALCHARGE link table and sorted by code.
		SPEC_CHARGE_CODES = "select SC.CODE from INVOICELINESPECIALCHARGE ILSC, SPECIALCHARGE SC "
				+ "where ILSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID and ILSC.INVOICELINE_ID = ? order by SC.CODE";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceLine obj, long sysUserID) throws Exception {
		// The id comes from the table's next-id source and is set on the object before the insert,
		// so the caller's object carries it as well as the return value.
		long id = getTableNextID(conn, "INVOICELINE");
		obj.setID(id);
		stmt.setLong(1, id);
		// Data columns start at parameter 2, after the id; the index that bind returns is not
		// needed here.
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceLine obj, long sysUserID) throws Exception {
		// Binding from 1 fills parameters 1 to 33 and returns 34, the position of the id in the
		// where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that touches no row means the id does not exist; this is reported with the
		// same NO_DATA_FOUND code as a failed load.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Writes the 33 data columns from index i in TABLE_FIELDS order and returns the next free
	 * index. Fields of the other subclass are written as 0, or as null for the delivery scheme
	 * code and the transaction date. A product line thus stores zero percentage and over amount,
	 * and a various line stores no product references. Booleans are stored as Y or N, and the
	 * timestamp is the current time, not a value from the object.
	 */
	private static int bind(PreparedStatement stmt, int i, InvoiceLine obj, long sysUserID) throws SQLException {
		InvoiceLineProduct ilp = obj instanceof InvoiceLineProduct ? (InvoiceLineProduct) obj : null;
		InvoiceLineVarious ilv = obj instanceof InvoiceLineVarious ? (InvoiceLineVarious) obj : null;
		// An absent reference is passed as 0, which setID turns into SQL NULL.
		setID(stmt, i++, obj.getInvoiceHeader() == null ? 0 : obj.getInvoiceHeader().getID());
		stmt.setInt(i++, obj.getLineNumber());
		stmt.setString(i++, obj.getCode());
		stmt.setString(i++, obj.getDescription());
		setID(stmt, i++, obj.getInvoiceLineType() == null ? 0 : obj.getInvoiceLineType().getID());
		stmt.setInt(i++, ilp == null ? 0 : ilp.getInvoiceLineSubType());
		stmt.setInt(i++, obj.getTaxType());
		stmt.setLong(i++, obj.getBilledQty());
		stmt.setDouble(i++, obj.getPrice());
		stmt.setDouble(i++, obj.getDiscountPercentage());
		stmt.setDouble(i++, obj.getAmount());
		stmt.setLong(i++, obj.getAdjustmentBilledQty());
		stmt.setDouble(i++, obj.getAdjustmentAmount());
		setID(stmt, i++, obj.getAdjustmentReason() == null ? 0 : obj.getAdjustmentReason().getID());
		stmt.setString(i++, obj.isExtend() ? "Y" : "N");
		stmt.setString(i++, obj.isSubjectToMinimum() ? "Y" : "N");
		setID(stmt, i++, ilp == null || ilp.getProduct() == null ? 0 : ilp.getProduct().getID());
		setID(stmt, i++, ilp == null || ilp.getSizeDefinition() == null ? 0 : ilp.getSizeDefinition().getID());
		setID(stmt, i++, ilp == null || ilp.getFinishingMethod() == null ? 0 : ilp.getFinishingMethod().getID());
		setID(stmt, i++, ilp == null || ilp.getWearerEmployment() == null ? 0 : ilp.getWearerEmployment().getID());
		setID(stmt, i++, ilp == null || ilp.getProductListPerCustomer() == null ? 0 : ilp.getProductListPerCustomer().getID());
		stmt.setString(i++, ilp == null ? null : ilp.getDeliverySchemeCode());
		stmt.setInt(i++, ilp == null ? 0 : ilp.getBillingMethod());
		stmt.setLong(i++, ilp == null ? 0 : ilp.getInventoryQty());
		stmt.setLong(i++, ilp == null ? 0 : ilp.getDeliveredQty());
		stmt.setLong(i++, ilp == null ? 0 : ilp.getAdjustmentDeliveredQty());
		stmt.setDouble(i++, ilp == null ? 0 : ilp.getMinQuantity());
		stmt.setDouble(i++, ilp == null ? 0 : ilp.getMinPercentage());
		stmt.setDouble(i++, ilv == null ? 0 : ilv.getPercentage());
		stmt.setDate(i++, ilv == null ? null : ilv.getTransactionDate());
		stmt.setDouble(i++, ilv == null ? 0 : ilv.getOverAmount());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * An id of 0 or less stands for no reference and is written as NULL; a positive id is written
	 * as it is.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(index, id);
		}
		else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceLine obj) throws Exception {
		ResultSet rs = null;
		try {
			// Fills the given object in place, so its class must already suit the row: read(rs,
			// obj) skips the columns that belong to the other kind.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * A new line of the class its row holds: a product line when PRODUCT_ID is set.
	 */
	private static InvoiceLine read(ResultSet rs) throws SQLException {
		// wasNull only reflects the last column read, so PRODUCT_ID must be fetched first, even
		// though its value is discarded here.
		rs.getLong(18);
		InvoiceLine line = rs.wasNull() ? new InvoiceLineVarious() : new InvoiceLineProduct();
		read(rs, line);
		return line;
	}

	/**
	 * Reads the columns strictly in TABLE_FIELDS order with one running index, so every branch
	 * must advance that index by exactly the number of columns it covers. Referenced objects are
	 * created with only their id and nothing else loaded, and NULL ids become null references.
	 */
	private static void read(ResultSet rs, InvoiceLine obj) throws SQLException {
		int i = 1;
		long id;
		obj.setID(rs.getLong(i++));
		id = rs.getLong(i++);
		obj.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		obj.setLineNumber(rs.getInt(i++));
		obj.setCode(rs.getString(i++));
		obj.setDescription(rs.getString(i++));
		id = rs.getLong(i++);
		obj.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(id));
		// The subtype sits in column 7, before the branch, so it is read now and set only if the
		// line turns out to be a product line.
		int subType = rs.getInt(i++);
		obj.setTaxType(rs.getInt(i++));
		obj.setBilledQty(rs.getLong(i++));
		obj.setPrice(rs.getDouble(i++));
		obj.setDiscountPercentage(rs.getDouble(i++));
		obj.setAmount(rs.getDouble(i++));
		obj.setAdjustmentBilledQty(rs.getLong(i++));
		obj.setAdjustmentAmount(rs.getDouble(i++));
		id = rs.getLong(i++);
		obj.setAdjustmentReason(rs.wasNull() ? null : new ReasonCode(id));
		obj.setExtend("Y".equals(rs.getString(i++)));
		obj.setSubjectToMinimum("Y".equals(rs.getString(i++)));
		if (obj instanceof InvoiceLineProduct) {
			InvoiceLineProduct ilp = (InvoiceLineProduct) obj;
			ilp.setInvoiceLineSubType(subType);
			id = rs.getLong(i++);
			ilp.setProduct(rs.wasNull() ? null : new Product(id));
			id = rs.getLong(i++);
			ilp.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
			id = rs.getLong(i++);
			ilp.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
			id = rs.getLong(i++);
			ilp.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
			id = rs.getLong(i++);
			ilp.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(id));
			// The same list object is also stored through setPLPC, so both accessors return it.
			ilp.setPLPC(ilp.getProductListPerCustomer());
			ilp.setDeliverySchemeCode(rs.getString(i++));
			ilp.setBillingMethod(rs.getInt(i++));
			ilp.setInventoryQty(rs.getLong(i++));
			ilp.setDeliveredQty(rs.getLong(i++));
			ilp.setAdjustmentDeliveredQty(rs.getLong(i++));
			ilp.setMinQuantity(rs.getDouble(i++));
			ilp.setMinPercentage(rs.getDouble(i++));
		}
		else {
			// Skips the 12 product-only columns, PRODUCT_ID to MINPERCENTAGE (18 to 29), to keep i
			// aligned with the next block.
			i += 12;
		}
		if (obj instanceof InvoiceLineVarious) {
			InvoiceLineVarious ilv = (InvoiceLineVarious) obj;
			ilv.setPercentage(rs.getDouble(i++));
			ilv.setTransactionDate(rs.getDate(i++));
			ilv.setOverAmount(rs.getDouble(i++));
		}
		else {
			// Skips the 3 various-only columns (30 to 32), so a product line continues at 33 with
			// SYSTEMUSER_ID.
			i += 3;
		}
		obj.setSystemUserID(rs.getLong(i++));
		obj.setTimestamp(rs.getTimestamp(i++));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two property names map to columns; any other name returns null.
		if ("invoiceHeader".equals(property)) {
			return "INVOICEHEADER_ID";
		}
		if ("invoiceLineType".equals(property)) {
			return "INVOICELINETYPE_ID";
		}
		return null;
	}

	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean loadDetails) throws ServerArchipelException {
		// Every load flag is passed as true, so loadDetails here only decides whether wearer
		// employments are loaded as well.
		return getCollection(trans, sc, true, true, true, true, true, loadDetails);
	}

	/**
	 * The lines matching the criteria by line number. The flags load the product, size, finishing
	 * method, line type and header; loadDetails loads all but the header and the wearer employment.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc, boolean loadProduct, boolean loadSizeDefinition,
			boolean loadFinishingMethod, boolean loadInvoiceLineType, boolean loadInvoiceHeader, boolean loadDetails)
			throws ServerArchipelException {
		ArrayList<InvoiceLine> result = new ArrayList<InvoiceLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// Lines are ordered by LINENUMBER, and INVOICELINE_ID breaks ties between equal line
			// numbers, which keeps the order stable.
			stmt = trans.getConnection().prepareStatement("select " + TABLE_FIELDS + " from INVOICELINE"
					+ (where != null ? " where " + where : "") + " order by LINENUMBER, INVOICELINE_ID");
			// Variables are bound only when the criteria produced a where clause.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// read picks the subclass for each row from its PRODUCT_ID.
				result.add(read(rs));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		// Referenced objects are loaded only after the result set and statement are closed, so
		// each loadInfo call runs with no cursor of this query open. The line type follows
		// loadInvoiceLineType or loadDetails, and the header follows loadInvoiceHeader alone. The
		// product references apply only to product lines.
		for (InvoiceLine line : result) {
			if ((loadInvoiceLineType || loadDetails) && line.getInvoiceLineType() != null) {
				pdInvoiceLineType.loadInfo(trans, line.getInvoiceLineType());
			}
			if (loadInvoiceHeader && line.getInvoiceHeader() != null) {
				pdInvoiceHeader.loadInfo(trans, line.getInvoiceHeader());
			}
			if (line instanceof InvoiceLineProduct) {
				InvoiceLineProduct ilp = (InvoiceLineProduct) line;
				if ((loadProduct || loadDetails) && ilp.getProduct() != null) {
					pdProduct.loadInfo(trans, ilp.getProduct());
				}
				if ((loadSizeDefinition || loadDetails) && ilp.getSizeDefinition() != null) {
					pdSizeDefinition.loadInfo(trans, ilp.getSizeDefinition());
				}
				if ((loadFinishingMethod || loadDetails) && ilp.getFinishingMethod() != null) {
					pdFinishingMethod.loadInfo(trans, ilp.getFinishingMethod());
				}
				// Wearer employments are loaded only with loadDetails; no separate flag covers
				// them.
				if (loadDetails && ilp.getWearerEmployment() != null) {
					pdWearerEmployment.loadInfo(trans, ilp.getWearerEmployment());
				}
			}
		}
		return result;
	}

	@Override
	public ArrayList<InvoiceLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList getSpecChargeCodes(Transaction trans, long invoiceLineID) throws ServerArchipelException {
		ArrayList<String> codes = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line without special charges gives an empty list.
			stmt = trans.getConnection().prepareStatement(SPEC_CHARGE_CODES);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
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
		return codes;
	}

	/**
	 * Sum over the lines matching the criteria of the amount, or the adjusted amount where the line
	 * has an adjustment reason.
	 */
	@Override
	public double getSumOfAmountsOrAdjustments(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = trans.getConnection().prepareStatement(SUM_OF_AMOUNTS + (where != null ? " where " + where : ""));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// An aggregate without group by returns one row. When no line matches, the sum is SQL
			// NULL, which getDouble reads as 0. For example, a line with amount 100 and no reason,
			// plus a line with amount 50, a reason and an adjustment amount of 40, sum to 140.
			if (rs.next()) {
				return rs.getDouble(1);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Closes the result set before its statement and passes a close failure to the exception
	 * handler.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) throws ServerArchipelException {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
