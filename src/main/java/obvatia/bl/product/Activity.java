/*
 * A stored record holding only a code on top of the PersistentObject id.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class Activity extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public Activity() {
	}

	public Activity(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
