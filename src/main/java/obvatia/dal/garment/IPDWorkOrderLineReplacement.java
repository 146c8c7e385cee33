/*
 * Declares the persistence contract for WorkOrderLineReplacement, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWorkOrderLineReplacement extends IPersistenceDelegate<WorkOrderLineReplacement> {
}
