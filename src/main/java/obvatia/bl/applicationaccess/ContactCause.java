/*
 * Lookup entry for the cause of a contact, with a code, a description and a default flag. It
 * declares its own description field in addition to extending PersistentObjectDesc.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class ContactCause extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Defaults to false; uniqueness of the default is not enforced here.
	 */
	private boolean defaultCause;
	private String description;

	public ContactCause() {
	}

	public ContactCause(long id) {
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

	public boolean isDefaultCause() {
		return defaultCause;
	}

	public void setDefaultCause(boolean defaultCause) {
		this.defaultCause = defaultCause;
	}
}
