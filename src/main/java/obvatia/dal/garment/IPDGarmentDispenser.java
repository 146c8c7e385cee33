/*
 * Declares the persistence contract for GarmentDispenser, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.IPersistenceDelegate;

public interface IPDGarmentDispenser extends IPersistenceDelegate<GarmentDispenser> {
}
