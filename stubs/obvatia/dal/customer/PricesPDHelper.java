// Stand-in for the price engine (customer and general price lists, discounts, price updates):
// its real rules would outgrow every caller. Only the scheduled anniversary price update is
// reached here; it records the request in the log.
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;

public class PricesPDHelper {

	private static final Logger logger = Logger.getLogger(PricesPDHelper.class);

	public void priceUpdateAtAnniversaryDate(Transaction trans, PersistentObject plantProcess) throws ServerArchipelException {
		logger.info("Price update at anniversary date requested by " + plantProcess);
	}
}
