/*
 * Persistence contract for Department. It adds web queries that return DepartmentStockForWeb rows
 * for a customer and web user, for either a web order or a stock count. It also offers bulk
 * updates of occupancy and of a replaced contact person, and a department list for several
 * Customer objects.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import java.util.List;
import java.util.ArrayList;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDDepartment extends IPersistenceDelegate<Department> {

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(Transaction trans, long customerID, long webUserID, long webOrderID, int webOrderStatus) throws ServerArchipelException;

	/**
	 * Overloaded on the date type, so callers holding a java.sql.Date or a java.util.Date each
	 * have a matching form.
	 */
	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long stockCountID, long customerID, long webUserID, java.sql.Date date) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long stockCountID, long customerID, long webUserID, java.util.Date date) throws ServerArchipelException;

	void updateOccupancy(Transaction trans, long departmentID, short occupancy) throws ServerArchipelException;

	ArrayList<Department> getAllDepartmentsForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;

	void updateDepartmentsForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException;
}
