/*
 * Declares the persistence contract for SoundConfiguration, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSoundConfiguration extends IPersistenceDelegate<SoundConfiguration> {
}
