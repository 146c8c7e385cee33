/*
 * Persistence contract for PostalCodeDefinition, adding a loader that finds the definition by a
 * country id rather than by its own id.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPostalCodeDefinition extends IPersistenceDelegate<PostalCodeDefinition> {

	PostalCodeDefinition loadPostalCodeDef(Transaction trans, long countryID) throws ServerArchipelException;
}
