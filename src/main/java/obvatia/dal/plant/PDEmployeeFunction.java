/*
 * Loads the employees linked to an employee function through EMPLOYEEFUNCTION_ID, optionally only
 * those still active. Listing functions through getCollection is not supported.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployeeFunction extends PersistenceDelegate<EmployeeFunction> implements IPDEmployeeFunction {

	private static final String RELATED = "select EMPLOYEE_ID, EMPLOYEENUMBER, NAME from EMPLOYEE where EMPLOYEEFUNCTION_ID = ?";

	public PDEmployeeFunction() {
		TABLENAME = "EMPLOYEEFUNCTION";
		TABLENAME_ID = "EMPLOYEEFUNCTION_ID";
	}

	@Override
	public ArrayList<Employee> getRelatedEmployees(Transaction trans, long employeeFunctionID, boolean onlyActiveEmployees)
			throws ServerArchipelException {
		ArrayList<Employee> list = new ArrayList<Employee>();
		// The active filter keeps employees with no end date or one on or after today, so an
		// ENDDATE of today still counts as active. Results are sorted by NAME.
		String sql = RELATED + (onlyActiveEmployees ? " and (ENDDATE is null or ENDDATE >= ?)" : "") + " order by NAME";
		try (PreparedStatement stmt = trans.getConnection().prepareStatement(sql)) {
			stmt.setLong(1, employeeFunctionID);
			// The second placeholder exists only when the filter was appended, so it is bound
			// under the same condition.
			if (onlyActiveEmployees) {
				stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					Employee employee = new Employee(rs.getLong(1));
					employee.setEmployeeNumber(rs.getLong(2));
					employee.setName(rs.getString(3));
					list.add(employee);
				}
			}
		} catch (Exception e) {
			// If the handler returns, the employees read so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public ArrayList<EmployeeFunction> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
