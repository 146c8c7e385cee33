/*
 * Reads and writes products in the PRODUCT table and keeps their descriptions in PRODUCT_DESC in
 * step through descHelper. It also answers product queries: bundle products, single-column
 * lookups, the invoicing business unit, LA product data and the products on customers' lists.
 * create, store and loadInfo are handed an already prepared statement and bind values in the
 * column order of the CREATE, STORE and LOAD strings set in the constructor. The query methods
 * open their own statements on the transaction's connection and close them before returning. Their
 * failures are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Customer;
import java.util.List;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.la.LAProductDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDProduct extends PersistenceDelegate<Product> implements IPDProduct {
	/**
	 * Uses distinct because a customer can list the same product more than once, for example with
	 * different sizes, and each product id should come back only once.
	 */
	private static final String PRODUCTS_OF_CUSTOMER = "select distinct PRODUCT_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?";


	/**
	 * Reads and writes the per-language descriptions of a product, keyed by PRODUCT_ID, after the
	 * PRODUCT row itself has been written or read.
	 */
	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("PRODUCT_DESC");

	/**
	 * Used only when getInvoiceBusinessUnit is asked for a full load, to fill in the business unit
	 * beyond its id, code and description.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * Base join from a product to the business unit that invoices for its group's activity.
	 * getInvoiceBusinessUnit appends an optional customer filter and the ordering to it, so the
	 * text must end inside the where clause.
	 */
	private final String INVOICE_BU;

	public PDProduct() {
		// The column order matters: CREATE binds the id first and bindFields binds the remaining
		// ten columns in exactly this order, and loadInfo reads them back by position 1 to 11.
		TABLE_FIELDS = "PRODUCT_ID,CODE,LEGACYPRODUCTCODE,ACTIVE,PRODUCTGROUP_ID,COLOR_ID,WASHINGPROCESS_ID,"
				+ "TYPEOFMERCHANDISE,RECORDPASSIVESTOCK,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into PRODUCT (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCT where PRODUCT_ID = ?";
		// Same ten columns as bindFields writes, so bindFields can start at index 1 here and leave
		// index 11 for the PRODUCT_ID in the where clause.
		STORE = "update PRODUCT set CODE = ?, LEGACYPRODUCTCODE = ?, ACTIVE = ?, PRODUCTGROUP_ID = ?, COLOR_ID = ?, "
				+ "WASHINGPROCESS_ID = ?, TYPEOFMERCHANDISE = ?, RECORDPASSIVESTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where PRODUCT_ID = ?";
		INVOICE_BU = "select ca.invoicebusinessunit_id, bu.code, bu.description "
				+ "  from customeractivities ca, businessunit bu, productgroup pg, product p "
				+ " where ca.invoicebusinessunit_id = bu.businessunit_id "
				+ "   and ca.activity_id = pg.activity_id "
				+ "   and pg.productgroup_id = p.productgroup_id "
				+ "   and p.product_id = ? ";
	}

	/**
	 * Writes SQL NULL for a missing reference or for an id that is zero or negative, so an unsaved
	 * object never produces a foreign key of 0.
	 */
	private static void setIDOrNull(PreparedStatement stmt, int idx, Object po, long id) throws SQLException {
		if (po == null || id <= 0) {
			stmt.setNull(idx, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx, id);
		}
	}

	/**
	 * Binds the ten non-key columns starting at idx and returns the next free index. Example:
	 * create starts at 2 and gets 12 back, while store starts at 1 and gets 11, where it binds the
	 * PRODUCT_ID. Booleans are stored as "Y" or "N", and SYSTEMUSER_ID and TIMESTAMP always record
	 * the caller and the current time of this write, not the object's stored values.
	 */
	private int bindFields(PreparedStatement stmt, int idx, Product obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getLegacyProductCode());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		// The id is only read when the reference is not null; otherwise 0 is passed, which
		// setIDOrNull turns into NULL.
		setIDOrNull(stmt, idx++, obj.getProductGroup(), obj.getProductGroup() != null ? obj.getProductGroup().getID() : 0);
		setIDOrNull(stmt, idx++, obj.getColor(), obj.getColor() != null ? obj.getColor().getID() : 0);
		setIDOrNull(stmt, idx++, obj.getWashingProcess(), obj.getWashingProcess() != null ? obj.getWashingProcess().getID() : 0);
		stmt.setInt(idx++, obj.getTypeOfMerchandise());
		stmt.setString(idx++, obj.isRecordPassiveStock() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Takes the new key from getTableNextID before the insert and binds it at position 1. The id
	 * is set on obj only after executeUpdate succeeds. The descriptions are written after the
	 * PRODUCT row because they are stored under that new id.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, Product obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "PRODUCT");
		stmt.setLong(1, id);
		bindFields(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		obj.setID(id);
		descHelper.storeDescriptions(conn, id, sysUserID, obj.getAllDescriptions());
		return id;
	}

	/**
	 * An update that matches no row raises an SQLException with the vendor code NO_DATA_FOUND, so
	 * a product deleted in the meantime is reported rather than silently ignored. In that case the
	 * descriptions are not written.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, Product obj, long sysUserID) throws Exception {
		int idx = bindFields(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		descHelper.storeDescriptions(conn, obj.getID(), sysUserID, obj.getAllDescriptions());
	}

	/**
	 * Reads the row by obj's id into obj itself and then loads its descriptions. An id with no row
	 * raises NO_DATA_FOUND. Only the result set is closed here, because the statement belongs to
	 * the caller.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Product obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setID(rs.getLong(1));
			obj.setCode(rs.getString(2));
			obj.setLegacyProductCode(rs.getString(3));
			// Any value other than "Y", including NULL, loads as false.
			obj.setActive("Y".equals(rs.getString(4)));
			// getLong returns 0 for SQL NULL, so wasNull is checked right after each read to tell
			// a missing group, color or washing process (null reference) from a real id.
			long pgID = rs.getLong(5);
			obj.setProductGroup(rs.wasNull() ? null : new ProductGroup(pgID));
			long colorID = rs.getLong(6);
			obj.setColor(rs.wasNull() ? null : new Color(colorID));
			long wpID = rs.getLong(7);
			obj.setWashingProcess(rs.wasNull() ? null : new WashingProcess(wpID));
			obj.setTypeOfMerchandise(rs.getInt(8));
			obj.setRecordPassiveStock("Y".equals(rs.getString(9)));
			obj.setSystemUserID(rs.getLong(10));
			obj.setTimestamp(rs.getTimestamp(11));
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Filtering products by SelectionCriteria is not supported here. Callers get an
	 * UnsupportedOperationException.
	 */
	@Override
	public ArrayList<Product> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Finds products that have at least one size with BUNDLESIZE greater than 0. A filter is added
	 * only when customerID > 0, productID > 0, or shortDesc has non-blank text. Example:
	 * customerID 0, productID 5 and shortDesc " ab " bind [5, "AB%"] in that order, matching a
	 * product whose description starts with AB in any case. The result is ordered by CODE, and
	 * each product is returned with its id, code and all descriptions.
	 */
	@Override
	public ArrayList getAllBundleProducts(Transaction trans, long customerID, long productID, String shortDesc, boolean distinct)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> list = new ArrayList<Product>();
		try {
			Connection conn = trans.getConnection();
			StringBuilder sql = new StringBuilder("select " + (distinct ? "distinct " : "") + "p.PRODUCT_ID, p.CODE, ps.SIZEDEFINITION_ID "
					+ "  from PRODUCT p, PRODUCTSIZE ps where ps.PRODUCT_ID = p.PRODUCT_ID and ps.BUNDLESIZE > 0 ");
			ArrayList<Object> params = new ArrayList<Object>();
			// Parameters are collected in the same order as their placeholders are appended, so
			// the bind loop below can number them 1, 2, 3 without knowing which filters are
			// active.
			if (customerID > 0) {
				sql.append(" and exists (select 1 from PRODUCTLISTPERCUSTOMER pl where pl.PRODUCT_ID = p.PRODUCT_ID and pl.CUSTOMER_ID = ?) ");
				params.add(Long.valueOf(customerID));
			}
			if (productID > 0) {
				sql.append(" and p.PRODUCT_ID = ? ");
				params.add(Long.valueOf(productID));
			}
			if (shortDesc != null && shortDesc.trim().length() > 0) {
				sql.append(" and exists (select 1 from PRODUCT_DESC pd where pd.PRODUCT_ID = p.PRODUCT_ID and upper(pd.DESCRIPTION) like ?) ");
				params.add(shortDesc.trim().toUpperCase() + "%");
			}
			sql.append(" order by p.CODE");
			// The inner query still carries SIZEDEFINITION_ID, so a product with two bundled sizes
			// yields two rows even with distinct. Wrapping it and selecting only PRODUCT_ID and
			// CODE collapses those rows to one per product. The inner order by is stripped first
			// and moved to the outer query.
			if (distinct) {
				sql = new StringBuilder("select distinct PRODUCT_ID, CODE from (" + sql.toString().replace(" order by p.CODE", "") + ") order by CODE");
			}
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				list.add(product);
			}
			// The query's statement is closed and the variables are nulled before the description
			// loads, so finally does not close them a second time. Each description load runs on
			// the same connection.
			close(rs, stmt);
			rs = null;
			stmt = null;
			for (Product product : list) {
				product.setAllDescriptions(descHelper.loadDescriptions(conn, product.getID()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	/**
	 * Reads a single column of one PRODUCT row. A missing row raises NO_DATA_FOUND inside the try,
	 * so it reaches ExceptionHandlerServer.handle like any other error. If handle returns, the
	 * result is null. The column name is placed into the SQL text, so callers pass fixed column
	 * names.
	 */
	private Object selectProductColumn(Transaction trans, String column, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + column + " from PRODUCT where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return rs.getObject(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * Either argument may be null. A failure while closing is only logged, so it never replaces an
	 * exception already on its way out of the caller.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	/**
	 * Yields 0 when selectProductColumn returns null, that is for a NULL column or a handled
	 * error. Otherwise the JDBC numeric value is narrowed with intValue.
	 */
	@Override
	public int getTypeOfMerchandise(Transaction trans, long productID) throws ServerArchipelException {
		Object value = selectProductColumn(trans, "TYPEOFMERCHANDISE", productID);
		return value == null ? 0 : ((Number) value).intValue();
	}

	/**
	 * String.valueOf turns a null result into the text "null", so a NULL column or a handled error
	 * reads as false instead of throwing.
	 */
	@Override
	public boolean isRecordPassiveStock(Transaction trans, long productID) throws ServerArchipelException {
		return "Y".equals(String.valueOf(selectProductColumn(trans, "RECORDPASSIVESTOCK", productID)));
	}

	/**
	 * Shortcut for the five-argument form with loadFull and mustExist both false: a basic business
	 * unit, or null when none is found.
	 */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(Transaction trans, long customerID, long pID) throws ServerArchipelException {
		return getInvoiceBusinessUnit(trans, customerID, pID, false, false);
	}

	/**
	 * The invoicing BU of the customer's activity for the product's group. customerID -1: any customer.
	 * loadFull: the whole BU is loaded; mustExist: none found raises NO_DATA_FOUND instead of returning null.
	 */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(Transaction trans, long customerID, long productID, boolean loadFull,
			boolean mustExist) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Placeholder 1 is always the product id. The customer id becomes placeholder 2 only
			// when it is positive. Ordering by customeractivities_id makes the lowest such row win
			// when several activities match. Example: rows 12 and 30 both match, so the business
			// unit of row 12 is returned.
			String sql = INVOICE_BU + (customerID > 0 ? " and ca.customer_id = ? " : "") + " order by ca.customeractivities_id";
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, productID);
			if (customerID > 0) {
				stmt.setLong(2, customerID);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				if (mustExist) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				return null;
			}
			// Only the first row is read; any further matching rows are ignored.
			BusinessUnit bu = new BusinessUnit(rs.getLong(1));
			bu.setCode(rs.getString(2));
			bu.setDescription(rs.getString(3));
			// The query's resources are released before pdBusinessUnit.load, so that load does not
			// run while this result set is still open. The nulled variables keep finally from
			// closing them again.
			close(rs, stmt);
			rs = null;
			stmt = null;
			if (loadFull) {
				pdBusinessUnit.load(trans, bu);
			}
			return bu;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			close(rs, stmt);
		}
	}

	/**
	 * A customer product list row has at most one product, so the first DTO is returned, or null
	 * when the id matches nothing or the query failed.
	 */
	@Override
	public LAProductDTO getProductForLACustomerProduct(Transaction trans, long customerProductID) throws ServerArchipelException {
		ArrayList<LAProductDTO> list = selectLAProducts(trans,
				"select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?",
				customerProductID);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Binds the long parameters in order. If the SQL has more placeholders than that, the next two
	 * are bound to today's date. Example: getProductForLACustomerProduct passes 1 value for 1
	 * placeholder, so idx 2 > 1 and no dates are set. getProductDataForLA passes 2 values for 4
	 * placeholders, so positions 3 and 4 get today's date. The size and finishing method ids
	 * become -1 when NULL, so callers can tell them from real ids.
	 */
	private ArrayList<LAProductDTO> selectLAProducts(Transaction trans, String sql, long... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LAProductDTO> list = new ArrayList<LAProductDTO>();
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			int idx = 1;
			for (long p : params) {
				stmt.setLong(idx++, p);
			}
			if (idx <= countParams(sql)) {
				stmt.setDate(idx, new java.sql.Date(System.currentTimeMillis()));
				stmt.setDate(idx + 1, new java.sql.Date(System.currentTimeMillis()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LAProductDTO dto = new LAProductDTO();
				dto.setProductID(rs.getLong(1));
				long sizeID = rs.getLong(2);
				dto.setSizeDefinitionID(rs.wasNull() ? -1 : sizeID);
				long fmID = rs.getLong(3);
				dto.setFinishingMethodID(rs.wasNull() ? -1 : fmID);
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	/**
	 * Counts every '?' character in the text, which selectLAProducts compares with the number of
	 * values it has bound.
	 */
	private static int countParams(String sql) {
		int n = 0;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) == '?') {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the product, size and finishing method combinations on the customer's list, but only
	 * when the web user is linked to that customer. Rows are limited to those active today: a NULL
	 * DATEACTIVE or DATEINACTIVE counts as open-ended. Today's date comes from selectLAProducts.
	 */
	@Override
	public ArrayList<LAProductDTO> getProductDataForLA(Transaction trans, long webUserID, long customerID)
			throws ServerArchipelException {
		return selectLAProducts(trans,
				"select distinct pl.PRODUCT_ID, pl.SIZEDEFINITION_ID, pl.FINISHINGMETHOD_ID "
						+ "  from PRODUCTLISTPERCUSTOMER pl, WEBUSERCUSTOMER wc "
						+ " where pl.CUSTOMER_ID = wc.CUSTOMER_ID and wc.WEBUSER_ID = ? and pl.CUSTOMER_ID = ? "
						+ "   and (pl.DATEACTIVE is null or pl.DATEACTIVE <= ?) "
						+ "   and (pl.DATEINACTIVE is null or pl.DATEINACTIVE > ?) "
						+ " order by pl.PRODUCT_ID, pl.SIZEDEFINITION_ID, pl.FINISHINGMETHOD_ID",
				webUserID, customerID);
	}

	/**
	 * A null list gives an empty result. One prepared statement is reused for every customer,
	 * rebinding only the customer id. The set of ids keeps each product once in first-seen order,
	 * so a product on two customers' lists is loaded once. Every collected product is then fully
	 * loaded through the inherited load, on the same transaction, after all queries have run.
	 */
	public ArrayList<Product> getAllProductsPerForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<Product> list = new ArrayList<Product>();
		if (customers == null) {
			return list;
		}
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(PRODUCTS_OF_CUSTOMER)) {
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						if (ids.add(rs.getLong(1))) {
							Product o = new Product(rs.getLong(1));
							list.add(o);
						}
					}
				}
			}
			for (Product o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}
}
