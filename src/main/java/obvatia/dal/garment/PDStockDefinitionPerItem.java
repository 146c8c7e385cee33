/*
 * Maps StockDefinitionPerItem to STOCKDEFINITIONPERITEM. create and store share bind for the ten
 * non-ID columns, and loadInfo rebuilds the object with ID-only references to stockroom, product,
 * size, customer and supplier. getStockDefinitionPerItem finds a definition by stockroom, product,
 * size, ownership and customer through FIND and then loads it in full. putDefaultSupplier sets the
 * default supplier from SUPPLIERPRODUCT on the object only, without storing it.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the stock definitions of a stockroom (STOCKDEFINITIONPERITEM): one per product, size and stock type
 * (customer owned or not, the customer or none), with the maximum quantities and the default supplier.
 */
@Repository
public class PDStockDefinitionPerItem extends PersistenceDelegate<StockDefinitionPerItem> implements IPDStockDefinitionPerItem {

	/**
	 * nvl turns a null CUSTOMER_ID into 0, so passing 0 finds stock that belongs to no customer.
	 */
	private static final String FIND = "select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ?"
			+ " and SIZEDEFINITION_ID = ? and CUSTOMEROWNED = ? and nvl(CUSTOMER_ID, 0) = ?";
	/**
	 * Selects suppliers of the product for this size or for all sizes (null size). In Oracle's
	 * ascending order null sorts last, so a row for the exact size comes before a row for all
	 * sizes, and the lower SUPPLIERPRODUCT_ID breaks ties.
	 */
	private static final String DEFAULT_SUPPLIER = "select SUPPLIER_ID from SUPPLIERPRODUCT where PRODUCT_ID = ?"
			+ " and (SIZEDEFINITION_ID is null or SIZEDEFINITION_ID = ?) order by SIZEDEFINITION_ID, SUPPLIERPRODUCT_ID";

	public PDStockDefinitionPerItem() {
		TABLE_FIELDS = "STOCKDEFINITIONPERITEM_ID,STOCKROOM_ID,PRODUCT_ID,SIZEDEFINITION_ID,CUSTOMEROWNED,CUSTOMER_ID,MAXQTYNEW,MAXQTYUSED,"
				+ "DEFAULTSUPPLIER_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STOCKDEFINITIONPERITEM (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?";
		STORE = "update STOCKDEFINITIONPERITEM set STOCKROOM_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, CUSTOMEROWNED = ?, CUSTOMER_ID = ?,"
				+ " MAXQTYNEW = ?, MAXQTYUSED = ?, DEFAULTSUPPLIER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKDEFINITIONPERITEM_ID = ?";
		REMOVE = "delete from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StockDefinitionPerItem obj, long sysUserID) throws Exception {
		// The ID from getTableNextID goes in position 1 and bind fills positions 2 to 11. The
		// object gets its ID only after the insert succeeds.
		long id = getTableNextID(conn, "STOCKDEFINITIONPERITEM");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StockDefinitionPerItem obj, long sysUserID) throws Exception {
		// bind fills positions 1 to 10 and returns 11, which is the position of the ID in STORE's
		// WHERE clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the ten columns after the ID in TABLE_FIELDS order, starting at idx, and returns the
	 * next free position so create and store can share it. The system user and timestamp come from
	 * the caller and the clock.
	 */
	private static int bind(PreparedStatement stmt, int idx, StockDefinitionPerItem obj, long sysUserID) throws SQLException {
		GarmentSQL.setID(stmt, idx++, obj.getStockRoom());
		GarmentSQL.setID(stmt, idx++, obj.getProduct());
		GarmentSQL.setID(stmt, idx++, obj.getSizeDefinition());
		stmt.setString(idx++, GarmentSQL.flag(obj.isCustomerOwned()));
		GarmentSQL.setID(stmt, idx++, obj.getCustomer());
		stmt.setInt(idx++, obj.getMaxQtyNew());
		stmt.setInt(idx++, obj.getMaxQtyUsed());
		GarmentSQL.setID(stmt, idx++, obj.getDefaultSupplier());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StockDefinitionPerItem obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id;
			// An ID of 0 or less read back becomes a null reference rather than an object with
			// that ID.
			obj.setStockRoom((id = GarmentSQL.getID(rs, 2)) > 0 ? new StockRoom(id) : null);
			obj.setProduct((id = GarmentSQL.getID(rs, 3)) > 0 ? new Product(id) : null);
			obj.setSizeDefinition((id = GarmentSQL.getID(rs, 4)) > 0 ? new SizeDefinition(id) : null);
			// Only the exact value "Y" reads as customer owned; null or any other value reads as
			// false.
			obj.setCustomerOwned("Y".equals(rs.getString(5)));
			obj.setCustomer((id = GarmentSQL.getID(rs, 6)) > 0 ? new Customer(id) : null);
			obj.setMaxQtyNew(rs.getInt(7));
			obj.setMaxQtyUsed(rs.getInt(8));
			obj.setDefaultSupplier((id = GarmentSQL.getID(rs, 9)) > 0 ? new Supplier(id) : null);
			obj.setSystemUserID(rs.getLong(10));
			obj.setTimestamp(rs.getTimestamp(11));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<StockDefinitionPerItem> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The stock definition or null; a customer ID of 0 or less is stock of no customer.
	 */
	@Override
	public StockDefinitionPerItem getStockDefinitionPerItem(Transaction trans, long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID) throws ServerArchipelException {
		// A customerID of 0 or less is sent as 0 to match the nvl in FIND. A found ID that is not
		// positive yields null; otherwise the row is loaded in full.
		long id = GarmentSQL.number(trans, 0, FIND, stockRoomID, productID, sizeDefinitionID, GarmentSQL.flag(customerOwned),
				customerID > 0 ? customerID : 0L);
		if (id <= 0) {
			return null;
		}
		StockDefinitionPerItem sdi = new StockDefinitionPerItem(id);
		loadInfo(trans, sdi);
		return sdi;
	}

	@Override
	public void putDefaultSupplier(Transaction trans, StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException {
		// Requires a product, since getProduct().getID() is called. Without a size definition, 0
		// is bound in place of a size ID. If the found ID is not positive, the default supplier is
		// set to null.
		long supplierID = GarmentSQL.number(trans, 0, DEFAULT_SUPPLIER, stockDefinitionPerItem.getProduct().getID(),
				stockDefinitionPerItem.getSizeDefinition() == null ? 0L : stockDefinitionPerItem.getSizeDefinition().getID());
		stockDefinitionPerItem.setDefaultSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
	}
}
