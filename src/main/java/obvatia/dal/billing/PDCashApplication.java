/*
 * Stores and queries cash applications, each of which pairs a debit AR transaction with a credit
 * AR transaction for an amount and carries apply and unapply details. create and store share
 * bindValues for the thirteen non-key columns. The lookups share query, which appends a
 * caller-built condition on alias C, binds the ids in order and turns each row into a
 * CashApplication through read. Absent transactions and user ids are written as SQL NULL and come
 * back as null or 0. Every lookup skips applications flagged UNAPPLIED_YN = 'Y'.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCashApplication extends PersistenceDelegate<CashApplication> implements IPDCashApplication {

	/**
	 * Opens an EXISTS subquery on a transaction of TYPENUMBER 4 and leaves it open; each caller
	 * appends the join to C, the DEBITCREDIT test and the closing parenthesis.
	 */
	private static final String DISCOUNT_TYPE = " and exists (select 1 from ARTRANSACTION A, ARTRANSACTIONTYPE T"
			+ " where A.ARTRANSACTIONTYPE_ID = T.ARTRANSACTIONTYPE_ID and T.TYPENUMBER = 4";

	public PDCashApplication() {
		TABLE_FIELDS = "CASHAPPLICATION_ID, DEBITARTRANSACTION_ID, CREDITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYSYSTEMUSER_ID, "
				+ "APPLYTIMESTAMP, ORIGIN, UNAPPLIED_YN, UNAPPLYDATE, UNAPPLYSYSTEMUSER_ID, UNAPPLYTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";
		CREATE = "insert into CASHAPPLICATION (" + TABLE_FIELDS + ") values (" + getParams(14) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CASHAPPLICATION where CASHAPPLICATION_ID = ?";
		STORE = "update CASHAPPLICATION set DEBITARTRANSACTION_ID = ?, CREDITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, "
				+ "APPLYSYSTEMUSER_ID = ?, APPLYTIMESTAMP = ?, ORIGIN = ?, UNAPPLIED_YN = ?, UNAPPLYDATE = ?, UNAPPLYSYSTEMUSER_ID = ?, "
				+ "UNAPPLYTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CASHAPPLICATION_ID = ?";
		REMOVE = "delete from CASHAPPLICATION where CASHAPPLICATION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CashApplication obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CASHAPPLICATION");
		obj.setID(id);
		stmt.setLong(1, id);
		// bindValues fills placeholders 2 to 14 after the id in 1, which matches the column order
		// of the insert.
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CashApplication obj, long sysUserID) throws Exception {
		// For the update the same values fill placeholders 1 to 13, which leaves 14 for the id in
		// the where clause.
		bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(14, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds thirteen columns, from DEBITARTRANSACTION_ID to TIMESTAMP, starting at index i. It
	 * returns nothing, so callers count on that fixed width.
	 */
	private void bindValues(PreparedStatement stmt, int i, CashApplication obj, long sysUserID) throws SQLException {
		setID(stmt, i++, obj.getDebitARTransaction());
		setID(stmt, i++, obj.getCreditARTransaction());
		stmt.setDouble(i++, obj.getAmount());
		stmt.setDate(i++, obj.getApplyDate());
		setUserID(stmt, i++, obj.getApplySystemUserID());
		stmt.setTimestamp(i++, obj.getApplyTimestamp());
		stmt.setInt(i++, obj.getOrigin());
		stmt.setString(i++, obj.isUnapplied_YN() ? "Y" : "N");
		stmt.setDate(i++, obj.getUnapplyDate());
		setUserID(stmt, i++, obj.getUnapplySystemUserID());
		stmt.setTimestamp(i++, obj.getUnapplyTimestamp());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * A missing transaction, or one whose id is 0 or below, is written as NULL instead of a
	 * reference.
	 */
	private static void setID(PreparedStatement stmt, int index, ARTransaction at) throws SQLException {
		if (at == null || at.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, at.getID());
		}
	}

	/**
	 * User ids of 0 or below are stored as NULL, and read brings a NULL back as 0.
	 */
	private static void setUserID(PreparedStatement stmt, int index, long userID) throws SQLException {
		if (userID <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, userID);
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CashApplication obj) throws Exception {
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

	private static CashApplication read(ResultSet rs, CashApplication ca) throws SQLException {
		ca.setID(rs.getLong(1));
		// getLong returns 0 for NULL, so a NULL or non-positive id gives a null transaction, which
		// mirrors setID.
		ca.setDebitARTransaction(rs.getLong(2) > 0 ? new ARTransaction(rs.getLong(2)) : null);
		ca.setCreditARTransaction(rs.getLong(3) > 0 ? new ARTransaction(rs.getLong(3)) : null);
		ca.setAmount(rs.getDouble(4));
		ca.setApplyDate(rs.getDate(5));
		ca.setApplySystemUserID(rs.getLong(6));
		ca.setApplyTimestamp(rs.getTimestamp(7));
		// ORIGIN is narrowed to a byte, so values outside -128 to 127 wrap.
		ca.setOrigin((byte) rs.getInt(8));
		ca.setUnapplied_YN("Y".equals(rs.getString(9)));
		ca.setUnapplyDate(rs.getDate(10));
		ca.setUnapplySystemUserID(rs.getLong(11));
		ca.setUnapplyTimestamp(rs.getTimestamp(12));
		ca.setSystemUserID(rs.getLong(13));
		ca.setTimestamp(rs.getTimestamp(14));
		return ca;
	}

	/**
	 * The where text is concatenated into the SQL while ids bind by position, so its ? markers
	 * must come in the same order as ids. Failures go to ExceptionHandlerServer.handle; if that
	 * returns, the rows read so far are returned. The statement and result set are closed in
	 * finally.
	 */
	private ArrayList query(Transaction trans, String where, long... ids) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CASHAPPLICATION C where "
					+ where + " order by CASHAPPLICATION_ID");
			for (int i = 0; i < ids.length; i++) {
				stmt.setLong(i + 1, ids[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(read(rs, new CashApplication()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			close(rs, stmt);
		}
		return list;
	}

	/**
	 * Returns null when there are no rows; because query orders by CASHAPPLICATION_ID, a hit is
	 * the lowest id.
	 */
	private static CashApplication first(ArrayList list) {
		return list.isEmpty() ? null : (CashApplication) list.get(0);
	}

	@Override
	public ArrayList getAppliedCashApplications(Transaction trans, long creditARTransactionID) throws ServerArchipelException {
		return query(trans, "C.CREDITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'", creditARTransactionID);
	}

	@Override
	public CashApplication getWriteOffCashApplicationTransaction(Transaction trans, long debitARTransactionID,
			long writeOffARTransactionID, boolean writeOffIsCredit) throws ServerArchipelException {
		// When the write-off is the credit side, it is matched on CREDITARTRANSACTION_ID against
		// the given debit. Otherwise the first argument binds to the credit column and the
		// write-off binds to the debit column.
		if (writeOffIsCredit) {
			return first(query(trans, "C.DEBITARTRANSACTION_ID = ? and C.CREDITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'",
					debitARTransactionID, writeOffARTransactionID));
		}
		return first(query(trans, "C.CREDITARTRANSACTION_ID = ? and C.DEBITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'",
				debitARTransactionID, writeOffARTransactionID));
	}

	@Override
	public ArrayList getCashApplicationsForSelectedPayment(Transaction trans, long debitARTransactionID, long paymentID,
			long cashApplicationID) throws ServerArchipelException {
		// A positive cashApplicationID narrows the match to that one application, while 0 or below
		// returns every unapplied-flag 'N' row between the debit and the payment.
		if (cashApplicationID > 0) {
			return query(trans, "C.DEBITARTRANSACTION_ID = ? and C.CREDITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'"
					+ " and C.CASHAPPLICATION_ID = ?", debitARTransactionID, paymentID, cashApplicationID);
		}
		return query(trans, "C.DEBITARTRANSACTION_ID = ? and C.CREDITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'",
				debitARTransactionID, paymentID);
	}

	@Override
	public CashApplication getDiscountDebit(Transaction trans, long paymentID) throws ServerArchipelException {
		// The debit side applied against the payment must be a TYPENUMBER 4 transaction whose type
		// is 'D'.
		return first(query(trans, "C.CREDITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'" + DISCOUNT_TYPE
				+ " and A.ARTRANSACTION_ID = C.DEBITARTRANSACTION_ID and T.DEBITCREDIT = 'D')", paymentID));
	}

	@Override
	public CashApplication getDiscountCredit(Transaction trans, long debitARTransactionID) throws ServerArchipelException {
		// Mirrors getDiscountDebit: the credit side applied to this debit must be a TYPENUMBER 4
		// transaction whose type is 'C'.
		return first(query(trans, "C.DEBITARTRANSACTION_ID = ? and C.UNAPPLIED_YN = 'N'" + DISCOUNT_TYPE
				+ " and A.ARTRANSACTION_ID = C.CREDITARTRANSACTION_ID and T.DEBITCREDIT = 'C')", debitARTransactionID));
	}

	@Override
	public ArrayList<CashApplication> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Close failures go to handleWithLogOnly instead of propagating as SQLException.
	 */
	private static void close(ResultSet rs, PreparedStatement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}
}
