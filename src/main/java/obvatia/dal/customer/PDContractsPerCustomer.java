/*
 * Queries CONTRACTSPERCUSTOMER for one customer on a date and moves these contracts to a
 * replacement contact person. A contract is valid on a date when dateactive is on or before it and
 * dateinactive is null or on or after it. That filter is shared by the active-contract lookup and
 * the anniversary-price check. Each method prepares its own statement on the transaction's
 * connection, closes it in finally, and passes errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.customer.ContractsPerCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractsPerCustomer extends PersistenceDelegate<ContractsPerCustomer> implements IPDContractsPerCustomer {

	private final String GET_ACTIVE_CONTRACT;

	private final String UPDATE_CONTACT_PERSON;

	private final String HAS_ANIVERSARY_PRICE;

	public PDContractsPerCustomer() {
		super();
		// dateactive filters and orders the rows but is not selected, so the returned object gets
		// no active date. The most recently activated contract comes first, with ties going to the
		// higher ID.
		GET_ACTIVE_CONTRACT = "select CONTRACTSPERCUSTOMER_id, code, purchaseorder, dateinactive, systemuser_id, timestamp "
				+ "from CONTRACTSPERCUSTOMER where customer_id = ? and dateactive <= ? and (dateinactive is null or dateinactive >= ?) "
				+ "order by dateactive desc, CONTRACTSPERCUSTOMER_id desc";
		// Matches on the old contact person, so every contract of that person is moved in one
		// statement; zero matches is not an error.
		UPDATE_CONTACT_PERSON = "update CONTRACTSPERCUSTOMER set contactperson_id = ?, systemuser_id = ?, timestamp = ? where contactperson_id = ? ";
		HAS_ANIVERSARY_PRICE = "select count(*) from CONTRACTSPERCUSTOMER where customer_id = ? and aniversaryprice = 'Y' "
				+ "and dateactive <= ? and (dateinactive is null or dateinactive >= ?)";
	}

	@Override
	public ContractsPerCustomer getActiveContract(Transaction trans, long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(GET_ACTIVE_CONTRACT);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ContractsPerCustomer cpc = new ContractsPerCustomer(rs.getLong(1));
			cpc.setCode(rs.getString(2));
			cpc.setPurchaseOrder(rs.getString(3));
			cpc.setDateInactive(rs.getDate(4));
			cpc.setSystemUserID(rs.getLong(5));
			cpc.setTimestamp(rs.getTimestamp(6));
			return cpc;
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
	public void updateContractsPerCustForReplacedPerson(Transaction trans, long contactPersonID, long newContactPersonID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(UPDATE_CONTACT_PERSON);
			stmt.setLong(1, newContactPersonID);
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// contactPersonID, the person being replaced, goes into the where clause;
			// newContactPersonID is the value written.
			stmt.setLong(4, contactPersonID);
			stmt.executeUpdate();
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
	public boolean hasAniversaryPrice(Transaction trans, long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(HAS_ANIVERSARY_PRICE);
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// count(*) returns one row even when nothing matches, giving 0 and so false. The
			// result is true as soon as one valid contract has aniversaryprice 'Y'.
			return rs.next() && rs.getLong(1) > 0;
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
		// Reached only after an error when ExceptionHandlerServer.handle returns; the answer is
		// then false.
		return false;
	}

	@Override
	public ArrayList<ContractsPerCustomer> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
