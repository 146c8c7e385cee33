/*
 * Holds a route number and description on top of PersistentObject's id, with the driving day kept
 * as a nested DTOCodeDesc. The no-argument constructor leaves number 0 and drivingDay null, and
 * the other constructor sets only the id and the number.
 */
package obvatia.dto.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

public class DTORoute extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private int number;
	private DTOCodeDesc drivingDay;
	private String description;

	public DTORoute() {
	}

	public DTORoute(long id, int number) {
		super(id);
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public DTOCodeDesc getDrivingDay() {
		return drivingDay;
	}

	public void setDrivingDay(DTOCodeDesc drivingDay) {
		this.drivingDay = drivingDay;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
