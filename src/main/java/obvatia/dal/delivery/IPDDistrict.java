/*
 * Persistence contract for districts; only the inherited generic operations.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
import obvatia.dal.IPersistenceDelegate;

public interface IPDDistrict extends IPersistenceDelegate<District> {
}
