/*
 * Sorts InternetOrder objects by the department number of their distribution point, then by
 * distribution point number, then by date.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders internet orders by department number, distribution point number and date.
 */
public class ComparatorInternetOrderLines implements Comparator<InternetOrder>, Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(InternetOrder o1, InternetOrder o2) {
		// Long.compare avoids the overflow that subtracting the two numbers could cause; a null
		// distribution point or department throws a NullPointerException.
		int result = Long.compare(o1.getDistributionPoint().getDepartment().getNumber(),
				o2.getDistributionPoint().getDepartment().getNumber());
		if (result == 0) {
			result = Long.compare(o1.getDistributionPoint().getDistributionPointNumber(),
					o2.getDistributionPoint().getDistributionPointNumber());
		}
		// Dates are compared only when both are non-null: with department 5 and point 12 on both
		// orders and one date null, the result stays 0.
		if (result == 0 && o1.getDate() != null && o2.getDate() != null) {
			result = o1.getDate().compareTo(o2.getDate());
		}
		return result;
	}
}
