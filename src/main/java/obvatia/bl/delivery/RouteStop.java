/*
 * Places one DeliveryPoint on a route as a numbered stop with an int type, and can name a second
 * route as the return route.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;

public class RouteStop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int stopType;
	/**
	 * Both route fields are plain Route references set separately; they may be the same route, and
	 * either can be null.
	 */
	private Route returnRoute;
	private Route route;
	private DeliveryPoint deliveryPoint;
	/**
	 * Not checked for uniqueness or order within the route here.
	 */
	private int stopNumber;

	public RouteStop() {
	}

	public RouteStop(long id) {
		super(id);
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public Route getReturnRoute() {
		return returnRoute;
	}

	public void setReturnRoute(Route returnRoute) {
		this.returnRoute = returnRoute;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}
}
