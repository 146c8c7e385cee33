/*
 * Stand-in for the database's own functions GETDATEDIFF and GETDATEONLY, which H2 lacks. H2 calls
 * these through the aliases in dbstubs/billing_functions.sql.
 */
package obvatia.dal.oracle;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;

public final class DateFunctions {

	private DateFunctions() {
	}

	/** Whole days from the date part of second to the date part of first (first - second). */
	public static Long getDateDiff(Timestamp first, Timestamp second) {
		if (first == null || second == null) {
			return null;
		}
		return ChronoUnit.DAYS.between(second.toLocalDateTime().toLocalDate(), first.toLocalDateTime().toLocalDate());
	}

	/** The date part of the value, without its time of day. */
	public static Date getDateOnly(Timestamp value) {
		return value == null ? null : Date.valueOf(value.toLocalDateTime().toLocalDate());
	}
}
