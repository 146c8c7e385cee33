/*
 * Extends CountryPostalInfo persistence with a loadInfo that takes a Transaction and a boolean
 * logNoDataFoundException flag.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CountryPostalInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCountryPostalInfo extends IPersistenceDelegate<CountryPostalInfo> {

	void loadInfo(Transaction trans, CountryPostalInfo countryPostalInfo, boolean logNoDataFoundException) throws ServerArchipelException;
}
