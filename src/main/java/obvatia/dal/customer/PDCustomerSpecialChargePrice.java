/*
 * Inserts customer prices for special charges into CUSTOMERSPECIALCHARGEPRICE. create draws the
 * next table id and binds seven values in the column order of CREATE: the id, customer id, special
 * charge id, price, start date, calling user and current time. Generic collection queries are
 * refused.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerSpecialChargePrice extends PersistenceDelegate<CustomerSpecialChargePrice> implements IPDCustomerSpecialChargePrice {

	public PDCustomerSpecialChargePrice() {
		super();
		CREATE = "insert into CUSTOMERSPECIALCHARGEPRICE (customerspecialchargeprice_id, customer_id, specialcharge_id, price, startdate, systemuser_id, timestamp) values (" + getParams(7) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerSpecialChargePrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERSPECIALCHARGEPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getCustomerID());
		stmt.setLong(3, obj.getSpecialCharge().getID());
		stmt.setDouble(4, obj.getPrice());
		stmt.setDate(5, obj.getStartDate());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// Because the id is set after execute, a failed insert leaves the object without the
		// reserved id.
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerSpecialChargePrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
