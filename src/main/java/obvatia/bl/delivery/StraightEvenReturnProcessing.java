package obvatia.bl.delivery;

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
}
