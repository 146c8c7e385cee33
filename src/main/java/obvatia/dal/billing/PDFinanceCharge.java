/*
 * Persists finance charges, each with a customer link, cut-off date, amount due, percentage and
 * processed date, and answers two lookups: the outstanding charges for a customer or its debtor,
 * and the latest cut-off date charged to a customer. create and store share bindValues. loadInfo
 * and the outstanding lookup share read, which reads the columns by position in TABLE_FIELDS
 * order. A charge counts as outstanding while its DATEPROCESSED equals ABSUtil.getABSMaxDate().
 */
package obvatia.dal.billing;

import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDFinanceCharge extends PersistenceDelegate<FinanceCharge> implements IPDFinanceCharge {

	private final String OUTSTANDING_FOR_CUSTOMER;
	private final String OUTSTANDING_FOR_DEBTOR;
	private final String MAX_CUTOFFDATE;

	public PDFinanceCharge() {
		TABLE_FIELDS = "FINANCECHARGE_ID,CUSTOMER_LINK_ID,CUTOFFDATE,AMOUNTDUE,PERCENTAGE,DATEPROCESSED,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into FINANCECHARGE (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS + " from FINANCECHARGE where FINANCECHARGE_ID = ?";
		STORE = "update FINANCECHARGE set CUSTOMER_LINK_ID = ?, CUTOFFDATE = ?, AMOUNTDUE = ?, PERCENTAGE = ?, DATEPROCESSED = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINANCECHARGE_ID = ?";
		REMOVE = "delete from FINANCECHARGE where FINANCECHARGE_ID = ?";
		// getTableFields("F") must give the TABLE_FIELDS columns in the same order, because read
		// takes them by position.
		OUTSTANDING_FOR_CUSTOMER = "select " + getTableFields("F") + " from FINANCECHARGE F, CUSTOMER_LINK CL"
				+ " where F.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID and CL.CUSTOMER_ID = ? and F.DATEPROCESSED = ?"
				+ " order by F.CUTOFFDATE, F.FINANCECHARGE_ID";
		// NVL lets a customer with no DEBTOR_ID stand as its own debtor, so passing that
		// customer's id still finds its own charges.
		OUTSTANDING_FOR_DEBTOR = "select " + getTableFields("F") + " from FINANCECHARGE F, CUSTOMER_LINK CL, CUSTOMER C"
				+ " where F.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID and CL.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and NVL(C.DEBTOR_ID, C.CUSTOMER_ID) = ? and F.DATEPROCESSED = ? order by F.CUTOFFDATE, F.FINANCECHARGE_ID";
		// Only the link and the customer restrict the rows, so processed and outstanding charges
		// both count.
		MAX_CUTOFFDATE = "select max(F.CUTOFFDATE) from FINANCECHARGE F, CUSTOMER_LINK CL"
				+ " where F.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID and CL.CUSTOMER_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, FinanceCharge obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "FINANCECHARGE");
		obj.setID(id);
		stmt.setLong(1, id);
		// bindValues fills placeholders 2 to 8 after the id in 1.
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, FinanceCharge obj, long sysUserID) throws Exception {
		// From 1, the data columns take 1 to 7 and idx comes back as 8 for the where-clause id.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int idx, FinanceCharge obj, long sysUserID) throws SQLException {
		// A charge without a customer link is stored with a NULL link.
		if (obj.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, obj.getCustomerLink().getID());
		}
		stmt.setDate(idx++, obj.getCutOffDate());
		stmt.setDouble(idx++, obj.getAmountDue());
		stmt.setDouble(idx++, obj.getPercentage());
		stmt.setDate(idx++, obj.getDateProcessed());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, FinanceCharge obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, obj);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	private static FinanceCharge read(ResultSet rs, FinanceCharge fc) throws SQLException {
		fc.setID(rs.getLong(1));
		long linkID = rs.getLong(2);
		// wasNull keeps a NULL link as null, while a stored 0 still produces a link object.
		fc.setCustomerLink(rs.wasNull() ? null : new CustomerLink(linkID));
		fc.setCutOffDate(rs.getDate(3));
		fc.setAmountDue(rs.getDouble(4));
		fc.setPercentage(rs.getDouble(5));
		fc.setDateProcessed(rs.getDate(6));
		fc.setSystemUserID(rs.getLong(7));
		fc.setTimestamp(rs.getTimestamp(8));
		return fc;
	}

	/**
	 * The charges not yet put on a statement (processed date still the maximum date): of the
	 * customer itself with a statement per customer, else of every customer of its debtor account.
	 */
	@Override
	public ArrayList getOutstandingFinanceChargesForCustomer(Transaction trans, long customerID, boolean statementPerCustomer)
			throws ServerArchipelException {
		ArrayList list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The flag picks the query, and both queries bind the customer id first and the
			// processed date second, so the binding below serves either one.
			stmt = trans.getConnection().prepareStatement(statementPerCustomer ? OUTSTANDING_FOR_CUSTOMER : OUTSTANDING_FOR_DEBTOR);
			stmt.setLong(1, customerID);
			stmt.setDate(2, ABSUtil.getABSMaxDate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(read(rs, new FinanceCharge()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	@Override
	public Date getMaxCutOffDateForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(MAX_CUTOFFDATE);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// max() returns one row even when there are no charges; its value is then NULL, and
			// getDate returns null.
			if (rs.next()) {
				return rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		// Reached after a failure that ExceptionHandlerServer.handle did not rethrow.
		return null;
	}

	@Override
	public ArrayList<FinanceCharge> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	private static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			// Close failures are only logged, so they do not replace the method's own result.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}
}
