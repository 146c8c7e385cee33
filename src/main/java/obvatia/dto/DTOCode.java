/*
 * Holds a code and a description on top of PersistentObject's id. The one-argument constructor
 * delegates with id -1 and a null description, so only the code is filled, while the
 * three-argument one sets all of them.
 */
package obvatia.dto;

import obvatia.bl.PersistentObject;

public class DTOCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public DTOCode(String code) {
		this(-1L, code, null);
	}

	public DTOCode(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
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
