/*
 * Reads a customer's CUSTOMERBILLINGINFO row into a CustomerBillingInfo, tells whether such a row
 * exists, and moves its statement cutoff date. loadInfo works on a statement prepared from LOAD by
 * the inherited persistence code. The other two methods prepare their own statements on the
 * transaction's connection and close them themselves.
 */
package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo {

	private final String EXISTS_CBI;

	private final String UPDATE_CUTOFFDATE;

	public PDCustomerBillingInfo() {
		super();
		// The row is keyed by customer_id, so the billing info's id is the customer's id; the
		// send-invoice-by column is not selected, so loadInfo leaves those flags untouched.
		LOAD = "select customer_id, paybycustomer_link_id, paymentterms_id, consolidatedinvoice, statementcutoffdate, statementfrequency_id, "
				+ "statementpercustomer, financechargeputon, financechargedays, contactperson, generatepayment, profilenumber, systemuser_id, timestamp "
				+ "from CUSTOMERBILLINGINFO where customer_id = ? ";
		EXISTS_CBI = "select count(*) from CUSTOMERBILLINGINFO where customer_id = ? ";
		UPDATE_CUTOFFDATE = "update CUSTOMERBILLINGINFO set statementcutoffdate = ?, systemuser_id = ?, timestamp = ? where customer_id = ? ";
	}

	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, CustomerBillingInfo obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// getLong gives 0 for NULL, so wasNull decides between creating the referenced object
			// and setting the field to null.
			long payBy = rs.getLong(2);
			obj.setPayByCustomer(rs.wasNull() ? null : new Customer(payBy));
			long paymentTerms = rs.getLong(3);
			obj.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTerms));
			obj.setConsolidatedInvoice("Y".equals(rs.getString(4)));
			obj.setStatementCutOffDate(rs.getDate(5));
			long frequency = rs.getLong(6);
			obj.setStatementFrequency(rs.wasNull() ? null : new InvoiceFrequency(frequency));
			obj.setStatementPerCustomer("Y".equals(rs.getString(7)));
			obj.setFinanceChargePutOn(rs.getInt(8));
			obj.setFinanceChargeDays(rs.getInt(9));
			obj.setContactPerson(rs.getString(10));
			obj.setGeneratePayment(rs.getInt(11));
			obj.setProfileNumber(rs.getString(12));
			obj.setSystemUserID(rs.getLong(13));
			obj.setTimestamp(rs.getTimestamp(14));
		} finally {
			if (rs != null) rs.close();
		}
	}

	@Override
	public boolean existsCBIForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(EXISTS_CBI);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// A count query always returns one row, so this is true only when that count is above
			// zero.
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
		// This is reached only when the handler returns after a failure.
		return false;
	}

	@Override
	public void updateStatementCutOffDate(Transaction trans, long customerID, Date cutOffDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = trans.getConnection().prepareStatement(UPDATE_CUTOFFDATE);
			stmt.setDate(1, cutOffDate);
			// The system user comes from the transaction and the timestamp is the current time. A
			// customer without a billing row updates nothing, and no error is raised.
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerID);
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
	public ArrayList<CustomerBillingInfo> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		// Selection by criteria is not offered for billing info; any such call throws.
		throw new UnsupportedOperationException();
	}
}
