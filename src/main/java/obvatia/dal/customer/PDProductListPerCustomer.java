/*
 * Reads customer product lists and runs maintenance queries over them. Each list ties a customer
 * to a product, a size and a finishing method, with billing and soil count settings. Every read
 * goes through the SELECT column list and read. The MATCH and ACTIVE_ON fragments, bound by
 * bindMatch and two date parameters, drive the single-row lookups in findOne. A list counts as
 * active on a date when DATEACTIVE is on or before it and DATEINACTIVE is null or after it.
 */
package obvatia.dal.customer;

import obvatia.bl.plant.Plant;
import java.util.List;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

@Repository
public class PDProductListPerCustomer extends PersistenceDelegate<ProductListPerCustomer> implements IPDProductListPerCustomer {
	/**
	 * Filter for lists active on a date for one customer; the parameters are the customer ID and
	 * then the same date twice.
	 */
	private static final String PLPC_OF_CUSTOMER = "select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)";


	/**
	 * Thirteen columns, one more than TABLE_FIELDS. The residual value scheme comes last, and read
	 * depends on this exact order.
	 */
	private static final String SELECT = "select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, PLPC.CUSTOMERRELATED, "
			+ "PLPC.SOILCOUNTMETHOD, PLPC.BILLINGMETHOD, PLPC.CHARGEWASHESONLYFORCOG, PLPC.STRAIGHTEVENEXCHANGE, PLPC.SYSTEMUSER_ID, PLPC.TIMESTAMP, PLPC.RESIDUALVALUESCHEME_ID from PRODUCTLISTPERCUSTOMER PLPC ";
	/**
	 * Six parameters: customer, product, then size and finishing method, each bound twice, where
	 * -1 turns that test off. Example: size -1 with finishing method 7 matches every size that has
	 * method 7.
	 */
	private static final String MATCH = "PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and (? = -1 or PLPC.SIZEDEFINITION_ID = ?) and (? = -1 or PLPC.FINISHINGMETHOD_ID = ?) ";
	private static final String ACTIVE_ON = "and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?) ";
	/**
	 * Sets the soil count method to 0 on lists already inactive by the bound date. Only customers
	 * whose default business unit belongs to the bound plant are affected, and rows already at 0
	 * are not touched.
	 */
	private static final String DISABLE_SOILCOUNT = "update PRODUCTLISTPERCUSTOMER set SOILCOUNTMETHOD = 0 where SOILCOUNTMETHOD <> 0 and DATEINACTIVE is not null and DATEINACTIVE <= ? "
			+ "and CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNIT BU where C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?)";
	/**
	 * Groups the lists active on the bound date by customer, product, size and finishing method,
	 * and keeps only groups with more than one row.
	 */
	private static final String DUPLICATES = "select A.CUSTOMER_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID, count(*) from PRODUCTLISTPERCUSTOMER A "
			+ "where A.DATEACTIVE <= ? and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?) group by A.CUSTOMER_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID having count(*) > 1";
	/**
	 * Reuses MATCH without a date filter, so the newest DATEACTIVE wins whether or not that list
	 * is still active.
	 */
	private static final String SELF_PAYMENT = "select PLPC.SELFPAYMENT from PRODUCTLISTPERCUSTOMER PLPC where " + MATCH + "order by PLPC.DATEACTIVE desc";

	public PDProductListPerCustomer() {
		TABLE_FIELDS = "PRODUCTLISTPERCUSTOMER_ID,CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,CUSTOMERRELATED,SOILCOUNTMETHOD,BILLINGMETHOD,CHARGEWASHESONLYFORCOG,STRAIGHTEVENEXCHANGE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = SELECT + "where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	/**
	 * Flags stored as text become true only for "Y", so null or any other value reads as false.
	 * The customer is set both as an object and as a plain ID. The residual value scheme is the
	 * only column tested with wasNull.
	 */
	private void read(ResultSet rs, ProductListPerCustomer plpc) throws SQLException {
		plpc.setID(rs.getLong(1));
		plpc.setCustomer(new Customer(rs.getLong(2)));
		plpc.setCustomerID(rs.getLong(2));
		plpc.setProduct(new Product(rs.getLong(3)));
		plpc.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
		plpc.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
		plpc.setCustomerRelated("Y".equals(rs.getString(6)));
		plpc.setSoilCountMethod(rs.getInt(7));
		plpc.setBillingMethod(rs.getInt(8));
		plpc.setChargeWashesOnlyForCOG(rs.getInt(9));
		plpc.setStraightEvenExchange("Y".equals(rs.getString(10)));
		plpc.setSystemUserID(rs.getLong(11));
		plpc.setTimestamp(rs.getTimestamp(12));
		long residualValueSchemeID = rs.getLong(13);
		plpc.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductListPerCustomer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("customer")) {
			return "PLPC.CUSTOMER_ID";
		} else if (property.equals("product")) {
			return "PLPC.PRODUCT_ID";
		} else if (property.equals("sizeDefinition")) {
			return "PLPC.SIZEDEFINITION_ID";
		} else if (property.equals("finishingMethod")) {
			return "PLPC.FINISHINGMETHOD_ID";
		}
		return null;
	}

