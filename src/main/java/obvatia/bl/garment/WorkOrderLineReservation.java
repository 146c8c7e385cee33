/*
 * Holds a stock reservation for a work order line: the line's ID as a long, a
 * StockReservationPerGrade reference, an int stocktype, a long quantity and a long sequence
 * number, all set through setters with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * WorkOrderLineReplacement and WorkOrderStockTransaction hold a WorkOrderLine object, but this
	 * class keeps only the line's long ID, so no line is reachable from it; the ID is 0 until set.
	 */
	private long workOrderLineID;
	private StockReservationPerGrade stockReservationPerGrade;
	private int stocktype;
	/**
	 * The quantity is a long here but an int in WorkOrderLineEmblemReservation; copying between
	 * them needs a narrowing cast, which drops the high bits of values outside the int range.
	 */
	private long quantity;
	private long sequenceNumber;

	public WorkOrderLineReservation() {
	}

	public WorkOrderLineReservation(long id) {
		super(id);
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStocktype() {
		return stocktype;
	}

	public void setStocktype(int stocktype) {
		this.stocktype = stocktype;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
