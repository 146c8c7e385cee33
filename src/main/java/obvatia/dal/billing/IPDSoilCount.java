package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilCount extends IPersistenceDelegate<SoilCount> {

	/**
	 * The soil count of the distribution point on the count date, -1 when there is none.
	 */
	long getSoilCountID(Transaction trans, long distributionPointID, Date countDate) throws ServerArchipelException;

	/**
	 * One new line (not yet counted) per active distribution point of the customers of the route
	 * control's stops (or of the one stop given) and product of the customer's product list active
	 * on the count date; its soil count holds the distribution point and count date.
	 */
	ArrayList<SoilCountLine> getLinesToCountForRouteControl(Transaction trans, long routeControlID, long stopID, Date countDate,
			boolean straightEvenExchange) throws ServerArchipelException;
}
