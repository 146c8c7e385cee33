/*
 * Loads a supplier's type from SUPPLIER by id. The constructor sets only TABLE_FIELDS and LOAD
 * among the statement strings, and collection queries are unsupported.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.product.Supplier;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDSupplier extends PersistenceDelegate<Supplier> implements IPDSupplier {

	public PDSupplier() {
		TABLE_FIELDS = "SUPPLIER_ID,SUPPLIERTYPE";
		LOAD = "select " + TABLE_FIELDS + " from SUPPLIER where SUPPLIER_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Supplier obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing supplier raises NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			obj.setID(rs.getLong(1));
			// The type is read with getInt, so a NULL SUPPLIERTYPE loads as 0.
			obj.setSupplierType(rs.getInt(2));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Not supported; callers get an UnsupportedOperationException.
	 */
	@Override
	public ArrayList<Supplier> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
