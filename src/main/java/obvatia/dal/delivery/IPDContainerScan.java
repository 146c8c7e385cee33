/*
 * Persistence contract for container scans; only the inherited generic operations.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContainerScan extends IPersistenceDelegate<ContainerScan> {
}
