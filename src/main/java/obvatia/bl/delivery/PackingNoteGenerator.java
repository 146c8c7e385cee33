package obvatia.bl.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ServerArchipelException;

public class PackingNoteGenerator {

	/**
	 * Creates the route control of the route for the driving date in the plant, with the given
	 * hand-held status; with commit the caller's transaction is committed after the insert.
	 */
	public static RouteControl createNewRouteControl(Session session, IPDRouteControl pdRouteControl, Transaction trans,
			Route route, java.util.Date drivingDate, Plant plant, int pocketPCStatus, boolean commit)
			throws ServerArchipelException {
		RouteControl routeControl = new RouteControl();
		routeControl.setRoute(route);
		routeControl.setPlant(plant);
		java.sql.Date date = drivingDate == null ? null : new java.sql.Date(drivingDate.getTime());
		routeControl.setDrivingDate(date);
		routeControl.setReturnDate(date);
		routeControl.setPocketPCStatus(pocketPCStatus);
		routeControl.setID(pdRouteControl.create(trans, routeControl));
		if (commit) {
			trans.commit();
		}
		return routeControl;
	}
}
