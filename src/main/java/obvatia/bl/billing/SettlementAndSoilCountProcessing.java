package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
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

	public void getSoilCounts(Transaction trans, RouteControl rc, boolean p2, boolean p3, long p4, boolean p5) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
