/*
 * Answers whether a customer has any survey type record, optionally only records active on a given
 * date, by counting CUSTOMERSURVEYTYPE rows. The constructor names the table and its key column
 * for the inherited machinery; generic collection queries are refused.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.CustomerSurveyType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The survey types of customers (CUSTOMERSURVEYTYPE).
 */
@Repository
public class PDCustomerSurveyType extends PersistenceDelegate<CustomerSurveyType> implements IPDCustomerSurveyType {

	private final String HAS_SURVEY_TYPE;

	public PDCustomerSurveyType() {
		TABLENAME = "CUSTOMERSURVEYTYPE";
		TABLENAME_ID = "CUSTOMERSURVEYTYPE_ID";
		HAS_SURVEY_TYPE = "select count(*) from CUSTOMERSURVEYTYPE where CUSTOMER_ID = ?";
	}

	@Override
	public ArrayList<CustomerSurveyType> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/** Whether the customer has a survey type; with activeOnly, one whose active period holds the date. */
	@Override
	public boolean hasCustSurveyTypeforCustomer(Transaction trans, long customerID, Date date, boolean activeOnly)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The active-period clause is appended only with activeOnly, and its two placeholders
			// follow the customer id, so positions 2 and 3 are bound only in that case; a period
			// holds when it starts on or before the date and ends strictly after it.
			stmt = trans.getConnection().prepareStatement(HAS_SURVEY_TYPE + (activeOnly
					? " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)" : ""));
			stmt.setLong(1, customerID);
			if (activeOnly) {
				stmt.setDate(2, date);
				stmt.setDate(3, date);
			}
			rs = stmt.executeQuery();
			// count(*) returns a row even with no matches, so a count of 3 gives true and 0 gives
			// false.
			return rs.next() && rs.getInt(1) > 0;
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
		// Reached only when the query failed and the handler returned without throwing.
		return false;
	}
}
