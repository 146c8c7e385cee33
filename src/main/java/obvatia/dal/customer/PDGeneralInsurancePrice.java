/*
 * Inserts general insurance prices into GENERALINSURANCEPRICE. CREATE is fixed in the constructor
 * and filled by create for each object.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralInsurancePrice extends PersistenceDelegate<GeneralInsurancePrice> implements IPDGeneralInsurancePrice {

	public PDGeneralInsurancePrice() {
		super();
		// The nine listed columns, the 9 passed to getParams and the nine set calls in create have
		// to stay equal.
		CREATE = "insert into GENERALINSURANCEPRICE (generalinsuranceprice_id, generalpricelist_id, product_id, sizedefinition_id, finishingmethod_id, price, startdate, systemuser_id, timestamp) values (" + getParams(9) + ")";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, GeneralInsurancePrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "GENERALINSURANCEPRICE");
		stmt.setLong(1, id);
		stmt.setLong(2, obj.getGeneralPriceList().getID());
		stmt.setLong(3, obj.getProduct().getID());
		stmt.setLong(4, obj.getSizeDefinition().getID());
		stmt.setLong(5, obj.getFinishingMethod().getID());
		stmt.setDouble(6, obj.getPrice());
		stmt.setDate(7, obj.getStartDate());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		obj.setID(id);
		return id;
	}

	@Override
	public ArrayList<GeneralInsurancePrice> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
