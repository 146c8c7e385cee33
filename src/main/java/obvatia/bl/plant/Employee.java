/*
 * A stored employee with a PDA number, an employee number and a name. The employee number is a
 * long here, but IPlantMgr.checkEmployeeDialog takes it as a String.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class Employee extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This is an int that defaults to 0 until set, so 0 cannot be told apart from a number that
	 * was never assigned.
	 */
	private int pDANumber;
	private long employeeNumber;
	private String name;

	public Employee() {
	}

	public Employee(long id) {
		super(id);
	}

	public int getPDANumber() {
		return pDANumber;
	}

	public void setPDANumber(int pDANumber) {
		this.pDANumber = pDANumber;
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
