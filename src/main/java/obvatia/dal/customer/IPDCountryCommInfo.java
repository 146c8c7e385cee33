/*
 * Extends CountryCommInfo persistence with a loadInfo that takes a Transaction and a boolean
 * logNoDataFoundException flag.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CountryCommInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCountryCommInfo extends IPersistenceDelegate<CountryCommInfo> {

	void loadInfo(Transaction trans, CountryCommInfo countryCommInfo, boolean logNoDataFoundException) throws ServerArchipelException;
}
