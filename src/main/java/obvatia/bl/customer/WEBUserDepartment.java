/*
 * Persistent department entry for a web user customer, carrying a dbFlag alongside its Department.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A department a web user customer is restricted to; its id is the department's.
 */
public class WEBUserDepartment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Department department;
	private char dbFlag;

	public WEBUserDepartment() {
	}

	public WEBUserDepartment(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	@Override
	public long getID() {
		// Falls back to the constructor's id while no department is set. Example: built with id 5
		// and linked to a department whose id is 12, getID returns 12, and after
		// setDepartment(null) it returns 5 again.
		return department != null ? department.getID() : super.getID();
	}
}
