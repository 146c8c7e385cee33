/*
 * Inserts customer repair prices into CUSTOMERREPAIRPRICE. create takes the next table id and
 * binds it with the customer id, repair type, price, price per minute, start date, calling user
 * and current time in the column order of CREATE, then runs the insert; generic collection queries
 * throw UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerRepairPrice extends PersistenceDelegate<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	public PDCustomerRepairPrice() {
		super();
		CREATE = "insert into CUSTOMERREPAIRPRICE (customerrepairprice_id, customer_id, repairtype_id, price, priceperminute, startdate, systemuser_id, timestamp) values (" + getParams(8) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerRepairPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERREPAIRPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getCustomerID());
		stmt.setLong(3, obj.getRepairType().getID());
		stmt.setDouble(4, obj.getPrice());
		stmt.setDouble(5, obj.getPricePerMinute());
		stmt.setDate(6, obj.getStartDate());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The object receives its id only once execute returns, so a failed insert leaves its id
		// as it was.
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerRepairPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
