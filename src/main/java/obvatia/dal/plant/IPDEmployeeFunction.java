/*
 * Persistence of employee functions, adding a query for the employees linked to one function,
 * optionally restricted to active employees.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.plant.Employee;

public interface IPDEmployeeFunction extends IPersistenceDelegate<EmployeeFunction> {

	ArrayList<Employee> getRelatedEmployees(Transaction trans, long employeeFunctionID, boolean onlyActiveEmployees) throws ServerArchipelException;
}
