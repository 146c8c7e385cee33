/*
 * Inserts CUSTOMEREASYCAREPRICE rows: a product-list-per-customer reference, a price and a start
 * date, stamped with the system user and the current time. The constructor prepares only the
 * insert, and getCollection throws UnsupportedOperationException.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerEasyCarePrice extends PersistenceDelegate<CustomerEasyCarePrice> implements IPDCustomerEasyCarePrice {

	public PDCustomerEasyCarePrice() {
		super();
		CREATE = "insert into CUSTOMEREASYCAREPRICE (customereasycareprice_id, productlistpercustomer_id, price, startdate, systemuser_id, timestamp) values (" + getParams(6) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerEasyCarePrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMEREASYCAREPRICE");
		stmt.setLong(1, id);
		// getProductListPerCustomer must be non-null, or the insert stops with a
		// NullPointerException.
		stmt.setLong(2, obj.getProductListPerCustomer().getID());
		stmt.setDouble(3, obj.getPrice());
		stmt.setDate(4, obj.getStartDate());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The id goes on the object only after execute returns, so a failed insert leaves the
		// object's id as it was.
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerEasyCarePrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
