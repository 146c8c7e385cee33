/*
 * Static helpers for padding text, building SQL placeholder and IN lists, converting and rounding
 * numbers, date arithmetic, and system tasks. The date helpers share cal, truncate and plus, use
 * the default time zone, and number weekdays 1 for Monday to 7 for Sunday. The system tasks cover
 * garbage collection, stack traces, running external processes and printing through a batch file
 * located via ABSFolders.
 */
package obvatia.util;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import obvatia.bl.garment.Flag;

import org.apache.log4j.Logger;

public final class ABSUtil {

	public static boolean newSchedulingMechanism = true;

	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	private ABSUtil() {
	}

	/**
	 * Orders objects by their index in allowedFlags. Unlisted objects sort after every listed one
	 * and compare equal to each other, and a null list makes all pairs equal. For example, with
	 * the list [A, B], B compared with an unlisted X gives a negative result.
	 */
	public static class MyFlagComparator implements Comparator<Object> {

		private final List allowedFlags;

		public MyFlagComparator(List allowedFlags) {
			this.allowedFlags = allowedFlags;
		}

		private int position(Object o) {
			if (allowedFlags == null) {
				return Integer.MAX_VALUE;
			}
			int idx = allowedFlags.indexOf(o);
			// When equals finds no match for a Flag, a second pass matches by ID, so another
			// instance of the same flag still gets its position.
			if (idx < 0 && o instanceof Flag) {
				for (int i = 0; i < allowedFlags.size(); i++) {
					Object a = allowedFlags.get(i);
					if (a instanceof Flag && ((Flag) a).getID() == ((Flag) o).getID()) {
						return i;
					}
				}
			}
			return idx < 0 ? Integer.MAX_VALUE : idx;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return Integer.compare(position(o1), position(o2));
		}
	}

	public static void concatenateStringsToStringBuilder(StringBuilder sb, String[] strings) {
		for (String s : strings) {
			sb.append(s);
		}
	}

	/**
	 * Longer text is returned whole rather than cut. For example, LeftPad("7", 3, '0') gives
	 * "007", and null is treated as the empty string.
	 */
	public static String LeftPad(String value, int length, char padChar) {
		if (value == null) {
			value = "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < length; i++) {
			sb.append(padChar);
		}
		return sb.append(value).toString();
	}

	public static String rightPad(String value, int length, char padChar) {
		StringBuilder sb = new StringBuilder(value == null ? "" : value);
		while (sb.length() < length) {
			sb.append(padChar);
		}
		return sb.toString();
	}

	public static String getUpperValueSpecialCasing(String value) {
		return value == null ? null : value.toUpperCase();
	}

