/*
 * Models a weekday as a PersistentObjectDesc with a day number, keeping its code as a per-language
 * description. Static helpers find the nearest delivery day by stepping through a week numbered 1
 * to 7.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class Day extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int dayNumber;

	public Day() {
	}

	public Day(long id) {
		super(id);
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	/**
	 * Codes share storage with descriptions, so this returns the same object that getDescription
	 * returns for that language.
	 */
	public DescriptionObject getCode(Language language) {
		return getDescription(language);
	}

	public void addCode(DescriptionObject code) {
		addDescription(code);
	}

	/**
	 * List elements may be Day objects, which are matched by their ID rather than dayNumber, or
	 * Numbers. Any other element type causes a ClassCastException.
	 */
	private static boolean isDeliveryDay(int day, ArrayList deliveryDays) {
		for (Object o : deliveryDays) {
			long d = o instanceof Day ? ((Day) o).getID() : ((Number) o).longValue();
			if (d == day) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Steps forward through at most seven days, wrapping from 7 to 1. Example: starting at 6 with
	 * delivery days {2}, it tries 6, 7 and 1, then returns 2. A null, empty or non-matching list
	 * returns dayOfWeek.
	 */
	public static int getNextDeliveryDay(int dayOfWeek, ArrayList deliveryDays) {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return dayOfWeek;
		}
		int day = dayOfWeek;
		for (int i = 0; i < 7; i++) {
			if (isDeliveryDay(day, deliveryDays)) {
				return day;
			}
			day = day == 7 ? 1 : day + 1;
		}
		return dayOfWeek;
	}

	/**
	 * Works like getNextDeliveryDay but steps backward, wrapping from 1 to 7. Example: starting at
	 * 2 with {5}, it tries 2, 1, 7 and 6, then returns 5.
	 */
	public static int getPreviousDeliveryDay(int dayOfWeek, ArrayList deliveryDays) {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return dayOfWeek;
		}
		int day = dayOfWeek;
		for (int i = 0; i < 7; i++) {
			if (isDeliveryDay(day, deliveryDays)) {
				return day;
			}
			day = day == 1 ? 7 : day - 1;
		}
		return dayOfWeek;
	}
}
