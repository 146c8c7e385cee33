/*
 * Lists the ids of the ledger accounts linked to one turnover group, read from
 * LEDGERACCTSPERTURNOVERGROUP, as Long values in ascending order. A group without links gives an
 * empty list. Errors while querying or closing go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDLedgerAcctsPerTurnovergroup implements IPDLedgerAcctsPerTurnovergroup {

	@Override
	public ArrayList loadAll(Transaction trans, long turnoverGroupID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(
					"select LEDGERACCOUNTS_ID from LEDGERACCTSPERTURNOVERGROUP where TURNOVERGROUP_ID = ? order by LEDGERACCOUNTS_ID");
			stmt.setLong(1, turnoverGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each id is boxed as a Long, so callers must read the elements of the untyped
				// list as Long.
				result.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}
}
