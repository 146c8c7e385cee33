/*
 * Lookup entry used to classify contacts, with a code, a description and a flag marking it as the
 * default category. It declares its own description field in addition to extending
 * PersistentObjectDesc.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class ContactCategory extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Defaults to false; nothing here stops several categories from being flagged default at once.
	 */
	private boolean defaultContactCategory;
	private String description;

	public ContactCategory() {
	}

	public ContactCategory(long id) {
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

	public boolean isDefaultContactCategory() {
		return defaultContactCategory;
	}

	public void setDefaultContactCategory(boolean defaultContactCategory) {
		this.defaultContactCategory = defaultContactCategory;
	}
}
