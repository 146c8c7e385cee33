/*
 * Turns an Employee into a two-cell table row holding the employee number, boxed as a Long, and
 * then the name.
 */
package obvatia.bl.plant;

import obvatia.util.ITableRowHelper;

public class EmployeeSRCTableRowHelper implements ITableRowHelper {

	@Override
	public Object mapObjectToRow(Object obj) {
		Employee employee = (Employee) obj;
		return new Object[] { Long.valueOf(employee.getEmployeeNumber()), employee.getName() };
	}
}
