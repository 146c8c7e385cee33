/*
 * Persistent mapping of a box number to a row number and a position, all stored as ints.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class WorkstationBoxPosition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All three start at 0 and are stored unchecked, so 0 cannot be told apart from unset.
	 */
	private int boxNumber;
	private int rowNumber;
	private int position;

	public WorkstationBoxPosition() {
	}

	public WorkstationBoxPosition(long id) {
		super(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
