/*
 * Persistence contract for UHF regions, adding a lookup of a single region by its name.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUhfRegion extends IPersistenceDelegate<UhfRegion> {

	UhfRegion getUniqueUhfRegionByName(Transaction trans, String name) throws ServerArchipelException;
}
