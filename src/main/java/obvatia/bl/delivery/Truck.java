/*
 * A persistent truck record that holds a code and a description next to the identity kept by
 * PersistentObject; both strings stay null until set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class Truck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public Truck() {
	}

	/**
	 * Builds a truck known only by its id, with code and description still null.
	 */
	public Truck(long id) {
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
