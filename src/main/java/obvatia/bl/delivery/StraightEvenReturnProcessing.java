package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import java.util.ArrayList;
import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;
import obvatia.util.SelectionCriteria;

/**
 * Straight-even-exchange and return processing of a route: the deliveries and pick-ups of its
 * stops, their quantities and their processing.
 */
public class StraightEvenReturnProcessing extends MethodObject {

	private final Session session;
	private IPDStraightEvenReturn pdStraightEvenReturn;

	public StraightEvenReturnProcessing(Session session) {
		this.session = session;
	}

	private long statusID(String code) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("SR", code, session.getLocale());
	}

	/**
	 * The straight-even-return rows of the route control's stops, of one customer and one stop
	 * when given (> 0): those that came with a delivery, those to pick up on their own, or both;
	 * rows already processed only with includeProcessed.
	 */
	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(Transaction trans, RouteControl rc, long customerID, long stopID,
			boolean deliveries, boolean pickUps, boolean includeProcessed) throws ServerArchipelException {
		ArrayList<DeliveryOrPickUp> result = new ArrayList<DeliveryOrPickUp>();
		if (!deliveries && !pickUps) {
			return result;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("S.ROUTECONTROL_ID", 1, Long.valueOf(rc.getID()), 9);
		if (customerID > 0) {
			sc.addCondition("S.CUSTOMER_LINK_ID", 1, Long.valueOf(customerID), 9);
		}
		if (stopID > 0) {
			sc.addCondition("SER.STOP_ID", 1, Long.valueOf(stopID), 9);
		}
		if (!deliveries) {
			sc.addCondition("SER.PACKINGNOTELINE_ID", 13, null, 9);
		} else if (!pickUps) {
			sc.addCondition("SER.PACKINGNOTELINE_ID", 14, null, 9);
		}
		if (!includeProcessed) {
			sc.addCondition("SER.STATUS_ID", 2, Long.valueOf(statusID("30")), 9);
		}
		for (StraightEvenReturn ser : pdStraightEvenReturn.getCollection(trans, sc)) {
			result.add(new DeliveryOrPickUp(ser));
		}
		logger.info("Route control " + rc.getID() + ": " + result.size() + " deliveries and pick-ups");
		return result;
	}

	/**
	 * Brings the rows up to what the route recorded: with releaseNotPickedUp, a row still open
	 * (the driver recorded no pick-up for it) is released from its stop, as for an undeliverable
	 * stop, to be picked up on a later route.
	 */
	public void updateAllDeliveriesAndPickUps(Transaction trans, RouteControl rc, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps,
			boolean releaseNotPickedUp) throws ServerArchipelException {
		long openID = statusID("10");
		for (DeliveryOrPickUp dp : deliveriesAndPickUps) {
			StraightEvenReturn ser = dp.getStraightEvenReturn();
			if (releaseNotPickedUp && ser.getStatus() != null && ser.getStatus().getID() == openID) {
				ser.setStop(null);
				pdStraightEvenReturn.store(trans, ser);
				logger.info("Straight even return " + ser.getID() + " not picked up on route control " + rc.getID() + ": released");
			}
		}
	}

	/**
	 * Books the rows picked up on the route: a quantity returned short of the expected one stays
	 * to be picked up as a new open row without a stop, and the row is processed.
	 */
	public void processDeliveriesAndPickUps(Transaction trans, RouteControl rc, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps)
			throws ServerArchipelException {
		long pickedUpID = statusID("20");
		Status processed = new Status(statusID("30"));
		for (DeliveryOrPickUp dp : deliveriesAndPickUps) {
			StraightEvenReturn ser = dp.getStraightEvenReturn();
			if (ser.getStatus() == null || ser.getStatus().getID() != pickedUpID) {
				continue;
			}
			int remainder = ser.getQtyExpected() - ser.getQtyReturned();
			if (remainder > 0) {
				StraightEvenReturn rest = new StraightEvenReturn();
				rest.setProcessBusinessUnit(ser.getProcessBusinessUnit());
				rest.setDistributionPoint(ser.getDistributionPoint());
				rest.setPickUpDate(ser.getPickUpDate());
				rest.setQtyExpected(remainder);
				rest.setEndContract(ser.isEndContract());
				rest.setPackingNoteLine(ser.getPackingNoteLine());
				rest.setStatus(new Status(statusID("10")));
				rest.setInYearlyStop(ser.isInYearlyStop());
				rest.setProduct(ser.getProduct());
				rest.setSizeDefinition(ser.getSizeDefinition());
				rest.setFinishingMethod(ser.getFinishingMethod());
				rest.setDeliveryScheme(ser.getDeliveryScheme());
				pdStraightEvenReturn.create(trans, rest);
				logger.info("Straight even return " + ser.getID() + ": " + remainder + " still to pick up in " + rest.getID());
			}
			ser.setStatus(processed);
			pdStraightEvenReturn.store(trans, ser);
		}
	}
}
