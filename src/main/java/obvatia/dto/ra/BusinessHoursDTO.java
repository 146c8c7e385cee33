/*
 * Serializable hours for one day number: start and end times and a break start and end, all held
 * as strings. No parsing or ordering check is done, so any format the caller sets is kept as
 * given.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class BusinessHoursDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endTime;
	private String startTime;
	/**
	 * An int with no range check; it reads 0 until set.
	 */
	private int dayNumber;
	private String breakEnd;
	private String breakStart;

	public BusinessHoursDTO() {
	}

	public String getBreakStart() {
		return breakStart;
	}

	public void setBreakStart(String breakStart) {
		this.breakStart = breakStart;
	}

	public String getBreakEnd() {
		return breakEnd;
	}

	public void setBreakEnd(String breakEnd) {
		this.breakEnd = breakEnd;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
