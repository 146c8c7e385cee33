/*
 * Adds nothing to GenericPrice; GeneralSpecialChargePrice extends it.
 */
package obvatia.bl.customer;

public class GenericSpecialChargePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	public GenericSpecialChargePrice() {
	}

	public GenericSpecialChargePrice(long id) {
		super(id);
	}
}
