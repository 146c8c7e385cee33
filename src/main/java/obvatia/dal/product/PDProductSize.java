/*
 * Every query here goes through loadSizes. Each one selects the same four columns in the same
 * order: size definition id, size code, product id and bundle size. loadSizes turns every row into
 * a ProductSize holding a bare Product with only its id. Callers read the first row for single
 * lookups or take the whole list.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The sizes of a product (PRODUCTSIZE): bundle size and the standard size that may replace a size. A ProductSize
 * carries the id of its size definition.
 */
@Repository
public class PDProductSize extends PersistenceDelegate<ProductSize> implements IPDProductSize {

	@Override
	public int getBundleSize(Transaction trans, long productID, long sizeID) throws ServerArchipelException {
		// The pair of product and size identifies at most one row, so only the first result is
		// used. 0 is returned when the product has no such size or the query failed.
		ArrayList<ProductSize> sizes = loadSizes(trans, "select PS.SIZEDEFINITION_ID, SD.CODE, PS.PRODUCT_ID, PS.BUNDLESIZE "
				+ "from PRODUCTSIZE PS, SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID "
				+ "and PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ?", Long.valueOf(productID), Long.valueOf(sizeID));
		return sizes.isEmpty() ? 0 : sizes.get(0).getBundleSize();
	}

	@Override
	public ProductSize getStandardSizeForProductSize(Transaction trans, long productID, long sizeID) throws ServerArchipelException {
		// PRODUCTSIZE is joined to itself. The PS row for the requested product and size points
		// through STANDARDSIZEDEFINITION_ID to the STD row of the same product, and the STD row's
		// columns are returned. Example: the row for size 4 has standard size 2, so the product's
		// row for size 2 comes back. The result is null when no standard is set or no such row
		// exists.
		ArrayList<ProductSize> sizes = loadSizes(trans, "select STD.SIZEDEFINITION_ID, SD.CODE, STD.PRODUCT_ID, STD.BUNDLESIZE "
				+ "from PRODUCTSIZE PS, PRODUCTSIZE STD, SIZEDEFINITION SD where PS.PRODUCT_ID = ? and PS.SIZEDEFINITION_ID = ? "
				+ "and STD.PRODUCT_ID = PS.PRODUCT_ID and STD.SIZEDEFINITION_ID = PS.STANDARDSIZEDEFINITION_ID "
				+ "and SD.SIZEDEFINITION_ID = STD.SIZEDEFINITION_ID", Long.valueOf(productID), Long.valueOf(sizeID));
		if (sizes.isEmpty()) {
			return null;
		}
		// The returned ProductSize is flagged as a standard size before it is handed out.
		sizes.get(0).setStandardSize(true);
		return sizes.get(0);
	}

	/**
	 * The sizes of every product the customers have in their product lists.
	 */
	@Override
	public ArrayList getAllProductSizesForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		// A null or empty list returns an empty list before any SQL is built, which also avoids an
		// empty in ().
		if (customers == null || customers.isEmpty()) {
			return new ArrayList<ProductSize>();
		}
		StringBuilder in = new StringBuilder();
		Object[] params = new Object[customers.size()];
		// One placeholder per customer, in list order, matching params. Example: three customers
		// build "?, ?, ?" and bind their three ids at positions 1 to 3. The result is ordered by
		// product, then by size code.
		for (int i = 0; i < customers.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
			params[i] = Long.valueOf(customers.get(i).getID());
		}
		return loadSizes(trans, "select PS.SIZEDEFINITION_ID, SD.CODE, PS.PRODUCT_ID, PS.BUNDLESIZE "
				+ "from PRODUCTSIZE PS, SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID "
				+ "and PS.PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID in (" + in
				+ ")) order by PS.PRODUCT_ID, SD.CODE", params);
	}

	@Override
	public ArrayList<ProductSize> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Binds params with setObject in order, then maps each row by position into a new ProductSize.
	 * On a failure handled by ExceptionHandlerServer.handle, the rows read so far are returned.
	 */
	private ArrayList<ProductSize> loadSizes(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<ProductSize> sizes = new ArrayList<ProductSize>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductSize size = new ProductSize(rs.getLong(1));
				size.setCode(rs.getString(2));
				size.setProduct(new Product(rs.getLong(3)));
				size.setBundleSize(rs.getInt(4));
				sizes.add(size);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Errors while closing go to ExceptionHandlerServer.handle as well.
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
		return sizes;
	}
}
