/*
 * Updates one customer price list's price index code and price update lock date in place. Each
 * call also stamps the transaction's user and the current time. getCollection throws
 * UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPriceListPerCustomer extends PersistenceDelegate<PriceListPerCustomer> implements IPDPriceListPerCustomer {

	private final String UPDATE_PRICELIST;

	public PDPriceListPerCustomer() {
		super();
		// nvl keeps the current column value when the bound parameter is NULL. For example, a null
		// index code with a given date changes only the lock date, plus the user and timestamp,
		// which always change.
		UPDATE_PRICELIST = "update PRICELISTPERCUSTOMER set priceindexcode = nvl(?, priceindexcode), "
				+ "priceupdatelockdate = nvl(?, priceupdatelockdate), systemuser_id = ?, timestamp = ? where PRICELISTPERCUSTOMER_id = ? ";
	}

	@Override
	public void updatePriceListPerCustomer(Transaction trans, long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(UPDATE_PRICELIST);
			// A null code is bound as SQL NULL, so nvl leaves PRICEINDEXCODE unchanged.
			stmt.setString(1, priceIndexCode);
			if (priceUpdateLockDate == null) {
				stmt.setNull(2, Types.DATE);
			} else {
				stmt.setDate(2, priceUpdateLockDate);
			}
			// The user recorded comes from the transaction, not from an argument.
			stmt.setLong(3, trans.getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, priceListPerCustomerID);
			// An unknown ID is raised as NO_DATA_FOUND and then passed to the handler along with
			// any other failure.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public ArrayList<PriceListPerCustomer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
