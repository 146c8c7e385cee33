/*
 * Inserts general weight prices into GENERALWEIGHTPRICE, one row per price list and weighing
 * category. The constructor fills CREATE, and create binds and runs it.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralWeightPrice extends PersistenceDelegate<GeneralWeightPrice> implements IPDGeneralWeightPrice {

	public PDGeneralWeightPrice() {
		super();
		// The eight columns must line up with getParams(8) and the eight bindings in create.
		CREATE = "insert into GENERALWEIGHTPRICE (generalweightprice_id, generalpricelist_id, weighingcategory_id, invoicemethod, price, startdate, systemuser_id, timestamp) values (" + getParams(8) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralWeightPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALWEIGHTPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getGeneralPriceList().getID());
		stmt.setLong(3, obj.getWeighingCategory().getID());
		stmt.setInt(4, obj.getInvoiceMethod());
		stmt.setDouble(5, obj.getPrice());
		stmt.setDate(6, obj.getStartDate());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<GeneralWeightPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
