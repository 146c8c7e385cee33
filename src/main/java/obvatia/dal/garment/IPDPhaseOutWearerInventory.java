/*
 * Declares the persistence contract for PhaseOutWearerInventory, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPhaseOutWearerInventory extends IPersistenceDelegate<PhaseOutWearerInventory> {
}
