/*
 * Persistent repair type: a code, its own description field and an integer category, all stored as
 * given.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;

public class RepairType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * No range is enforced; a new object reads category 0 until set.
	 */
	private int category;

	public RepairType() {
	}

	/**
	 * Passes the ID to the superclass only.
	 */
	public RepairType(long id) {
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

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
