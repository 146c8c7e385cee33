/*
 * Pairs one DeliveryScheme with a delivered quantity; unlike PnLinePerDelSchemeNonSee it holds no
 * PackingNoteLine reference, so the line it belongs to cannot be reached from it.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

public class PackingNoteLinePerDelScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads 0 until set; any int is kept.
	 */
	private int deliveredQty;
	private DeliveryScheme deliveryScheme;

	public PackingNoteLinePerDelScheme() {
	}

	public PackingNoteLinePerDelScheme(long id) {
		super(id);
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}
}
