/*
 * Persistent entry recording, for a year and week, a wash count and a percentage against either a
 * unique or a non-unique item.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class InternalValueHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int numberOfWashes;
	/**
	 * Both item references exist side by side; nothing here stops both, or neither, being set.
	 */
	private UniqueItem uniqueItem;
	private NonUniqueItem nonUniqueItem;
	/**
	 * Year and week are plain ints with no range check, so week 0 or 60 is stored as given.
	 */
	private int year;
	private int week;
	private double percentage;

	public InternalValueHistory() {
	}

	public InternalValueHistory(long id) {
		super(id);
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public NonUniqueItem getNonUniqueItem() {
		return nonUniqueItem;
	}

	public void setNonUniqueItem(NonUniqueItem nonUniqueItem) {
		this.nonUniqueItem = nonUniqueItem;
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

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
