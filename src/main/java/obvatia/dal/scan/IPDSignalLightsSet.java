/*
 * Declares a persistence delegate for SignalLightsSet with no extra operations.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.SignalLightsSet;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSignalLightsSet extends IPersistenceDelegate<SignalLightsSet> {
}
