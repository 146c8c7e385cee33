/*
 * Holds a day together with a start time and an end time, both java.sql.Time, plus a char flag, as
 * a persistent object that also implements IPOChild. It has plain accessors and no logic.
 */
package obvatia.bl.customer;

import java.sql.Time;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class DeliveryPointOpeningHour extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Day day;
	/**
	 * Nothing here keeps startTime before endTime; either may be null.
	 */
	private Time startTime;
	private Time endTime;
	/**
	 * Defaults to the zero char until set. Its values are only stored and returned here, never
	 * interpreted.
	 */
	private char dbFlag;

	public DeliveryPointOpeningHour() {
	}

	public DeliveryPointOpeningHour(long id) {
		super(id);
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
