/*
 * Stores and reads statement lines. Each line links to the invoice header it belongs to, an AR
 * transaction, a transaction type, an invoice line type and a delivery customer. create and store
 * share bindValues, so both write the same columns in one order. Optional links go in through
 * setID and come out through wasNull checks, so a missing link is NULL in the table and null on
 * the object.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.StatementLine;
import obvatia.bl.customer.CustomerLink;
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
public class PDStatementLine extends PersistenceDelegate<StatementLine> implements IPDStatementLine {

	public PDStatementLine() {
		TABLE_FIELDS = "STATEMENTLINE_ID,INVOICEHEADER_ID,ARTRANSACTION_ID,ARTRANSACTIONTYPE_ID,INVOICELINETYPE_ID,DEBITCREDIT,"
				+ "AMOUNT,PERCENTAGE,TRANSACTIONREFERENCE,TRANSACTIONDATE,DELTOCUSTOMER_LINK_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into STATEMENTLINE (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STATEMENTLINE where STATEMENTLINE_ID = ?";
		STORE = "update STATEMENTLINE set INVOICEHEADER_ID = ?, ARTRANSACTION_ID = ?, ARTRANSACTIONTYPE_ID = ?, INVOICELINETYPE_ID = ?, "
				+ "DEBITCREDIT = ?, AMOUNT = ?, PERCENTAGE = ?, TRANSACTIONREFERENCE = ?, TRANSACTIONDATE = ?, DELTOCUSTOMER_LINK_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATEMENTLINE_ID = ?";
		REMOVE = "delete from STATEMENTLINE where STATEMENTLINE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, StatementLine obj, long sysUserID) throws Exception {
		// The ID is set on obj before the insert runs. Parameter 1 takes it and bindValues fills 2
		// to 13.
		long id = getTableNextID(conn, "STATEMENTLINE");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, StatementLine obj, long sysUserID) throws Exception {
		// bindValues fills 1 to 12 and returns 13, the position of STATEMENTLINE_ID in STORE. An
		// update of zero rows is raised as NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the twelve non-key columns in TABLE_FIELDS order and returns the next index. Amount
	 * and percentage are bound as doubles, so they are never NULL. The transaction type is the
	 * object that getTransaction returns.
	 */
	private static int bindValues(PreparedStatement stmt, int idx, StatementLine obj, long sysUserID) throws SQLException {
		setID(stmt, idx++, obj.getStatementHeader());
		setID(stmt, idx++, obj.getARTransaction());
		setID(stmt, idx++, obj.getTransaction());
		setID(stmt, idx++, obj.getInvoiceLineType());
		stmt.setString(idx++, obj.getDebitCredit());
		stmt.setDouble(idx++, obj.getAmount());
		stmt.setDouble(idx++, obj.getPercentage());
		stmt.setString(idx++, obj.getTransactionReference());
		stmt.setDate(idx++, obj.getTransactionDate());
		setID(stmt, idx++, obj.getDelToCustomer());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// Maps a missing link, and any ID of 0 or below, to SQL NULL. Example: a line whose AR
		// transaction has ID 0 is stored with a NULL ARTRANSACTION_ID, and loadInfo then gives it
		// a null AR transaction rather than one with ID 0.
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, StatementLine obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong returns 0 for SQL NULL, so the wasNull check right after each read decides
			// between null and a shell object that holds the ID. Only the ID of each linked object
			// is loaded.
			long id = rs.getLong(2);
			obj.setStatementHeader(rs.wasNull() ? null : new InvoiceHeader(id));
			id = rs.getLong(3);
			obj.setARTransaction(rs.wasNull() ? null : new ARTransaction(id));
			id = rs.getLong(4);
			obj.setTransaction(rs.wasNull() ? null : new ARTransactionType(id));
			id = rs.getLong(5);
			obj.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(id));
			obj.setDebitCredit(rs.getString(6));
			obj.setAmount(rs.getDouble(7));
			obj.setPercentage(rs.getDouble(8));
			obj.setTransactionReference(rs.getString(9));
			obj.setTransactionDate(rs.getDate(10));
			id = rs.getLong(11);
			obj.setDelToCustomer(rs.wasNull() ? null : new CustomerLink(id));
			obj.setSystemUserID(rs.getLong(12));
			obj.setTimestamp(rs.getTimestamp(13));
		} finally {
			// Only the result set is closed; the statement that was passed in stays open for its
			// owner.
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<StatementLine> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
