/*
 * Serializable lookup entry with an ID, a code, a description and a default flag.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactCategoryDTO implements Serializable {
	private String description;
	/**
	 * Named defaultFlag because default is a reserved word in Java; isDefault and setDefault
	 * expose it.
	 */
	private boolean defaultFlag;


	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Read and written through getContactCategory_ID and setContactCategory_ID; it is 0 until set.
	 */
	private long contactCategory_ID;

	public ContactCategoryDTO() {
	}

	public long getContactCategory_ID() {
		return contactCategory_ID;
	}

	public void setContactCategory_ID(long contactCategory_ID) {
		this.contactCategory_ID = contactCategory_ID;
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

	public boolean isDefault() {
		return defaultFlag;
	}

	public void setDefault(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
}
