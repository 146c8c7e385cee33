/*
 * Holds a code and a description for a wearer function, each a string read and written as given,
 * with both left null until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	private String code;

	public WearerFunction() {
	}

	public WearerFunction(long id) {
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
}
