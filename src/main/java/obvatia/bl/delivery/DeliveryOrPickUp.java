package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * One delivery or pick-up line of a route stop in straight-even-exchange processing.
 */
public class DeliveryOrPickUp implements Serializable {

	private static final long serialVersionUID = 1L;

	public DeliveryOrPickUp() {
	}
}
