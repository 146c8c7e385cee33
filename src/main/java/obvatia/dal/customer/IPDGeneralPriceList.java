/*
 * Persistence contract for GeneralPriceList, adding updatePerChain, which writes a price index
 * code and a price update lock date for one general price list id.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	void updatePerChain(Transaction trans, long generalPriceListID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException;
}
