/*
 * Finds the customer-level contract in CONTRACTCUSTOMER that is valid on a given date. A single
 * query is read as at most one row into a ContractCustomer, and the statement and result set are
 * closed in finally.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.customer.ContractCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractCustomer extends PersistenceDelegate<ContractCustomer> implements IPDContractCustomer {

	private final String GET_ACTIVE_CONTRACT;

	public PDContractCustomer() {
		super();
		// A contract is valid when it started on or before the date and either has no end or ends
		// on or after it, so the date is bound twice. Sorting by newest start, then highest ID,
		// makes the first row the latest-started contract, with ties going to the higher ID.
		GET_ACTIVE_CONTRACT = "select CONTRACTCUSTOMER_id, code, purchaseorder, startdate, enddate, systemuser_id, timestamp from CONTRACTCUSTOMER "
				+ "where customer_id = ? and startdate <= ? and (enddate is null or enddate >= ?) order by startdate desc, CONTRACTCUSTOMER_id desc";
	}

	@Override
	public ContractCustomer getActiveContractCustomer(Transaction trans, long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(GET_ACTIVE_CONTRACT);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// No valid contract gives null. If ExceptionHandlerServer.handle returns after an
			// error, the final return also gives null.
			if (!rs.next()) {
				return null;
			}
			ContractCustomer contract = new ContractCustomer(rs.getLong(1));
			contract.setCode(rs.getString(2));
			contract.setPurchaseOrder(rs.getString(3));
			contract.setStartDate(rs.getDate(4));
			contract.setEndDate(rs.getDate(5));
			contract.setSystemUserID(rs.getLong(6));
			contract.setTimestamp(rs.getTimestamp(7));
			return contract;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return null;
	}

	@Override
	public ArrayList<ContractCustomer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
