/*
 * Holds a planned outbound date together with the Route, RouteStop, billing Stop and RouteControl
 * planned for it, plus the last outbound Stop, as a persistent object.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;

/**
 * Only the implicit no-argument constructor exists, so unlike the other classes here an id cannot
 * be given at construction.
 */
public class UniqueItemRoute extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date plannedOutDate;
	private Route plannedOutRoute;
	/**
	 * plannedOutRS (a delivery RouteStop) and plannedOutStop (a billing Stop) are separate
	 * references, and setting one leaves the other unchanged.
	 */
	private RouteStop plannedOutRS;
	private Stop plannedOutStop;
	private RouteControl plannedOutRouteControl;
	private Stop lastOutStop;

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public void setPlannedOutDate(Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public Route getPlannedOutRoute() {
		return plannedOutRoute;
	}

	public void setPlannedOutRoute(Route plannedOutRoute) {
		this.plannedOutRoute = plannedOutRoute;
	}

	public RouteStop getPlannedOutRS() {
		return plannedOutRS;
	}

	public void setPlannedOutRS(RouteStop plannedOutRS) {
		this.plannedOutRS = plannedOutRS;
	}

	public Stop getPlannedOutStop() {
		return plannedOutStop;
	}

	public void setPlannedOutStop(Stop plannedOutStop) {
		this.plannedOutStop = plannedOutStop;
	}

	public RouteControl getPlannedOutRouteControl() {
		return plannedOutRouteControl;
	}

	public void setPlannedOutRouteControl(RouteControl plannedOutRouteControl) {
		this.plannedOutRouteControl = plannedOutRouteControl;
	}

	public Stop getLastOutStop() {
		return lastOutStop;
	}

	public void setLastOutStop(Stop lastOutStop) {
		this.lastOutStop = lastOutStop;
	}
}
