/*
 * Maps the adjustment of one invoice line to an INVOICELINEADJUST row whose key is the invoice
 * line id itself. For that reason create generates no id and writes the one already on the object.
 * create and store share bind, which writes the six columns after the key in TABLE_FIELDS order,
 * and loadInfo reads them back by position. A missing quantity or reason is kept as SQL NULL and
 * comes back as null.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Persists the order adjustment of an invoice line (INVOICELINEADJUST), keyed by the invoice line:
 * the quantity, its reason and the period it applies to.
 */
@Repository
public class PDInvoiceLineAdjust extends PersistenceDelegate<InvoiceLineAdjust> implements IPDInvoiceLineAdjust {

	public PDInvoiceLineAdjust() {
		TABLE_FIELDS = "INVOICELINE_ID,QUANTITY,STARTDATE,ENDDATE,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";
		CREATE = "insert into INVOICELINEADJUST (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from INVOICELINEADJUST where INVOICELINE_ID = ?";
		STORE = "update INVOICELINEADJUST set QUANTITY = ?, STARTDATE = ?, ENDDATE = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where INVOICELINE_ID = ?";
		REMOVE = "delete from INVOICELINEADJUST where INVOICELINE_ID = ?";
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, InvoiceLineAdjust obj, long sysUserID) throws Exception {
		// The object's id is the id of the invoice line it belongs to, and it must be set before
		// create.
		stmt.setLong(1, obj.getID());
		bind(stmt, 2, obj, sysUserID);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, InvoiceLineAdjust obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 6 and returns 7, the position of the key in the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Quantity is a Long so that no quantity (NULL) stays distinct from zero. A reason whose id is
	 * 0 or less is also written as NULL. The timestamp is the current time.
	 */
	private static int bind(PreparedStatement stmt, int i, InvoiceLineAdjust obj, long sysUserID) throws SQLException {
		if (obj.getQuantity() != null) {
			stmt.setLong(i++, obj.getQuantity().longValue());
		}
		else {
			stmt.setNull(i++, Types.NUMERIC);
		}
		stmt.setDate(i++, obj.getStartDate());
		stmt.setDate(i++, obj.getEndDate());
		if (obj.getReasonCode() != null && obj.getReasonCode().getID() > 0) {
			stmt.setLong(i++, obj.getReasonCode().getID());
		}
		else {
			stmt.setNull(i++, Types.NUMERIC);
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, InvoiceLineAdjust obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong returns 0 for a NULL quantity, so checking wasNull right after it tells a
			// NULL apart from a real 0.
			long quantity = rs.getLong(2);
			obj.setQuantity(rs.wasNull() ? null : Long.valueOf(quantity));
			obj.setStartDate(rs.getDate(3));
			obj.setEndDate(rs.getDate(4));
			long id = rs.getLong(5);
			obj.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
			obj.setSystemUserID(rs.getLong(6));
			obj.setTimestamp(rs.getTimestamp(7));
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	@Override
	public ArrayList<InvoiceLineAdjust> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
