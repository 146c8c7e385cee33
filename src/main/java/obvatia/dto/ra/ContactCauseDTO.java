/*
 * Serializable cause entry with an ID, a code, a description and a default flag, laid out like
 * ContactCategoryDTO.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactCauseDTO implements Serializable {
	private String description;
	/**
	 * Java reserves default, so the flag is stored as defaultFlag and exposed through isDefault
	 * and setDefault.
	 */
	private boolean defaultFlag;


	private static final long serialVersionUID = 1L;

	private String code;
	private long contactCause_ID;

	public ContactCauseDTO() {
	}

	public long getContactCause_ID() {
		return contactCause_ID;
	}

	public void setContactCause_ID(long contactCause_ID) {
		this.contactCause_ID = contactCause_ID;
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
