/*
 * Holds an int frequency number with a code and description; the number alone decides isMonthly
 * and how getNextDateForFrequency steps a date, one period per loop pass on a Calendar in the
 * default time zone.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

import java.sql.Date;
import java.util.Calendar;

public class InvoiceFrequency extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private int invoiceFrequencyNumber;
	private String code;
	private String description;

	public InvoiceFrequency() {
	}

	public InvoiceFrequency(long id) {
		super(id);
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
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

	public boolean isMonthly() {
		// Only 110 and up count as monthly, so 105, half a month, does not.
		return invoiceFrequencyNumber >= 110;
	}

	/**
	 * Moves the date the given number of periods of this frequency, backwards when periods is
	 * negative. Numbers below 100 count in weeks (45 takes as many weeks as the weekday of the date
	 * occurs in the month moved into), 105 is half a month (15 days) and 110 and above count in
	 * months. An unknown number keeps the date.
	 */
	public Date getNextDateForFrequency(Date date, int periods) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Zero periods skip the loop and return a new Date for the same instant.
		int dir = periods < 0 ? -1 : 1;
		for (int i = 0; i < Math.abs(periods); i++) {
			switch (invoiceFrequencyNumber) {
			case 10:
			case 20:
			case 30:
			case 40:
				// The week count is the number over ten: 30 with periods 2 moves three weeks
				// twice, six in all.
				cal.add(Calendar.WEEK_OF_YEAR, dir * invoiceFrequencyNumber / 10);
				break;
			case 45:
				// Recounted from the date reached so far on each pass: from a Friday, each forward
				// step takes the number of Fridays, 4 or 5, in the following month.
				cal.add(Calendar.WEEK_OF_YEAR, dir * getWeekdaysInMonth(cal, dir));
				break;
			case 50:
				cal.add(Calendar.WEEK_OF_YEAR, dir * 8);
				break;
			case 60:
				cal.add(Calendar.WEEK_OF_YEAR, dir * 12);
				break;
			case 65:
				cal.add(Calendar.WEEK_OF_YEAR, dir * 16);
				break;
			case 70:
				cal.add(Calendar.WEEK_OF_YEAR, dir * 26);
				break;
			case 80:
				cal.add(Calendar.WEEK_OF_YEAR, dir * 52);
				break;
			case 105:
				cal.add(Calendar.DAY_OF_MONTH, dir * 15);
				break;
			case 110:
			case 111:
			case 115:
				// Calendar clamps to the month's last day and the next pass starts from there:
				// from the 31st, one month into a 30-day month gives the 30th, and a further month
				// keeps the 30th rather than returning to the 31st.
				cal.add(Calendar.MONTH, dir);
				break;
			case 120:
			case 121:
				cal.add(Calendar.MONTH, dir * 2);
				break;
			case 130:
			case 131:
				cal.add(Calendar.MONTH, dir * 3);
				break;
			case 140:
			case 141:
				cal.add(Calendar.MONTH, dir * 4);
				break;
			case 160:
			case 161:
				cal.add(Calendar.MONTH, dir * 6);
				break;
			case 170:
			case 171:
				cal.add(Calendar.MONTH, dir * 12);
				break;
			}
		}
		return new Date(cal.getTimeInMillis());
	}

	private static int getWeekdaysInMonth(Calendar from, int monthOffset) {
		int weekday = from.get(Calendar.DAY_OF_WEEK);
		// Works on a clone, so the caller's calendar is untouched; it walks from day 1 of the
		// month monthOffset away to that month's end, counting days with from's weekday.
		Calendar cal = (Calendar) from.clone();
		cal.add(Calendar.MONTH, monthOffset);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int month = cal.get(Calendar.MONTH);
		int count = 0;
		while (cal.get(Calendar.MONTH) == month) {
			if (cal.get(Calendar.DAY_OF_WEEK) == weekday) {
				count++;
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return count;
	}
}
