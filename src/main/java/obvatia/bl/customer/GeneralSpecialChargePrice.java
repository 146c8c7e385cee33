/*
 * Ties a SpecialCharge to the price fields inherited from GenericPrice through
 * GenericSpecialChargePrice.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

public class GeneralSpecialChargePrice extends GenericSpecialChargePrice {

	private static final long serialVersionUID = 1L;

	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
