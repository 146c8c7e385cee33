/*
 * Declares the persistence contract for WorkOrderStockTransaction, adding nothing to
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.dal.IPersistenceDelegate;

public interface IPDWorkOrderStockTransaction extends IPersistenceDelegate<WorkOrderStockTransaction> {
}
