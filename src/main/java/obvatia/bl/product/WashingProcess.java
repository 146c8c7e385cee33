/*
 * Washing process with a code and an int color value. Product refers to one through
 * washingProcess; the color is stored as given, with no conversion.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class WashingProcess extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private int color;

	public WashingProcess() {
	}

	public WashingProcess(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
