package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.bl.billing.RouteControl;
import java.util.ArrayList;
import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;

/**
 * Straight-even-exchange and return processing of a route: the deliveries and pick-ups of its
 * stops, their quantities and their processing.
 */
public class StraightEvenReturnProcessing extends MethodObject {

	private final Session session;

	public StraightEvenReturnProcessing(Session session) {
		this.session = session;
	}

	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(Transaction trans, RouteControl rc, long customerID, long stopID,
			boolean deliveries, boolean pickUps, boolean p6) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void updateAllDeliveriesAndPickUps(Transaction trans, RouteControl rc, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps, boolean p3)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	public void processDeliveriesAndPickUps(Transaction trans, RouteControl rc, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps)
			throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
