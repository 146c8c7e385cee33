/*
 * Inserts wash prices for a customer's product-list entry into CUSTOMERWASHPRICE. create reserves
 * the next table id and binds the entry id, integer price type, price, start date, calling user
 * and current time in CREATE's column order, then runs the insert and assigns the id; collection
 * queries are not supported.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerWashPrice extends PersistenceDelegate<CustomerWashPrice> implements IPDCustomerWashPrice {

	public PDCustomerWashPrice() {
		super();
		CREATE = "insert into CUSTOMERWASHPRICE (customerwashprice_id, productlistpercustomer_id, pricetype, price, startdate, systemuser_id, timestamp) values (" + getParams(7) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerWashPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERWASHPRICE");
		stmt.setLong(1, id);
		// The product-list entry must be set on the object, and only its id is stored.
		stmt.setLong(2, obj.getProductListPerCustomer().getID());
		stmt.setInt(3, obj.getPriceType());
		stmt.setDouble(4, obj.getPrice());
		stmt.setDate(5, obj.getStartDate());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerWashPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
