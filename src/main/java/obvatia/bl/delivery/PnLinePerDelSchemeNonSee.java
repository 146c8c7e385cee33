/*
 * Pairs one DeliveryScheme with a delivered quantity and a back reference to a PackingNoteLine.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

public class PnLinePerDelSchemeNonSee extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryScheme deliveryScheme;
	private int deliveredQty;
	/**
	 * Setting this does not add the object to the line's allDeliverySchemesNonSee list, and
	 * filling that list does not set this field, so the caller keeps both sides in step.
	 */
	private PackingNoteLine packingNoteLine;

	public PnLinePerDelSchemeNonSee() {
	}

	public PnLinePerDelSchemeNonSee(long id) {
		super(id);
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}
}
