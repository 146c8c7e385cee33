/*
 * Serializable resolution entry with an ID, a code, a description and a default flag, laid out
 * like the category and cause entries.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactResolutionDTO implements Serializable {
	private String description;
	/**
	 * default is a Java keyword, so the flag lives in defaultFlag behind isDefault and setDefault.
	 */
	private boolean defaultFlag;


	private static final long serialVersionUID = 1L;

	private String code;
	private long contactResolution_ID;

	public ContactResolutionDTO() {
	}

	public long getContactResolution_ID() {
		return contactResolution_ID;
	}

	public void setContactResolution_ID(long contactResolution_ID) {
		this.contactResolution_ID = contactResolution_ID;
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
