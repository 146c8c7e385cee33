/*
 * Stay record with a number and a type, both ints that default to 0, on top of what its superclass
 * holds.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class Stay extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int stayNr;
	/**
	 * No type values are defined here; any int is accepted.
	 */
	private int stayType;

	public Stay() {
	}

	public Stay(long id) {
		super(id);
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public int getStayType() {
		return stayType;
	}

	public void setStayType(int stayType) {
		this.stayType = stayType;
	}
}
