package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Statement headers: invoice headers of document type 2, numbered from the statement sequence of
 * their business unit (SEQ_STATEMENT_&lt;business unit code&gt;).
 */
@Repository
public class PDStatement extends PersistenceDelegate<InvoiceHeader> implements IPDStatement {

	private IPDInvoiceHeader pdInvoiceHeader;

	private final String BU_CODE;
	private final String ROUTENUMBER_FOR_CUSTOMER;

	public PDStatement() {
		BU_CODE = "select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?";
		ROUTENUMBER_FOR_CUSTOMER = "select R.ROUTENUMBER from ROUTESTOP RS, ROUTE R where RS.ROUTE_ID = R.ROUTE_ID"
				+ " and RS.CUSTOMER_ID = ? order by R.ROUTENUMBER, RS.STOPNUMBER";
	}

	/**
	 * Draws the statement number, then stores the header with its extra info. A missing sequence
	 * is refused as SequenceNotFound.
	 */
	@Override
	public long create(Transaction trans, InvoiceHeader statement) throws ServerArchipelException {
		String buCode = selectString(trans, BU_CODE, statement.getInvoiceBusinessUnit().getID());
		statement.setInvoiceNumber(getSequenceNextVal(trans, "SEQ_STATEMENT_" + buCode));
		return pdInvoiceHeader.create(trans, statement);
	}

	/** The number of the first route that stops at the customer, or 0 when none does. */
	@Override
	public int getRouteNumberForCustomer(Transaction trans, long customerID) throws ServerArchipelException {
		String routeNumber = selectString(trans, ROUTENUMBER_FOR_CUSTOMER, customerID);
		return routeNumber == null ? 0 : Integer.parseInt(routeNumber);
	}

	private String selectString(Transaction trans, String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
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
		return null;
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
