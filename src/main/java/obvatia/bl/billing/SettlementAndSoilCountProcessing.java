package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;

/**
 * Settlement of a route and the soil counts of its stops.
 */
public class SettlementAndSoilCountProcessing extends MethodObject {

	private final Session session;

	public SettlementAndSoilCountProcessing(Session session) {
		this.session = session;
	}
}
