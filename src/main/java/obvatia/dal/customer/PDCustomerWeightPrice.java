/*
 * Inserts prices per weighing category of a customer into CUSTOMERWEIGHTPRICE. create reserves the
 * next table id and binds six values in CREATE's column order, with the current time as timestamp,
 * then executes the insert and assigns and returns the id; collection queries are refused.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerWeightPrice extends PersistenceDelegate<CustomerWeightPrice> implements IPDCustomerWeightPrice {

	public PDCustomerWeightPrice() {
		super();
		CREATE = "insert into CUSTOMERWEIGHTPRICE (customerweightprice_id, weighingcategorypercustomer_id, price, startdate, systemuser_id, timestamp) values (" + getParams(6) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerWeightPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERWEIGHTPRICE");
		stmt.setLong(1, id);
		// Only the weighing category's id is written, so the category object must be non-null.
		stmt.setLong(2, obj.getWeighingCategoryPerCustomer().getID());
		stmt.setDouble(3, obj.getPrice());
		stmt.setDate(4, obj.getStartDate());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerWeightPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
