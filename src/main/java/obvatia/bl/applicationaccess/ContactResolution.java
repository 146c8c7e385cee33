/*
 * Lookup entry for how a contact was resolved, with a code, a description and a default flag. It
 * declares its own description field in addition to extending PersistentObjectDesc.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class ContactResolution extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Defaults to false; nothing here stops more than one resolution from being the default.
	 */
	private boolean defaultResolution;
	private String description;

	public ContactResolution() {
	}

	public ContactResolution(long id) {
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

	public boolean isDefaultResolution() {
		return defaultResolution;
	}

	public void setDefaultResolution(boolean defaultResolution) {
		this.defaultResolution = defaultResolution;
	}
}
