/*
 * Persistent line of a DeliveryScheme for one ProductListPerDistributionPoint entry, with active
 * and inactive dates, a fixed rent quantity, a standard amount and a list of TemporaryDeliveryStop
 * rows. getYearWeekStop finds the stop whose week-based year and week number match those of a
 * given date.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import obvatia.bl.PersistentObject;

public class StandardDeliveryLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not initialized, unlike the lists in ProductConversion, so it is null until
	 * setTemporaryDeliveryStops is called, and getYearWeekStop returns null until then.
	 */
	private ArrayList temporaryDeliveryStops;
	private DeliveryScheme deliveryScheme;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private int fixedRentQuantity;
	private int standardAmount;

	public StandardDeliveryLine() {
	}

	public StandardDeliveryLine(long id) {
		super(id);
	}

	public ArrayList getTemporaryDeliveryStops() {
		return temporaryDeliveryStops;
	}

	public void setTemporaryDeliveryStops(ArrayList temporaryDeliveryStops) {
		this.temporaryDeliveryStops = temporaryDeliveryStops;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}

	public int getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(int standardAmount) {
		this.standardAmount = standardAmount;
	}

	/**
	 * The temporary delivery stop of this line in the ISO year and week of date, or null.
	 */
	public TemporaryDeliveryStop getYearWeekStop(Date date) {
		if (date == null || temporaryDeliveryStops == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		// Monday as first day and at least 4 days in week 1 give ISO-8601 week numbers whatever
		// the default locale's rules are; without them a week spanning a year change could get
		// another number.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);
		cal.setTime(date);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		// getWeekYear rather than Calendar.YEAR, so a day late in December that lies in week 1
		// yields the next year and matches a stop stored as that year with week 1.
		int year = cal.getWeekYear();
		// Returns the first match in list order, so among entries with the same year and week only
		// the first is found; each element is cast, so the list must hold only
		// TemporaryDeliveryStop objects.
		for (Object o : temporaryDeliveryStops) {
			TemporaryDeliveryStop tds = (TemporaryDeliveryStop) o;
			if (tds.getYear() == year && tds.getWeek() == week) {
				return tds;
			}
		}
		return null;
	}
}
