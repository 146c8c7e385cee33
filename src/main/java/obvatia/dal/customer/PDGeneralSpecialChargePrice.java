/*
 * Inserts general special-charge prices into GENERALSPECIALCHARGEPRICE, one row per price list and
 * special charge. The constructor sets CREATE, and create binds it.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralSpecialChargePrice extends PersistenceDelegate<GeneralSpecialChargePrice> implements IPDGeneralSpecialChargePrice {

	public PDGeneralSpecialChargePrice() {
		super();
		// Seven columns, matched by getParams(7) and the seven bindings in create.
		CREATE = "insert into GENERALSPECIALCHARGEPRICE (generalspecialchargeprice_id, generalpricelist_id, specialcharge_id, price, startdate, systemuser_id, timestamp) values (" + getParams(7) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralSpecialChargePrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALSPECIALCHARGEPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getGeneralPriceList().getID());
		stmt.setLong(3, obj.getSpecialCharge().getID());
		stmt.setDouble(4, obj.getPrice());
		stmt.setDate(5, obj.getStartDate());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<GeneralSpecialChargePrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
