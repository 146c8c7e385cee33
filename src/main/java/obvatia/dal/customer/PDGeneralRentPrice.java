/*
 * Inserts general rent prices into GENERALRENTPRICE. The constructor builds CREATE, and create
 * binds and executes it for one object.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralRentPrice extends PersistenceDelegate<GeneralRentPrice> implements IPDGeneralRentPrice {

	public PDGeneralRentPrice() {
		super();
		// Twelve columns, so getParams gets 12. Adding or removing a column means changing this
		// count and the bindings in create together.
		CREATE = "insert into GENERALRENTPRICE (generalrentprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id, changesperweek, typeofrent, invoicefrequencynumber, price, startdate, systemuser_id, timestamp) values (" + getParams(12) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralRentPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALRENTPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getGeneralPriceList().getID());
		stmt.setLong(3, obj.getProduct().getID());
		stmt.setLong(4, obj.getSizeDefinition().getID());
		stmt.setLong(5, obj.getFinishingMethod().getID());
		stmt.setInt(6, obj.getChangesPerWeek());
		stmt.setInt(7, obj.getTypeOfRent());
		stmt.setInt(8, obj.getInvoiceFrequencyNumber());
		stmt.setDouble(9, obj.getPrice());
		stmt.setDate(10, obj.getStartDate());
		stmt.setLong(11, sysUserID);
		stmt.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<GeneralRentPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