	@Override
	public ArrayList<ProductListPerCustomer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> list = new ArrayList<ProductListPerCustomer>();
		String sqlWhere = getSQLWhere(sc);
		// A null or empty where clause gives an unfiltered query sorted by customer and product,
		// and variables are then not bound.
		String sql = SELECT + (sqlWhere != null && sqlWhere.length() > 0 ? "where " + sqlWhere : "") + " order by PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			if (sqlWhere != null && sqlWhere.length() > 0) {
				doBindVariables(stmt, sc);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					read(rs, plpc);
					list.add(plpc);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	/**
	 * Binds MATCH's six parameters starting at idx and returns the next free position. A call
	 * starting at 1 returns 7, where ACTIVE_ON's two dates go.
	 */
	private int bindMatch(PreparedStatement stmt, int idx, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws SQLException {
		stmt.setLong(idx++, customerID);
		stmt.setLong(idx++, productID);
		stmt.setLong(idx++, sizeDefinitionID);
		stmt.setLong(idx++, sizeDefinitionID);
		stmt.setLong(idx++, finishingMethodID);
		stmt.setLong(idx++, finishingMethodID);
		return idx;
	}

	private ProductListPerCustomer findOne(Transaction trans, java.util.Date onDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean firstActive) throws ServerArchipelException {
		// A null onDate drops the activity filter. firstActive sorts DATEACTIVE ascending to
		// return the earliest list; otherwise the sort is descending, giving the latest. Null is
		// returned when nothing matches.
		String sql = SELECT + "where " + MATCH + (onDate != null ? ACTIVE_ON : "") + "order by PLPC.DATEACTIVE " + (firstActive ? "asc" : "desc");
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			int idx = bindMatch(stmt, 1, customerID, productID, sizeDefinitionID, finishingMethodID);
			if (onDate != null) {
				java.sql.Date d = new java.sql.Date(onDate.getTime());
				stmt.setDate(idx++, d);
				stmt.setDate(idx++, d);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					read(rs, plpc);
					return plpc;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	public ProductListPerCustomer getProductListPerCustomer(Transaction trans, java.sql.Date today, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Returns the latest list active on the given date for the match.
		return findOne(trans, today, customerID, productID, sizeDefinitionID, finishingMethodID, false);
	}

	public ProductListPerCustomer getProductListPerCustomer(Transaction trans, java.util.Date onDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int p6, boolean p7, boolean p8) throws ServerArchipelException {
		return findOne(trans, onDate, customerID, productID, sizeDefinitionID, finishingMethodID, false);
	}

	/**
	 * Returns the earliest list that is active on onDate.
	 */
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long customerID, long productID, int p3, long sizeDefinitionID, long finishingMethodID, java.sql.Date onDate) throws ServerArchipelException {
		return findOne(trans, onDate, customerID, productID, sizeDefinitionID, finishingMethodID, true);
	}

	public ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long p1, long p2, long p3, long p4, long p5, java.sql.Date p6) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public int getPLPCSelfPayment(Transaction trans, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Returns SELFPAYMENT of the newest matching list, or 0 when none matches; a SQL NULL also
		// reads as 0 through getInt.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SELF_PAYMENT)) {
			bindMatch(stmt, 1, customerID, productID, sizeDefinitionID, finishingMethodID);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return 0;
	}

	public void disableSoilCountPerProduct(Transaction trans, PlantProcess plantprocess) throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DISABLE_SOILCOUNT)) {
			// The cutoff is the current moment as a SQL date, so lists whose inactive date is
			// today or earlier are affected.
			stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
			stmt.setLong(2, plantprocess.getPlant().getID());
			int n = stmt.executeUpdate();
			logger.info("Soil count disabled on " + n + " inactive product list rows");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public void testAllPrices(Transaction trans) throws ServerArchipelException {
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Only logs each duplicate combination as a warning with its row count; nothing is changed
		// or returned.
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(DUPLICATES)) {
			stmt.setDate(1, today);
			stmt.setDate(2, today);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					logger.warn("Customer " + rs.getLong(1) + " product " + rs.getLong(2) + " size " + rs.getLong(3) + " finishing method " + rs.getLong(4)
							+ " has " + rs.getInt(5) + " active product list rows");
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Returns an empty list for a null customer list. One prepared statement is rebound for each
	 * customer, and every list is filled through load in the same transaction once all IDs are
	 * gathered.
	 */
	public ArrayList<ProductListPerCustomer> getAllCustomerPlpcForRA(Transaction trans, List<Customer> customers, Plant plant) throws ServerArchipelException {
		java.sql.Date today = new java.sql.Date(obvatia.util.ABSUtil.getDateWithoutTime(System.currentTimeMillis()));
		ArrayList<ProductListPerCustomer> list = new ArrayList<ProductListPerCustomer>();
		if (customers == null) {
			return list;
		}
		java.util.HashSet<Long> ids = new java.util.HashSet<Long>();
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(PLPC_OF_CUSTOMER)) {
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				stmt.setDate(2, today);
				stmt.setDate(3, today);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						// HashSet.add returns false for an ID already collected, so a list found
						// through several customers is added only once.
						if (ids.add(rs.getLong(1))) {
							ProductListPerCustomer o = new ProductListPerCustomer(rs.getLong(1));
							list.add(o);
						}
					}
				}
			}
			for (ProductListPerCustomer o : list) {
				load(trans, o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	public ProductListPerCustomer getFirstActiveProductListPerCustomer(Transaction trans, long customerID, long productID, int p3, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// With no date, the earliest list by DATEACTIVE is returned, whether active or not.
		return findOne(trans, null, customerID, productID, sizeDefinitionID, finishingMethodID, true);
	}
}
