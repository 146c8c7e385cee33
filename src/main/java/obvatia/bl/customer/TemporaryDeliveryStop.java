/*
 * Child row of a StandardDeliveryLine marking one week by year and week number, with a back
 * reference to its line. getYearWeekStop compares year against the ISO week-based year, so a stop
 * is found only when year is stored on that basis and week lies in 1 to 53.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class TemporaryDeliveryStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private StandardDeliveryLine standardDeliveryLine;
	private int year;
	private int week;
	private char dbFlag;

	public TemporaryDeliveryStop() {
	}

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
