/*
 * Describes a route by its driving Day, route number and description.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;

public class Route extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Day drivingDay;
	private int routeNumber;
	private String description;

	public Route() {
	}

	public Route(long id) {
		super(id);
	}

	public Day getDrivingDay() {
		return drivingDay;
	}

	public void setDrivingDay(Day drivingDay) {
		this.drivingDay = drivingDay;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Hands the id to PersistentObject, then passes cached to its setCached method, so the flag is
	 * applied only after the base constructor has run.
	 */
	public Route(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

}
