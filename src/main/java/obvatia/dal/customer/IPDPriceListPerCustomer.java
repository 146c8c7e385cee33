/*
 * Persistence contract for PriceListPerCustomer, adding one targeted update that sets the price
 * index code and price update lock date of a single price list per customer id.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPriceListPerCustomer extends IPersistenceDelegate<PriceListPerCustomer> {

	void updatePriceListPerCustomer(Transaction trans, long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException;
}