	/**
	 * A count of 3 gives "(?,?,?)", while 0 or a negative count gives "()".
	 */
	public static String addMarksInSQLStatement(int count) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}

	/**
	 * The values are written into the text itself: a PersistentObject contributes its ID and any
	 * other value contributes String.valueOf. For example, [3, null] gives "(3,null)" and an empty
	 * list gives "()".
	 */
	public static String prepareConditionsForSqlIn(List values) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			Object v = values.get(i);
			sb.append(v instanceof obvatia.bl.PersistentObject ? String.valueOf(((obvatia.bl.PersistentObject) v).getID()) : String.valueOf(v));
		}
		return sb.append(")").toString();
	}

	public static String prepareConditionsForSqlInSplitted(String column, int count, int maxPerList) {
		return prepareSplitted(column, count, maxPerList, " IN ", " OR ");
	}

	public static String prepareConditionsForSqlNotInSplitted(String column, int count, int maxPerList) {
		return prepareSplitted(column, count, maxPerList, " NOT IN ", " AND ");
	}

	/**
	 * Splits count placeholders into groups of at most maxPerList. For column ID, count 5 and
	 * maxPerList 2, the IN form gives "(ID IN (?,?) OR ID IN (?,?) OR ID IN (?))". The NOT IN form
	 * joins its groups with AND instead.
	 */
	private static String prepareSplitted(String column, int count, int maxPerList, String op, String join) {
		StringBuilder sb = new StringBuilder("(");
		int remaining = count;
		boolean first = true;
		while (remaining > 0 || first) {
			int n = Math.min(remaining, maxPerList);
			if (!first) {
				sb.append(join);
			}
			sb.append(column).append(op).append(addMarksInSQLStatement(Math.max(n, 0)));
			remaining -= n;
			first = false;
			// The first pass always runs, so a count of 0, or a maxPerList of 0, ends here with a
			// single "ID IN ()".
			if (n == 0) {
				break;
			}
		}
		return sb.append(")").toString();
	}

	/**
	 * A Number is narrowed, so 3.9 becomes 3. Other values are trimmed and parsed, so " 12 "
	 * becomes 12, while "12a", "3.9" and null return defaultValue.
	 */
	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static long toLong(Object value, long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				return Long.parseLong(value.toString().trim());
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static double round(double value, int decimals) {
		// BigDecimal.valueOf rounds the double's shortest decimal text, so round(2.675, 2) gives
		// 2.68.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	public static int roundUp(double value) {
		return (int) Math.ceil(value);
	}

	/**
	 * The result has exactly decimals digits after the separator, no exponent and no grouping. For
	 * example, getDouble(1234.5, ',', 2) gives "1234,50".
	 */
	public static String getDouble(double value, char decimalSeparator, int decimals) {
		String text = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		return text.replace('.', decimalSeparator);
	}

	// ---- dates

	private static Calendar cal(java.util.Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	private static java.sql.Date truncate(Calendar c) {
		// Moves the given calendar to midnight of its day; the calendar object itself is changed.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static java.sql.Date getTruncSysdate() {
		return truncate(Calendar.getInstance());
	}

	public static long getDateWithoutTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return truncate(c).getTime();
	}

	public static java.sql.Date getABSMaxDate() {
		return java.sql.Date.valueOf("2099-12-31");
	}

	public static java.sql.Date getABSMinDate() {
		return java.sql.Date.valueOf("1900-01-01");
	}

	public static Timestamp getABSMaxTimestamp() {
		return Timestamp.valueOf("2099-12-31 00:00:00");
	}

	public static int compareSQLDates(java.util.Date d1, java.util.Date d2) {
		if (d1 == null || d2 == null) {
			// null sorts before any date and two nulls are equal; compareTimestamps and
			// compareTimes use the same rule.
			return d1 == d2 ? 0 : (d1 == null ? -1 : 1);
		}
		return Long.compare(getDateWithoutTime(d1.getTime()), getDateWithoutTime(d2.getTime()));
	}

	public static int compareTimestamps(java.util.Date t1, java.util.Date t2, boolean withMilliseconds) {
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : (t1 == null ? -1 : 1);
		}
		// Without milliseconds, both values are cut to whole seconds, so two times 400 ms apart
		// within the same second compare equal.
		long a = withMilliseconds ? t1.getTime() : t1.getTime() / 1000L;
		long b = withMilliseconds ? t2.getTime() : t2.getTime() / 1000L;
		return Long.compare(a, b);
	}

	public static int compareTimes(java.util.Date t1, java.util.Date t2) {
		if (t1 == null || t2 == null) {
			return t1 == t2 ? 0 : (t1 == null ? -1 : 1);
		}
		Calendar c1 = cal(t1);
		Calendar c2 = cal(t2);
		// Compares seconds since midnight and ignores the date, so 10:01:05 becomes 36065.
		int s1 = c1.get(Calendar.HOUR_OF_DAY) * 3600 + c1.get(Calendar.MINUTE) * 60 + c1.get(Calendar.SECOND);
		int s2 = c2.get(Calendar.HOUR_OF_DAY) * 3600 + c2.get(Calendar.MINUTE) * 60 + c2.get(Calendar.SECOND);
		return Integer.compare(s1, s2);
	}

	public static Timestamp removeMilliseconds(Timestamp ts) {
		return ts == null ? null : new Timestamp(ts.getTime() / 1000L * 1000L);
	}

	public static java.sql.Date getMaxDateNoMessage(java.util.Date d1, java.util.Date d2) {
		java.util.Date max = d1 == null ? d2 : (d2 == null ? d1 : (d1.after(d2) ? d1 : d2));
		return max == null ? null : new java.sql.Date(max.getTime());
	}

	public static java.sql.Date fromLongToDate(long millis) {
		// Both 0 and -999 give null here, whereas the Timestamp and Time conversions treat only 0
		// as empty.
		return millis == 0L || millis == -999L ? null : new java.sql.Date(fromDigitsOrMillis(millis));
	}

	public static Timestamp fromLongToTimestamp(long millis) {
		return millis == 0L ? null : new Timestamp(fromDigitsOrMillis(millis));
	}

	/**
	 * The mobile devices send a date as yyyyMMdd and a timestamp as yyyyMMddHHmmss digits (the soil
	 * upload reads the time from digits 8 to 14); any other long is milliseconds.
	 */
	private static long fromDigitsOrMillis(long value) {
		String digits = String.valueOf(value);
		if (digits.length() == 8 || digits.length() == 14) {
			SimpleDateFormat format = new SimpleDateFormat(digits.length() == 8 ? "yyyyMMdd" : "yyyyMMddHHmmss");
			// Strict parsing keeps out-of-range fields from rolling over, so 14 digits holding
			// month 13 are kept as milliseconds.
			format.setLenient(false);
			try {
				return format.parse(digits).getTime();
			}
			catch (java.text.ParseException e) {
				// not a date in digits: milliseconds
			}
		}
		return value;
	}

	public static Time fromLongToTime(long millis) {
		return millis == 0L ? null : new Time(millis);
	}

	public static long fromDateToLong(java.util.Date d) {
		return d == null ? 0L : d.getTime();
	}

	public static java.sql.Date fromTimestampToDate(java.util.Date ts) {
		return ts == null ? null : new java.sql.Date(ts.getTime());
	}

	public static ArrayList<Long> fromDateListToLongList(List dates) {
		ArrayList<Long> result = new ArrayList<Long>();
		if (dates != null) {
			for (Object d : dates) {
				// Each entry must be a java.util.Date or null. A null entry becomes 0, and any
				// other type throws ClassCastException.
				result.add(Long.valueOf(fromDateToLong((java.util.Date) d)));
			}
		}
		return result;
	}

	public static Timestamp getTimestampForDateWithSystemTime(java.util.Date date) {
		Calendar now = Calendar.getInstance();
		Calendar c = cal(date);
		c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, now.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
		return new Timestamp(c.getTimeInMillis());
	}

	private static java.sql.Date plus(java.util.Date d, int field, int amount) {
		if (d == null) {
			return null;
		}
		Calendar c = cal(d);
		// Calendar.add keeps the day valid, so adding one month to the 31st lands on the last day
		// of a shorter month.
		c.add(field, amount);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static java.sql.Date getDatePlusDays(java.util.Date d, int days) {
		return plus(d, Calendar.DAY_OF_MONTH, days);
	}

	public static java.sql.Date getDatePlusWeeks(java.util.Date d, int weeks) {
		return plus(d, Calendar.WEEK_OF_YEAR, weeks);
	}

	public static java.sql.Date getDatePlusMonths(java.util.Date d, int months) {
		return plus(d, Calendar.MONTH, months);
	}

	public static int getNoDaysInBetween(java.util.Date from, java.util.Date to) {
		// Both ends are cut to midnight and the difference is rounded to whole 24-hour days. A
		// span across a daylight-saving change, 47 or 49 hours, still counts as 2 days. The result
		// is negative when to is before from.
		return (int) Math.round((double) (getDateWithoutTime(to.getTime()) - getDateWithoutTime(from.getTime())) / DAY_MILLIS);
	}

	public static int getDaysBetween(java.util.Date from, java.util.Date to) {
		return getNoDaysInBetween(from, to);
	}

	public static long getNoHoursInBetween(java.util.Date from, java.util.Date to) {
		return TimeUnit.MILLISECONDS.toHours(to.getTime() - from.getTime());
	}

	/**
	 * Monday as the first day of the week and a minimum of four days in the first week give ISO
	 * 8601 week numbering.
	 */
	private static Calendar isoCalendar() {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c;
	}

	public static int getWeekNumber(java.util.Date d) {
		Calendar c = isoCalendar();
		c.setTime(d);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	public static int getYearNumberOfWeek(java.util.Date d) {
		Calendar c = isoCalendar();
		c.setTime(d);
		// This is the week-based year, so a late-December day that falls in week 1 reports the
		// following year.
		return c.getWeekYear();
	}

	public static int getYearNumber(java.util.Date d) {
		return cal(d).get(Calendar.YEAR);
	}

	public static int getMonthNumber(java.util.Date d) {
		return cal(d).get(Calendar.MONTH) + 1;
	}

	public static int getNoWeeksInBetween(int fromYear, int fromWeek, int toYear, int toWeek) {
		java.sql.Date from = getDateFromYearWeekDay(fromYear, fromWeek, Calendar.MONDAY);
		java.sql.Date to = getDateFromYearWeekDay(toYear, toWeek, Calendar.MONDAY);
		// Counts weeks inclusively between the two Mondays. For example, weeks 1 to 3 of one year
		// are 14 days apart, and 14 / 7 + 1 = 3.
		return getNoDaysInBetween(from, to) / 7 + 1;
	}

	public static java.sql.Date getDateFromYearWeekDay(int year, int week, int javaDayOfWeek) {
		Calendar c = isoCalendar();
		c.clear();
		c.setWeekDate(year, week, javaDayOfWeek);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static int getABSDayOfWeek(java.util.Date d) {
		int javaDay = cal(d).get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 to Saturday 7, so Monday (2) maps to 1 and Sunday (1) maps to
		// 7. fromABSToJavaDayOfWeek is the inverse.
		return javaDay == Calendar.SUNDAY ? 7 : javaDay - 1;
	}

	public static int fromABSToJavaDayOfWeek(int absDay) {
		return absDay == 7 ? Calendar.SUNDAY : absDay + 1;
	}

	public static ArrayList<Integer> fromIntegerToDay(int days) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int absDay = 1; absDay <= 7; absDay++) {
			// Bit 0 is Monday and bit 6 is Sunday, so a mask of 5 (binary 101) gives [1, 3];
			// higher bits are ignored.
			if ((days & (1 << (absDay - 1))) != 0) {
				result.add(Integer.valueOf(absDay));
			}
		}
		return result;
	}

	public static java.sql.Date getNextDayAfterDate(java.util.Date d, int javaDayOfWeek) {
		Calendar c = cal(d);
		// The day of d itself is never returned, so a d that already falls on the requested
		// weekday yields the same weekday a week later. getPrevDayBeforeDate mirrors this going
		// backwards.
		do {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) != javaDayOfWeek);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static java.sql.Date getPrevDayBeforeDate(java.util.Date d, int javaDayOfWeek) {
		Calendar c = cal(d);
		do {
			c.add(Calendar.DAY_OF_MONTH, -1);
		} while (c.get(Calendar.DAY_OF_WEEK) != javaDayOfWeek);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static java.sql.Date getDateABSLastDayOfWeek(java.util.Date d) {
		return getDatePlusDays(d, 7 - getABSDayOfWeek(d));
	}

	public static java.sql.Date getPrevEndOfWeekBeforeDate(java.util.Date d) {
		// Goes back to the Sunday before d's week: a Monday goes back 1 day and a Sunday goes back
		// a full 7.
		return getDatePlusDays(d, -getABSDayOfWeek(d));
	}

	public static java.sql.Date getDateLastDayOfMonth(java.util.Date d) {
		Calendar c = cal(d);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new java.sql.Date(c.getTimeInMillis());
	}

	/**
	 * month0 is zero-based as in Calendar, so 1 means February.
	 */
	public static java.sql.Date getLastMonthDate(int year, int month0) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month0, 1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new java.sql.Date(c.getTimeInMillis());
	}

	public static int getNoOfWeekdayOfMonth(java.util.Date d, int javaDayOfWeek) {
		Calendar c = cal(d);
		int month = c.get(Calendar.MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		int count = 0;
		while (c.get(Calendar.MONTH) == month) {
			if (c.get(Calendar.DAY_OF_WEEK) == javaDayOfWeek) {
				count++;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return count;
	}

	public static String getABSDateFormatted(Locale locale, java.util.Date d) {
		return d == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale).format(d);
	}

	public static String getTimestampToString(Timestamp ts) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(ts);
	}

	public static String getTimestampMsToString(Timestamp ts) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(ts);
	}

	// ---- system

	public static void runGC() {
		System.gc();
	}

	public static void _runGC() {
		Runtime rt = Runtime.getRuntime();
		long used = rt.totalMemory() - rt.freeMemory();
		// Makes up to four collection requests, stopping as soon as used memory no longer drops.
		for (int i = 0; i < 4; i++) {
			System.gc();
			long now = rt.totalMemory() - rt.freeMemory();
			if (now >= used) {
				break;
			}
			used = now;
		}
	}

	public static void tryToRunGc() {
		Runtime rt = Runtime.getRuntime();
		// Free heap plus the room the heap may still grow into. For example, with max 1024, total
		// 900 and free 100, that is 100 + 124 = 224, which is below a quarter (256), so a
		// collection is requested.
		if (rt.freeMemory() + (rt.maxMemory() - rt.totalMemory()) < rt.maxMemory() / 4) {
			System.gc();
		}
	}

	public static String formatStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getPrintStackTrace(int from, int to) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		int end = to < 0 || to > trace.length ? trace.length : to;
		StringBuilder sb = new StringBuilder();
		// Frame 0 is this method and is always skipped; a negative or too large to means up to the
		// last frame.
		for (int i = Math.max(from, 1); i < end; i++) {
			sb.append("\tat ").append(trace[i]).append('\n');
		}
		return sb.toString();
	}

	public static void executeOnEventDispatchThread(Runnable r) throws InvocationTargetException, InterruptedException {
		// invokeAndWait may not be called on the event dispatch thread, so there r runs directly.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			EventQueue.invokeAndWait(r);
		}
	}

	public static int executeCommand(Logger log, String command) throws IOException, InterruptedException {
		// The command is split on runs of spaces, so no single argument can contain a space. Error
		// output is merged into standard output.
		Process p = new ProcessBuilder(command.split(" +")).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// All output is read before waitFor, so the child process cannot stall on a full pipe. The
		// method returns the exit code.
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				log.info(line);
			}
		} finally {
			reader.close();
		}
		return p.waitFor();
	}

	public static String getVersionPackage(String packageName, boolean specification) throws Exception {
		// Finds only packages already known to the caller's class loader; the manifest version it
		// returns may be null.
		Package p = Package.getPackage(packageName);
		if (p == null) {
			throw new ClassNotFoundException(packageName);
		}
		return specification ? p.getSpecificationVersion() : p.getImplementationVersion();
	}

	public static String getCharsetForSystemSetting(int setting) {
		switch (setting) {
		case 1:
			return "UTF-8";
		case 2:
			return "ISO-8859-1";
		case 3:
			return "windows-1252";
		case 4:
			return "UTF-16";
		default:
			// Any value other than 1 to 4 selects the JVM default charset.
			return Charset.defaultCharset().name();
		}
	}

	public static String getReportFileNameTemp(String baseName, String workstationCode) {
		return baseName + "_" + workstationCode + "_" + getTimestampMsToString(new Timestamp(System.currentTimeMillis())) + ".txt";
	}

	public static boolean printAsciiFile2(Logger log, String printBatchPath, String ownerCode, String jobType, String fileName,
			String plantCode, String printer, String msgNotFound) throws IOException, InterruptedException {
		// Both the batch file and the plant's print job file must exist as regular files;
		// otherwise the path and msgNotFound are logged and false is returned.
		if (printBatchPath == null || !new File(printBatchPath).isFile()) {
			log.warn(printBatchPath + " " + msgNotFound);
			return false;
		}
		File file = new File(ABSFolders.getInstance().getPrintJobsFolder(plantCode), fileName);
		if (!file.isFile()) {
			log.warn(file.getPath() + " " + msgNotFound);
			return false;
		}
		// Arguments are passed as file path, printer, owner code and job type, with null values as
		// empty strings. The result is true only when the batch exits with 0.
		Process p = new ProcessBuilder(printBatchPath, file.getPath(), printer == null ? "" : printer, ownerCode == null ? ""
				: ownerCode, jobType == null ? "" : jobType).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				log.info(line);
			}
		} finally {
			reader.close();
		}
		return p.waitFor() == 0;
	}
}
