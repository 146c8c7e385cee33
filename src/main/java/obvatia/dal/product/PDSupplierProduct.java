/*
 * Maps SupplierProduct objects to SUPPLIERPRODUCT rows. Each row ties a supplier to a product and,
 * optionally, to a size definition, and also holds a Y/N unique flag and the user and time of the
 * last write. The constructor sets the inherited CREATE, LOAD, STORE and REMOVE strings, and
 * create, store and loadInfo fill the statements prepared from them by position. Every read,
 * single or list, goes through readRow, which depends on the column order of TABLE_FIELDS.
 * Supplier, product and size are nullable keys: a missing reference is written as SQL NULL, and a
 * NULL column reads back as a null reference.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDSupplierProduct extends PersistenceDelegate<SupplierProduct> implements IPDSupplierProduct {

	public PDSupplierProduct() {
		TABLE_FIELDS = "SUPPLIERPRODUCT_ID,SUPPLIER_ID,PRODUCT_ID,SIZEDEFINITION_ID,UNIQUEITEM,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into SUPPLIERPRODUCT (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from SUPPLIERPRODUCT where SUPPLIERPRODUCT_ID = ?";
		STORE = "update SUPPLIERPRODUCT set SUPPLIER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, UNIQUEITEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODUCT_ID = ?";
		REMOVE = "delete from SUPPLIERPRODUCT where SUPPLIERPRODUCT_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, SupplierProduct obj, long sysUserID) throws Exception {
		// The key comes from getTableNextID; obj receives it only at the end, after executeUpdate
		// has run.
		long id = getTableNextID(conn, "SUPPLIERPRODUCT");
		stmt.setLong(1, id);
		// Parameters follow TABLE_FIELDS: 1 id, 2 supplier, 3 product, 4 size, 5 unique flag, 6
		// user, 7 timestamp. Each null reference is bound as a NUMERIC null.
		if (obj.getSupplier() != null) {
			stmt.setLong(2, obj.getSupplier().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(3, obj.getProduct().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(4, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(4, Types.NUMERIC);
		}
		// The flag is stored as the strings Y and N; readRow reads anything other than Y,
		// including NULL, as false.
		stmt.setString(5, obj.isUnique() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		obj.setID(id);
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, SupplierProduct obj, long sysUserID) throws Exception {
		// STORE puts the id last, so every value moves down one place from create: supplier at 1
		// through timestamp at 6, and the id at 7.
		if (obj.getSupplier() != null) {
			stmt.setLong(1, obj.getSupplier().getID());
		} else {
			stmt.setNull(1, Types.NUMERIC);
		}
		if (obj.getProduct() != null) {
			stmt.setLong(2, obj.getProduct().getID());
		} else {
			stmt.setNull(2, Types.NUMERIC);
		}
		if (obj.getSizeDefinition() != null) {
			stmt.setLong(3, obj.getSizeDefinition().getID());
		} else {
			stmt.setNull(3, Types.NUMERIC);
		}
		stmt.setString(4, obj.isUnique() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(7, obj.getID());
		// Zero updated rows means no row has this id. It is raised as an SQLException with
		// NO_DATA_FOUND as its vendor code instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, SupplierProduct obj) throws Exception {
		ResultSet rs = null;
		try {
			// LOAD has one placeholder, the id. A missing row raises the same NO_DATA_FOUND error
			// as store, and only the result set is closed here, not the caller's statement.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Reads the current row into obj in TABLE_FIELDS order; loadInfo, loadList and getCollection
	 * all share it.
	 */
	private void readRow(ResultSet rs, SupplierProduct obj) throws SQLException {
		obj.setID(rs.getLong(1));
		// wasNull reports on the column read last, so each check must come right after its
		// getLong. Without it, the 0 that getLong returns for NULL would look like a reference to
		// id 0.
		long supplierID = rs.getLong(2);
		obj.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		long productID = rs.getLong(3);
		obj.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(4);
		obj.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		obj.setUnique("Y".equals(rs.getString(5)));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	/**
	 * Runs a select whose columns follow TABLE_FIELDS, binds params in order with setObject, and
	 * returns one object per row. The statement is prepared and closed here.
	 */
	private ArrayList<SupplierProduct> loadList(Transaction trans, String sql, Object... params) throws ServerArchipelException {
		ArrayList<SupplierProduct> list = new ArrayList<SupplierProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProduct obj = new SupplierProduct();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	@Override
	public ArrayList<SupplierProduct> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SupplierProduct> list = new ArrayList<SupplierProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select " + TABLE_FIELDS + " from SUPPLIERPRODUCT ";
			// getSQLWhere yields a where clause or null. doBindVariables runs only when a clause
			// exists, since without one the SQL has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += "where " + sqlWhere;
			}
			sqlStatement += " order by SUPPLIERPRODUCT_ID";
			stmt = trans.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProduct obj = new SupplierProduct();
				readRow(rs, obj);
				list.add(obj);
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
		return list;
	}

	/**
	 * The supplier's entry for the product and size, else its entry for the product without a size; null when none.
	 */
	@Override
	public SupplierProduct getSupplierProductForSuppProdSize(Transaction trans, long supplierID, long productID, long sizeID)
			throws ServerArchipelException {
		// Size must match exactly or be NULL, and the case expression sorts size-less rows after
		// sized ones, so an exact match comes first when one exists. Example: with one row for
		// size 5 and one without a size, sizeID 5 returns the size-5 row and sizeID 7 returns the
		// size-less row.
		ArrayList<SupplierProduct> list = loadList(trans, "select " + TABLE_FIELDS + " from SUPPLIERPRODUCT "
				+ "where SUPPLIER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? or SIZEDEFINITION_ID is null) "
				+ "order by case when SIZEDEFINITION_ID is null then 1 else 0 end",
				Long.valueOf(supplierID), Long.valueOf(productID), Long.valueOf(sizeID));
		return list.isEmpty() ? null : list.get(0);
	}
}
