/*
 * Persistent sales area holding only a String code, which is null until setCode is called and is
 * not checked for uniqueness here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class SalesArea extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public SalesArea() {
	}

	public SalesArea(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
