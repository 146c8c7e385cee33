/*
 * Reads standard-inventory lines from STANDARDINVENTORY, either one row by its ID in loadInfo or
 * every row of a list of customers in getAllStandardInventoryForRA. Both paths fill the object
 * through the shared read helper, which maps columns 2 to 7, while the ID comes from the object or
 * its constructor. getCollection is not supported and throws UnsupportedOperationException.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The standard inventory of a wearer function at a customer (STANDARDINVENTORY): the quantity of each product
 * that a wearer of the function gets.
 */
@Repository
public class PDStandardInventory extends PersistenceDelegate<StandardInventory> implements IPDStandardInventory {

	/**
	 * The query for one customer's rows, sorted by wearer function and then product, so each
	 * customer's lines come out grouped by function.
	 */
	private final String OF_CUSTOMER;

	public PDStandardInventory() {
		TABLENAME = "STANDARDINVENTORY";
		TABLENAME_ID = "STANDARDINVENTORY_ID";
		TABLE_FIELDS = "STANDARDINVENTORY_ID,CUSTOMER_ID,WEARERFUNCTION_ID,PRODUCT_ID,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from STANDARDINVENTORY where STANDARDINVENTORY_ID = ?";
		OF_CUSTOMER = "select " + TABLE_FIELDS + " from STANDARDINVENTORY where CUSTOMER_ID = ? order by WEARERFUNCTION_ID, PRODUCT_ID";
	}

	/**
	 * Binds the object's ID to LOAD's single placeholder. An empty result becomes an SQLException
	 * that carries ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StandardInventory obj) throws Exception {
		stmt.setLong(1, obj.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		}
	}

	/**
	 * Column positions follow TABLE_FIELDS. Column 1, the ID, is skipped because both callers
	 * already hold it.
	 */
	private static void read(ResultSet rs, StandardInventory obj) throws SQLException {
		obj.setCustomerID(rs.getLong(2));
		obj.setWearerFunctionID(rs.getLong(3));
		obj.setProductID(rs.getLong(4));
		obj.setQuantity(rs.getInt(5));
		obj.setSystemUserID(rs.getLong(6));
		obj.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public ArrayList<StandardInventory> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The standard inventory lines of the given customers.
	 */
	@Override
	public ArrayList getAllStandardInventoryForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		// A null customer list yields an empty list without touching the database.
		ArrayList<StandardInventory> result = new ArrayList<StandardInventory>();
		if (customers == null) {
			return result;
		}
		// Records the IDs already returned, so each STANDARDINVENTORY_ID is added once even if a
		// customer occurs twice in the list. For example, customers [5, 5] with two rows each give
		// two results, not four.
		HashSet<Long> ids = new HashSet<Long>();
		PreparedStatement stmt = null;
		try {
			// One statement is prepared once and re-executed for each customer, with only
			// parameter 1 changing.
			stmt = trans.getConnection().prepareStatement(OF_CUSTOMER);
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						if (!ids.add(rs.getLong(1))) {
							continue;
						}
						StandardInventory si = new StandardInventory(rs.getLong(1));
						read(rs, si);
						result.add(si);
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
