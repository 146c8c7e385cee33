/*
 * Inserts general wash prices into GENERALWASHPRICE for a price list, product, size definition and
 * finishing method. CREATE is built in the constructor and bound by create.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralWashPrice extends PersistenceDelegate<GeneralWashPrice> implements IPDGeneralWashPrice {

	public PDGeneralWashPrice() {
		super();
		// Ten columns, so getParams receives 10. This count, the column list and the bindings in
		// create must stay equal.
		CREATE = "insert into GENERALWASHPRICE (generalwashprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id, pricetype, price, startdate, systemuser_id, timestamp) values (" + getParams(10) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralWashPrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALWASHPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getGeneralPriceList().getID());
		stmt.setLong(3, obj.getProduct().getID());
		stmt.setLong(4, obj.getSizeDefinition().getID());
		stmt.setLong(5, obj.getFinishingMethod().getID());
		stmt.setInt(6, obj.getPriceType());
		stmt.setDouble(7, obj.getPrice());
		stmt.setDate(8, obj.getStartDate());
		stmt.setLong(9, sysUserID);
		stmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<GeneralWashPrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
