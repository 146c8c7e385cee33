package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

	/**
	 * The purchase order header that the stock transaction of the work order refers to, or null.
	 */
	PurchaseOrderHeader getPOHForStockTransHeader(Transaction trans, WorkOrder workOrder) throws ServerArchipelException;

	/**
	 * Plant process 73: books the stock deliveries of the plant's purchase orders.
	 */
	void processStockDelivery(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException;
}
