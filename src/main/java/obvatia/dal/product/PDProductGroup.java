/*
 * Loads product groups from PRODUCTGROUP by id, with their descriptions from PRODUCTGROUP_DESC.
 * The constructor sets only TABLE_FIELDS and LOAD among the statement strings, loadInfo binds the
 * id and fills code, auditing user and timestamp, and collection queries are unsupported.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.product.ProductGroup;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> implements IPDProductGroup {

	private final DescriptionObjectPDHelper descHelper = new DescriptionObjectPDHelper("PRODUCTGROUP_DESC");

	public PDProductGroup() {
		TABLE_FIELDS = "PRODUCTGROUP_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTGROUP where PRODUCTGROUP_ID = ?";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, ProductGroup obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An id with no row raises an SQLException with vendor code NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the id, is not read back; obj keeps the id it was queried with.
			obj.setCode(rs.getString(2));
			obj.setSystemUserID(rs.getLong(3));
			obj.setTimestamp(rs.getTimestamp(4));
			obj.setAllDescriptions(descHelper.loadDescriptions(conn, obj.getID()));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Filtering product groups by SelectionCriteria is not supported here and throws.
	 */
	@Override
	public ArrayList<ProductGroup> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
