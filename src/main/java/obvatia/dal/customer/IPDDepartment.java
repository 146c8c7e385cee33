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

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long stockCountID, long customerID, long webUserID, java.sql.Date p4) throws ServerArchipelException;

	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(Transaction trans, long p1, long p2, long p3, java.util.Date p4) throws ServerArchipelException;

	void updateOccupancy(Transaction trans, long p1, short p2) throws ServerArchipelException;

	ArrayList<Department> getAllDepartmentsForRA(Transaction trans, List<Customer> customers) throws ServerArchipelException;

	void updateDepartmentsForReplacedPerson(Transaction trans, long oldContactPersonID, long newContactPersonID) throws ServerArchipelException;
}
