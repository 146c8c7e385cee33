/*
 * Ties one StockTransaction to one WorkOrderLine with an int quantity, all as plain fields behind
 * getters and setters. Nothing here checks that the quantity agrees with the stock transaction or
 * the line, so callers keep them in step.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderStockTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockTransaction stockTransaction;
	private WorkOrderLine workOrderLine;
	private int quantity;

	public WorkOrderStockTransaction() {
	}

	public WorkOrderStockTransaction(long id) {
		super(id);
	}

	public StockTransaction getStockTransaction() {
		return stockTransaction;
	}

	public void setStockTransaction(StockTransaction stockTransaction) {
		this.stockTransaction = stockTransaction;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
