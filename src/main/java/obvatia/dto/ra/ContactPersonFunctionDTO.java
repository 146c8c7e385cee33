/*
 * Serializable function entry with an ID, a code and a description, all set through setters.
 * Unlike the category, cause and resolution entries, it has no default flag.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPersonFunctionDTO implements Serializable {
	private String description;


	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Reads 0 until setContactPersonFunction_ID is called.
	 */
	private long contactPersonFunction_ID;

	public ContactPersonFunctionDTO() {
	}

	public long getContactPersonFunction_ID() {
		return contactPersonFunction_ID;
	}

	public void setContactPersonFunction_ID(long contactPersonFunction_ID) {
		this.contactPersonFunction_ID = contactPersonFunction_ID;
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
}
