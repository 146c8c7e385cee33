/*
 * Ties an EmployeeFunction to a start date. The date is a java.util.Date here, unlike the
 * java.sql.Date used by the other dated records, while IPlantMgr.existsEFADWithSameStartDate takes
 * it as a long.
 */
package obvatia.bl.plant;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class EmployeeFunctionAuthDef extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private EmployeeFunction employeeFunction;
	private Date startDate;

	public EmployeeFunctionAuthDef() {
	}

	public EmployeeFunctionAuthDef(long id) {
		super(id);
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
