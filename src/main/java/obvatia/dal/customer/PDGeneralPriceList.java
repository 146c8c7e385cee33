/*
 * Updates the price index code and update lock date of one GENERALPRICELIST row, stamping it with
 * the transaction's system user and the current time.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralPriceList extends PersistenceDelegate<GeneralPriceList> implements IPDGeneralPriceList {

	private final String UPDATE_PER_CHAIN;

	public PDGeneralPriceList() {
		super();
		// nvl keeps the stored value whenever the bound value is null. Passing null for either
		// field therefore leaves it unchanged instead of clearing it.
		UPDATE_PER_CHAIN = "update GENERALPRICELIST set priceindexcode = nvl(?, priceindexcode), "
				+ "priceupdatelockdate = nvl(?, priceupdatelockdate), systemuser_id = ?, timestamp = ? where GENERALPRICELIST_id = ? ";
	}

	@Override
	public void updatePerChain(Transaction trans, long generalPriceListID, String priceIndexCode, Date priceUpdateLockDate)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(UPDATE_PER_CHAIN);
			stmt.setString(1, priceIndexCode);
			// A null date is bound as a typed SQL null, so nvl falls back to the current
			// priceupdatelockdate.
			if (priceUpdateLockDate == null) {
				stmt.setNull(2, Types.DATE);
			} else {
				stmt.setDate(2, priceUpdateLockDate);
			}
			stmt.setLong(3, trans.getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, generalPriceListID);
			// Zero affected rows means no price list has this ID. That case becomes an
			// SQLException with NO_DATA_FOUND as vendor code and is handled like any other
			// failure.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The statement is closed in finally whether or not the update succeeded. A failure
			// while closing goes to the same handler.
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
	public ArrayList<GeneralPriceList> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
