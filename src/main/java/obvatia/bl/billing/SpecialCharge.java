/*
 * Adds a code to what PersistentObjectDesc holds. One constructor leaves the ID to the superclass
 * default; the other passes the given ID on.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

public class SpecialCharge extends PersistentObjectDesc {
	private static final long serialVersionUID = 1L;

	private String code;

	public SpecialCharge() {
	}

	public SpecialCharge(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
