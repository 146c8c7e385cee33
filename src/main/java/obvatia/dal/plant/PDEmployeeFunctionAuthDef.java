/*
 * Checks whether another EMPLOYEEFUNCTIONAUTHDEF row of the same employee function starts on a
 * given date. Listing through getCollection is not supported.
 */
package obvatia.dal.plant;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunctionAuthDef extends PersistenceDelegate<EmployeeFunctionAuthDef> implements IPDEmployeeFunctionAuthDef {

	/**
	 * Counts rows with the given start date under the same function as the row with the given ID,
	 * excluding that row itself. If the ID is not in the table, the subquery yields no value, the
	 * comparison is never true and the count is 0.
	 */
	private static final String SAME_START = "select count(*) from EMPLOYEEFUNCTIONAUTHDEF A where A.STARTDATE = ? "
			+ "and A.EMPLOYEEFUNCTIONAUTHDEF_ID <> ? and A.EMPLOYEEFUNCTION_ID = (select B.EMPLOYEEFUNCTION_ID "
			+ "from EMPLOYEEFUNCTIONAUTHDEF B where B.EMPLOYEEFUNCTIONAUTHDEF_ID = ?)";

	public PDEmployeeFunctionAuthDef() {
		TABLENAME = "EMPLOYEEFUNCTIONAUTHDEF";
		TABLENAME_ID = "EMPLOYEEFUNCTIONAUTHDEF_ID";
	}

	@Override
	public boolean existsEFADWithSameStartDate(Transaction trans, Date startDate, long employeeFunctionAuthDefID)
			throws ServerArchipelException {
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(SAME_START)) {
			stmt.setDate(1, startDate);
			stmt.setLong(2, employeeFunctionAuthDefID);
			// The ID binds twice: once to exclude the row and once to find its function.
			stmt.setLong(3, employeeFunctionAuthDefID);
			try (ResultSet rs = stmt.executeQuery()) {
				// True only when a row came back with a count above zero.
				return rs.next() && rs.getLong(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	@Override
	public ArrayList<EmployeeFunctionAuthDef> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
