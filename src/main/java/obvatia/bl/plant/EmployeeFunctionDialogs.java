/*
 * Records whether one EmployeeFunction may use one Dialogs entry. IPlantMgr adds, updates and
 * fetches these rows by dialog id and employee function id.
 */
package obvatia.bl.plant;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.PersistentObject;

public class EmployeeFunctionDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private EmployeeFunction employeeFunction;
	private Dialogs dialogs;
	/**
	 * A primitive boolean, so a new instance is not allowed until setAllowed(true) is called.
	 */
	private boolean allowed;

	public EmployeeFunctionDialogs() {
	}

	public EmployeeFunctionDialogs(long id) {
		super(id);
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}
}
