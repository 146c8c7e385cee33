/*
 * Looks up the minimum, maximum and fixed-amount settings of one special charge for a customer,
 * and falls back to the default row when the customer has no row of its own. A single query
 * fetches both kinds of row, and only the first row is read.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The special charges of a customer (CUSTOMERSPECIALCHARGE) with their minimum, maximum and fixed
 * amount; a row without customer is the special charge's default.
 */
@Repository
public class PDCustomerSpecialCharge extends PersistenceDelegate<CustomerSpecialCharge> implements IPDCustomerSpecialCharge {

	private final String MIN_MAX_SPECIFIC_OR_DEFAULT;

	public PDCustomerSpecialCharge() {
		super();
		// The order by puts the customer's own rows (sort key 0) ahead of the default without a
		// customer (1), then orders by id. For example, customer rows 9 and 7 plus default row 3
		// come back as 7, 9, 3.
		MIN_MAX_SPECIFIC_OR_DEFAULT = "select CSC.CUSTOMERSPECIALCHARGE_ID, CSC.HASMINIMUM, CSC.MINIMUMAMOUNT, CSC.HASMAXIMUM, "
				+ "CSC.MAXIMUMAMOUNT, CSC.FIXEDAMOUNT from CUSTOMERSPECIALCHARGE CSC, SPECIALCHARGE SC "
				+ "where CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID and SC.CODE = ? and (CSC.CUSTOMER_ID = ? or CSC.CUSTOMER_ID is null) "
				+ "order by case when CSC.CUSTOMER_ID is null then 1 else 0 end, CSC.CUSTOMERSPECIALCHARGE_ID";
	}

	@Override
	public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(Transaction trans, long customerID,
			String specialChargeCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = trans.getConnection().prepareStatement(MIN_MAX_SPECIFIC_OR_DEFAULT);
			stmt.setString(1, specialChargeCode);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// With neither a specific row nor a default row, the result is null.
			if (!rs.next()) {
				return null;
			}
			CustomerSpecialCharge csc = new CustomerSpecialCharge(rs.getLong(1));
			// Each flag is true only for "Y"; NULL and any other text read as false.
			csc.setHasMinim("Y".equals(rs.getString(2)));
			csc.setMinimumAmount(rs.getDouble(3));
			csc.setHasMaxim("Y".equals(rs.getString(4)));
			csc.setMaximumAmount(rs.getDouble(5));
			csc.setFixedAmount("Y".equals(rs.getString(6)));
			return csc;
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
		return null;
	}

	@Override
	public ArrayList<CustomerSpecialCharge> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
