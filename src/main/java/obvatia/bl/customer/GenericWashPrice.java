/*
 * Adds nothing to GenericPrice. GeneralWashPrice extends GenericPrice directly, not this class.
 */
package obvatia.bl.customer;

public class GenericWashPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	public GenericWashPrice() {
	}

	public GenericWashPrice(long id) {
		super(id);
	}
}
