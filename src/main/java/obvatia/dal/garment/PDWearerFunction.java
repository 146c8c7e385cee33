/*
 * Reads the wearer functions used by a set of customers. getAllWearerFunctionsForRA runs one
 * customer-filtered join per customer on a single prepared statement and merges the rows, keeping
 * only the first occurrence of each function ID.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The functions of wearers (WEARERFUNCTION).
 */
@Repository
public class PDWearerFunction extends PersistenceDelegate<WearerFunction> implements IPDWearerFunction {

	/**
	 * Joins each function to the employments that use it and to their wearers, keeping wearers of
	 * one customer. Distinct removes repeats within that customer only, and rows come ordered by
	 * function code.
	 */
	private final String FUNCTIONS_OF_CUSTOMER;

	public PDWearerFunction() {
		TABLENAME = "WEARERFUNCTION";
		TABLENAME_ID = "WEARERFUNCTION_ID";
		FUNCTIONS_OF_CUSTOMER = "select distinct wf.WEARERFUNCTION_ID, wf.CODE, wf.DESCRIPTION, wf.SYSTEMUSER_ID, wf.TIMESTAMP "
				+ "from WEARERFUNCTION wf, WEAREREMPLOYMENT we, WEARER w "
				+ "where we.WEARERFUNCTION_ID = wf.WEARERFUNCTION_ID and we.WEARER_ID = w.WEARER_ID and w.CUSTOMER_ID = ? "
				+ "order by wf.CODE";
	}

	@Override
	public ArrayList<WearerFunction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	/** The functions that the wearers of the customers have, each once. */
	@Override
	public ArrayList getAllWearerFunctionsForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException {
		ArrayList<WearerFunction> list = new ArrayList<WearerFunction>();
		// A null list gives an empty result, and so does an empty list, since the loop never runs.
		if (customers == null) {
			return list;
		}
		HashSet<Long> ids = new HashSet<Long>();
		PreparedStatement stmt = null;
		try {
			// Prepared once and rerun for each customer with only the customer ID rebound.
			stmt = trans.getConnection().prepareStatement(FUNCTIONS_OF_CUSTOMER);
			for (Customer customer : customers) {
				stmt.setLong(1, customer.getID());
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						// add returns false for an ID already taken from an earlier customer. So
						// if customer A uses F1 and F2 and customer B uses F2 and F3, the result
						// is F1, F2, F3, with each customer's new functions appended in code
						// order.
						if (ids.add(rs.getLong(1))) {
							WearerFunction wf = new WearerFunction(rs.getLong(1));
							wf.setCode(rs.getString(2));
							wf.setDescription(rs.getString(3));
							wf.setSystemUserID(rs.getLong(4));
							wf.setTimestamp(rs.getTimestamp(5));
							list.add(wf);
						}
					}
				} finally {
					rs.close();
				}
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the functions gathered so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		return list;
	}
}
