/*
 * Inserts customer rent prices into CUSTOMERRENTPRICE, keyed to a product-list entry. create
 * reserves the next table id and binds the entry id, changes per week, rent type, invoice
 * frequency number, price, start date, calling user and current time in CREATE's column order. It
 * then runs the insert and returns the id; generic collection queries throw
 * UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerRentPrice extends PersistenceDelegate<CustomerRentPrice> implements IPDCustomerRentPrice {

	public PDCustomerRentPrice() {
		super();
		CREATE = "insert into CUSTOMERRENTPRICE (customerrentprice_id, productlistpercustomer_id, changesperweek, typeofrent, invoicefrequencynumber, price, startdate, systemuser_id, timestamp) values (" + getParams(9) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CustomerRentPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CUSTOMERRENTPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getProductListPerCustomer().getID());
		stmt.setInt(3, obj.getChangesPerWeek());
		stmt.setInt(4, obj.getTypeOfRent());
		stmt.setInt(5, obj.getInvoiceFrequencyNumber());
		stmt.setDouble(6, obj.getPrice());
		stmt.setDate(7, obj.getStartDate());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The id is set only after execute returns, so a failed insert leaves the object's id
		// unchanged.
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<CustomerRentPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
