/*
 * Loads unique bundles by ID and lists them with their customer and product details. The
 * constructor sets the inherited LOAD query, whose prepared statement the caller hands to
 * loadInfo. It also builds the joined sqlPerf query, which getCollectionPerf extends with a where
 * clause from the selection criteria and an ordering by code. getDBColumnByProperty supplies
 * criteria column names carrying the sqlPerf table aliases.
 */
package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Unique bundles (UNIQUEBUNDLE): a coded bundle of a quantity of one product of a customer.
 */
@Repository
public class PDUniqueBundle extends PersistenceDelegate<UniqueBundle> implements IPDUniqueBundle {

	/**
	 * Joined select with no where clause or ordering. Its single placeholder, the language ID,
	 * comes first, and getCollectionPerf reads its nine columns by position.
	 */
	private final String sqlPerf;

	public PDUniqueBundle() {
		TABLE_FIELDS = "UNIQUEBUNDLE_ID,CODE,CUSTOMER_ID,PRODUCT_ID,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?";
		// The language test sits in the join condition rather than in a where clause, so a product
		// without a description in that language still yields its bundle, with a null description.
		// The trailing space lets "where" be appended directly.
		sqlPerf = "select UB.UNIQUEBUNDLE_ID, UB.CODE, UB.QUANTITY, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, P.PRODUCT_ID, P.CODE, PD.DESCRIPTION "
				+ "from UNIQUEBUNDLE UB left outer join CUSTOMER C on C.CUSTOMER_ID = UB.CUSTOMER_ID "
				+ "left outer join PRODUCT P on P.PRODUCT_ID = UB.PRODUCT_ID "
				+ "left outer join PRODUCT_DESC PD on PD.PRODUCT_ID = UB.PRODUCT_ID and PD.LANGUAGE_ID = ? ";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The columns carry the sqlPerf aliases (UB, C, P), so they fit that query only. An
		// unknown property throws rather than returning null.
		if (property.equals("code")) {
			return "UB.CODE";
		} else if (property.equals("customer")) {
			return "UB.CUSTOMER_ID";
		} else if (property.equals("customerNumber")) {
			return "C.CUSTOMERNUMBER";
		} else if (property.equals("product")) {
			return "UB.PRODUCT_ID";
		} else if (property.equals("productCode")) {
			return "P.CODE";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, UniqueBundle obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// Column 1 is skipped because obj already holds its ID. No row means no bundle with
			// that ID, reported as an SQLException with NO_DATA_FOUND as vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setCode(rs.getString(2));
			long customerID = rs.getLong(3);
			// getLong gives 0 for SQL NULL, so wasNull decides between a null customer and a
			// Customer with that ID; the product works the same way.
			obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
			long productID = rs.getLong(4);
			obj.setProduct(rs.wasNull() ? null : new Product(productID));
			obj.setQuantity(rs.getInt(5));
			obj.setSystemUserID(rs.getLong(6));
			obj.setTimestamp(rs.getTimestamp(7));
		} finally {
			rs.close();
		}
	}

	@Override
	public ArrayList<UniqueBundle> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The bundles matching the criteria, each with its customer's number and name and its
	 * product's code and description in the session language, ordered by code.
	 */
	@Override
	public ArrayList<UniqueBundle> getCollectionPerf(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<UniqueBundle> bundles = new ArrayList<UniqueBundle>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Null criteria or an empty where add nothing. With a where of "UB.CODE = ?" the query
			// ends "PD.LANGUAGE_ID = ? where UB.CODE = ? order by UB.CODE".
			String sql = sqlPerf + (sqlWhere != null && sqlWhere.length() > 0 ? "where " + sqlWhere : "") + " order by UB.CODE";
			stmt = trans.getConnection().prepareStatement(sql);
			Session session = getSession();
			// The language placeholder is bound on every call, with -1 when there is no session or
			// current language, so criteria values start at index 2.
			stmt.setLong(1, session == null || session.getCurrentLanguage() == null ? -1 : session.getCurrentLanguage().getID());
			if (sqlWhere != null && sqlWhere.length() > 0) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueBundle bundle = new UniqueBundle(rs.getLong(1));
				bundle.setCode(rs.getString(2));
				bundle.setQuantity(rs.getInt(3));
				long customerID = rs.getLong(4);
				if (!rs.wasNull()) {
					Customer customer = new Customer(customerID);
					customer.setNumber(rs.getLong(5));
					customer.setName(rs.getString(6));
					bundle.setCustomer(customer);
				}
				long productID = rs.getLong(7);
				if (!rs.wasNull()) {
					Product product = new Product(productID);
					product.setCode(rs.getString(8));
					String description = rs.getString(9);
					// A description is kept only with a session, because it is stored under the
					// session's current language.
					if (description != null && session != null) {
						product.setAllDescriptions(session.getCurrentLanguage(), description);
					}
					bundle.setProduct(product);
				}
				bundles.add(bundle);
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
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return bundles;
	}
}
