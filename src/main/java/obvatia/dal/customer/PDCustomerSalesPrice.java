/*
 * Inserts sales prices per customer, product and size definition into CUSTOMERSALESPRICE, binding
 * the next table id, the price, start date, calling user and current time in the column order of
 * CREATE. The id is put on the object after the insert ran and is returned; generic collection
 * queries throw UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerSalesPrice extends PersistenceDelegate<CustomerSalesPrice> implements IPDCustomerSalesPrice {

	public PDCustomerSalesPrice() {
		super();
		CREATE = "insert into CUSTOMERSALESPRICE (customersalesprice_id, customer_id, product_id, sizedefinition_id, price, startdate, systemuser_id, timestamp) values (" + getParams(8) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerSalesPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERSALESPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getCustomerID());
		// getProduct and getSizeDefinition must be non-null, since only their ids are written.
		stmt.setLong(3, obj.getProduct().getID());
		stmt.setLong(4, obj.getSizeDefinition().getID());
		stmt.setDouble(5, obj.getPrice());
		stmt.setDate(6, obj.getStartDate());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerSalesPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
