/*
 * Adds nothing to GenericPrice; GeneralRentPrice extends it.
 */
package obvatia.bl.customer;

public class GenericRentPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	public GenericRentPrice() {
	}

	public GenericRentPrice(long id) {
		super(id);
	}
}
