package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.bl.MethodObject;
import obvatia.bl.session.Session;

/**
 * Settlement of a route and the soil counts of its stops.
 */
public class SettlementAndSoilCountProcessing extends MethodObject {

	private final Session session;

	private IPDSoilCount pdSoilCount;
	private IPDSoilCountLine pdSoilCountLine;

	public SettlementAndSoilCountProcessing(Session session) {
		this.session = session;
	}

	/**
	 * Prepares the soil counts of the route control's driving date for the distribution points of
	 * its stops' customers (all stops when stopID is -1): each product of the customer's product
	 * list active on that date gets an uncounted line, unless the soil count has it already. With
	 * straightEvenExchange only the straight even exchange products (soil count method other than
	 * 3) are counted. A distribution point without a soil count of that date gets one only with
	 * createMissingSoilCounts, under the session's business unit. With commit the transaction is
	 * committed at the end.
	 */
	public void getSoilCounts(Transaction trans, RouteControl rc, boolean commit, boolean straightEvenExchange, long stopID,
			boolean createMissingSoilCounts) throws ServerArchipelException {
		java.sql.Date countDate = new java.sql.Date(rc.getDrivingDate().getTime());
		SoilCount soilCount = null;
		for (SoilCountLine line : pdSoilCount.getLinesToCountForRouteControl(trans, rc.getID(), stopID, countDate, straightEvenExchange)) {
			if (line.getSoilCount() != soilCount) {
				soilCount = line.getSoilCount();
				soilCount.setID(pdSoilCount.getSoilCountID(trans, soilCount.getDistributionPoint().getID(), countDate));
				if (soilCount.getID() <= 0 && createMissingSoilCounts) {
					pdSoilCount.create(trans, soilCount);
				}
			}
			if (soilCount.getID() > 0 && pdSoilCountLine.getUnique(trans, line) <= 0) {
				pdSoilCountLine.create(trans, line);
			}
		}
		if (commit) {
			trans.commit();
		}
	}
}
