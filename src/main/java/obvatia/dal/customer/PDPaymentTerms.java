/*
 * Loads PaymentTerms by ID. Only LOAD is set in the constructor, and loadInfo maps the code, net
 * payment days, both discount-day values, user and timestamp from the row. getCollection throws
 * UnsupportedOperationException.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDPaymentTerms extends PersistenceDelegate<PaymentTerms> implements IPDPaymentTerms {

	public PDPaymentTerms() {
		super();
		LOAD = "select paymentterms_id, code, netpaymentdays, discountdays, discountdays2, systemuser_id, timestamp from PAYMENTTERMS where paymentterms_id = ? ";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PaymentTerms obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// No row with this ID is reported as NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1, the ID, is not read back; obj keeps its lookup ID.
			obj.setCode(rs.getString(2));
			// getInt returns 0 for NULL, so a missing day count loads as 0.
			obj.setNetPaymentDays(rs.getInt(3));
			obj.setDiscountDays(rs.getInt(4));
			obj.setDiscountDays2(rs.getInt(5));
			obj.setSystemUserID(rs.getLong(6));
			obj.setTimestamp(rs.getTimestamp(7));
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public ArrayList<PaymentTerms> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
