/*
 * Records an int quantity reserved against one StockReservationPerGrade for an emblem, with
 * getters and setters only; it holds no link back to a WorkOrderLineEmblem and nothing checks the
 * quantity against the reservation.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineEmblemReservation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private StockReservationPerGrade stockReservationPerGrade;
	private int quantity;

	public WorkOrderLineEmblemReservation() {
	}

	public WorkOrderLineEmblemReservation(long id) {
		super(id);
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
