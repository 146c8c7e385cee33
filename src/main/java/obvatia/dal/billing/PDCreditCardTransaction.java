/*
 * Persists credit card transactions. Each one is tied to an optional AR transaction, invoice
 * header and business unit, and carries a status, origin, merchant id, profile number and last
 * export time. create and store share bindValues, which returns the next free index so that store
 * can bind the id right after the eleven data columns. updateCreditCardTransactionStatus changes
 * just the status and audit columns through its own statement, taken from the transaction's
 * connection.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.BusinessUnit;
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
public class PDCreditCardTransaction extends PersistenceDelegate<CreditCardTransaction> implements IPDCreditCardTransaction {

	/**
	 * Built in the constructor because it is final; it sets STATUS plus the audit columns for one
	 * id.
	 */
	private final String UPDATE_STATUS;

	public PDCreditCardTransaction() {
		TABLE_FIELDS = "CREDITCARDTRANSACTION_ID,ARTRANSACTION_ID,INVOICEHEADER_ID,BUSINESSUNIT_ID,CREATIONDATE,STATUS,ORIGIN,"
				+ "MERCHANTID,PROFILENUMBER,LASTEXPORTTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into CREDITCARDTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		LOAD = "select " + TABLE_FIELDS + " from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ?";
		STORE = "update CREDITCARDTRANSACTION set ARTRANSACTION_ID = ?, INVOICEHEADER_ID = ?, BUSINESSUNIT_ID = ?, CREATIONDATE = ?, "
				+ "STATUS = ?, ORIGIN = ?, MERCHANTID = ?, PROFILENUMBER = ?, LASTEXPORTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CREDITCARDTRANSACTION_ID = ?";
		REMOVE = "delete from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ?";
		UPDATE_STATUS = "update CREDITCARDTRANSACTION set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CREDITCARDTRANSACTION_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, CreditCardTransaction obj, long sysUserID) throws Exception {
		long id = getTableNextID(conn, "CREDITCARDTRANSACTION");
		obj.setID(id);
		stmt.setLong(1, id);
		// bindValues binds placeholders 2 to 12 after the id; the returned 13 is not needed for
		// the insert.
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, CreditCardTransaction obj, long sysUserID) throws Exception {
		// Starting at 1, the data columns fill 1 to 11 and idx comes back as 12, the position of
		// the where-clause id.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int idx, CreditCardTransaction obj, long sysUserID) throws SQLException {
		setID(stmt, idx++, obj.getArtransaction());
		setID(stmt, idx++, obj.getInvoiceHeader());
		setID(stmt, idx++, obj.getBusinessUnit());
		stmt.setDate(idx++, obj.getCreationDate());
		stmt.setInt(idx++, obj.getStatus());
		stmt.setInt(idx++, obj.getOrigin());
		stmt.setLong(idx++, obj.getMerchantID());
		stmt.setString(idx++, obj.getProfileNumber());
		stmt.setTimestamp(idx++, obj.getLastExportTimestamp());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * A null reference, or an id of 0 or below, is written as NULL, so rows written here never
	 * hold 0 in these three columns.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CreditCardTransaction obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long id = rs.getLong(2);
			// wasNull tells a NULL column apart from a stored 0, so only a NULL gives a null
			// reference.
			obj.setArtransaction(rs.wasNull() ? null : new ARTransaction(id));
			id = rs.getLong(3);
			obj.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
			id = rs.getLong(4);
			obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
			obj.setCreationDate(rs.getDate(5));
			obj.setStatus(rs.getInt(6));
			obj.setOrigin(rs.getInt(7));
			obj.setMerchantID(rs.getLong(8));
			obj.setProfileNumber(rs.getString(9));
			obj.setLastExportTimestamp(rs.getTimestamp(10));
			obj.setSystemUserID(rs.getLong(11));
			obj.setTimestamp(rs.getTimestamp(12));
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public void updateCreditCardTransactionStatus(Transaction trans, long creditCardTransactionID, int status)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// This method opens and closes its own statement, while create, store and loadInfo
			// work on one passed in.
			stmt = trans.getConnection().prepareStatement(UPDATE_STATUS);
			stmt.setInt(1, status);
			// The audit user comes from the transaction rather than from a parameter.
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, creditCardTransactionID);
			// An unknown id becomes an SQLException with NO_DATA_FOUND, which is passed to
			// ExceptionHandlerServer.handle like any other failure.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement is only logged.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	@Override
	public ArrayList<CreditCardTransaction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
