/*
 * Holds a persisted entry that pairs a product Color with its own code and description strings,
 * each set and read through plain accessors with no checks.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

public class BusinessUnitsPerColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setColor is called, because neither constructor sets it.
	 */
	private Color color;
	private String code;
	private String description;

	public BusinessUnitsPerColor() {
	}

	public BusinessUnitsPerColor(long id) {
		super(id);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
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
