/*
 * Persistence contract for WorkOrderLineModification, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.dal.IPersistenceDelegate;

public interface IPDModification extends IPersistenceDelegate<WorkOrderLineModification> {
}
