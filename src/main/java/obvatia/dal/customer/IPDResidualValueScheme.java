/*
 * Persistence contract for ResidualValueScheme that declares nothing beyond the generic
 * IPersistenceDelegate operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {

}
