/*
 * Persisted record for one user group: a code and description, the owning Plant, two numeric
 * password settings and four boolean switches. It extends PersistentObject, which carries the
 * record's id. Every field moves through a plain getter and setter with no check or conversion, so
 * any value a caller sets, including null or a negative number, is stored as given.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class UserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Plant plant;
	/**
	 * Both password settings are plain ints, so zero and negative values are accepted, and nothing
	 * in this class compares the minimum length with the complexity value.
	 */
	private int passwordComplexity;
	private int minPasswordLength;
	private boolean passwordChangeAllowed;
	private boolean multipleLoginAllowed;
	private boolean singleTask;
	private boolean allowInvoicedTill;

	/**
	 * The id is left to PersistentObject's no-arg constructor; the long constructor below passes
	 * an explicit one instead.
	 */
	public UserGroup() {
	}

	public UserGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(int passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public boolean isPasswordChangeAllowed() {
		return passwordChangeAllowed;
	}

	public void setPasswordChangeAllowed(boolean passwordChangeAllowed) {
		this.passwordChangeAllowed = passwordChangeAllowed;
	}

	public boolean isMultipleLoginAllowed() {
		return multipleLoginAllowed;
	}

	public void setMultipleLoginAllowed(boolean multipleLoginAllowed) {
		this.multipleLoginAllowed = multipleLoginAllowed;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	public boolean isAllowInvoicedTill() {
		return allowInvoicedTill;
	}

	public void setAllowInvoicedTill(boolean allowInvoicedTill) {
		this.allowInvoicedTill = allowInvoicedTill;
	}

}
