/*
 * Batch colour entry holding an int screen color, a colour number and a plain description string.
 * Batch refers to one by reference, and the int values are stored as given.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class BatchColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int screenColor;
	private int batchColorNumber;
	private String description;

	public BatchColor() {
	}

	public BatchColor(long id) {
		super(id);
	}

	public int getScreenColor() {
		return screenColor;
	}

	public void setScreenColor(int screenColor) {
		this.screenColor = screenColor;
	}

	public int getBatchColorNumber() {
		return batchColorNumber;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
