package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ServerArchipelException;

public class ClientDeliveryNoteProcessing extends MethodObject {

	private static final int DELIVERY_TYPE_RESIDENTIAL = 5;

	private final Session session;
	private IPDClientDeliveryNote pdClientDeliveryNote;

	public ClientDeliveryNoteProcessing(Session session) {
		super();
		this.session = session;
	}

	/**
	 * Sets the delivery date on the note and the route and stop number of the route stop (when null,
	 * the customer's next route stop for the date and the note's delivery point). With
	 * clearRouteControl the route control and stop are cleared; with store the note is stored.
	 */
	public void updateDeliveryDateAndRouteInfoOnCDN(Transaction trans, ClientDeliveryNote cdn, Date deliveryDate,
			RouteStop routeStop, boolean clearRouteControl, boolean store) throws ServerArchipelException {
		cdn.setDeliveryDate(deliveryDate);
		if (routeStop == null && deliveryDate != null && cdn.getCustomer() != null) {
			long deliveryPointID = cdn.getDeliveryPoint() != null ? cdn.getDeliveryPoint().getID()
					: DeliverySchemeProcedures.ANY_DELIVERY_POINT;
			routeStop = new DeliverySchemeProcedures().getNextRouteStopForCustomer(trans, deliveryDate,
					cdn.getCustomer().getID(), -1, DELIVERY_TYPE_RESIDENTIAL, false, deliveryPointID);
		}
		if (routeStop != null) {
			cdn.setRoute(routeStop.getRoute());
			cdn.setStopNumber(routeStop.getStopNumber());
		} else {
			cdn.setRoute(null);
			cdn.setStopNumber(0);
		}
		if (clearRouteControl) {
			cdn.setRouteControl(null);
			cdn.setStop(null);
		}
		if (store) {
			pdClientDeliveryNote.store(trans, cdn);
		}
	}
}
