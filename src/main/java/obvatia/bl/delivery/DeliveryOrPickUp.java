package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * One delivery or pick-up line of a route stop in straight-even-exchange processing: a
 * straight-even-return row that came with a delivery (it has the packing note line delivered)
 * or a pick-up on its own (no packing note line).
 */
public class DeliveryOrPickUp implements Serializable {

	private static final long serialVersionUID = 1L;

	private StraightEvenReturn straightEvenReturn;

	public DeliveryOrPickUp() {
	}

	public DeliveryOrPickUp(StraightEvenReturn straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}

	public StraightEvenReturn getStraightEvenReturn() {
		return straightEvenReturn;
	}

	public void setStraightEvenReturn(StraightEvenReturn straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}
}
