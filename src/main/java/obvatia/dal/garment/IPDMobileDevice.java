/*
 * Declares the persistence contract for MobileDevice, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDMobileDevice extends IPersistenceDelegate<MobileDevice> {
}
