/*
 * Season record holding only a code string beside what its superclass keeps; the long constructor
 * passes its id up.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class Season extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public Season() {
	}

	public Season(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
