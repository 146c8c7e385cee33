/*
 * Serializable pair of a department ID and an int occupation level, filled through setters after
 * the no-argument constructor. Both read 0 until a setter runs, and no range check is applied.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAOccupancyLevelsTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long departmentID;
	private int occupationLevel;

	public LAOccupancyLevelsTransactionDTO() {
	}


	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public int getOccupationLevel() {
		return occupationLevel;
	}

	public void setOccupationLevel(int occupationLevel) {
		this.occupationLevel = occupationLevel;
	}
}
