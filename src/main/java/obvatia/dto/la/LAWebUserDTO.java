/*
 * Serializable web user record: its ID, a password string, active and read-only flags, and three
 * lists for departments as Department objects, UHF tag reader configurations and customers. The
 * no-argument constructor leaves the flags false, the ID 0 and the lists null. Setters store the
 * given list references and getters return them directly, so callers share one list instance.
 */
package obvatia.dto.la;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Department;

public class LAWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long webUserID;
	private String password;
	private boolean active;
	private boolean readOnly;
	/**
	 * Holds Department objects from obvatia.bl.customer, so that class must be Serializable for
	 * this object to serialize with a non-empty list.
	 */
	private ArrayList<Department> webUserDepartments;
	private ArrayList<LAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration;
	private ArrayList<LACustomerDTO> customers;

	public LAWebUserDTO() {
	}


	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public ArrayList<Department> getWebUserDepartments() {
		return webUserDepartments;
	}

	public void setWebUserDepartments(ArrayList<Department> webUserDepartments) {
		this.webUserDepartments = webUserDepartments;
	}

	public ArrayList<LAUhfTagReaderConfigurationDTO> getUhfTagReaderConfiguration() {
		return uhfTagReaderConfiguration;
	}

	public void setUhfTagReaderConfiguration(ArrayList<LAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration) {
		this.uhfTagReaderConfiguration = uhfTagReaderConfiguration;
	}

	public ArrayList<LACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<LACustomerDTO> customers) {
		this.customers = customers;
	}
}
