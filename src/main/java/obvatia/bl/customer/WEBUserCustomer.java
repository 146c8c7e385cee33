/*
 * Persistent link from a web user, held only by its numeric id rather than a WEBUser object, to a
 * Customer, with an optional department list and a flag for unrestricted access.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * A customer a web user may work for, with the departments the user is restricted to (none: all departments).
 */
public class WEBUserCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long webUserID;
	private Customer customer;
	private ArrayList departments;
	/**
	 * Starts true, so a new link grants all departments until it is set false.
	 */
	private boolean allDepartments = true;

	public WEBUserCustomer() {
	}

	public WEBUserCustomer(long id) {
		super(id);
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * getAllDepartments and the ArrayList overload of setAllDepartments work on the departments
	 * list, which is null until set, while the boolean overload sets the flag; the argument type
	 * picks the field.
	 */
	public ArrayList getAllDepartments() {
		return departments;
	}

	public void setAllDepartments(ArrayList departments) {
		this.departments = departments;
	}

	public boolean isAllDepartments() {
		return allDepartments;
	}

	public void setAllDepartments(boolean allDepartments) {
		this.allDepartments = allDepartments;
	}
}
